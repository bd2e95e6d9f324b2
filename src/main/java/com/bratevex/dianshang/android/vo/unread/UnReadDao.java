/*
 * Keeps per-group unread counts in the unread table, one row per group_id, user_id and org_id. add
 * creates or increments a row and del removes it, each under a lock on the shared DBHelper.
 */
package com.bratevex.dianshang.android.vo.unread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratevex.dianshang.android.db.DBHelper;

/**
 * 各群组的未读消息数(unread表)
 */
public class UnReadDao {
	private DBHelper helper;

	public UnReadDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 群组的未读数加count
	 */
	public void add(String group_id, String user_id, String org_id, int count) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Two-step upsert under one lock: create the row with count 0 if it is missing, then
			// add to it. From no row, add 3 gives 3, a later add 2 gives 5, and a negative count
			// lowers it.
			db.execSQL("INSERT INTO unread (group_id, user_id, org_id, count) SELECT ?, ?, ?, 0 WHERE NOT EXISTS "
					+ "(SELECT 1 FROM unread WHERE group_id = ? AND user_id = ? AND org_id = ?)",
					new Object[] { group_id, user_id, org_id, group_id, user_id, org_id });
			db.execSQL("UPDATE unread SET count = count + ? WHERE group_id = ? AND user_id = ? AND org_id = ?",
					new Object[] { count, group_id, user_id, org_id });
			db.close();
		}
	}

	/**
	 * 删除群组的未读数
	 */
	public void del(String group_id, String user_id, String org_id) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Removes the row entirely, so the next add starts from 0 again.
			db.delete("unread", "group_id = ? AND user_id = ? AND org_id = ?",
					new String[] { group_id, user_id, org_id });
			db.close();
		}
	}
}
