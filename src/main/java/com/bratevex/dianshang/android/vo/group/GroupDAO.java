/*
 * Stores group rows in im_group and answers which group IDs a user has in a unit. Each method
 * locks the shared DBHelper around opening, using and closing the database.
 */
package com.bratevex.dianshang.android.vo.group;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevex.dianshang.android.db.DBHelper;

/**
 * 本地群组(im_group表)
 */
public class GroupDAO {
	private DBHelper helper;

	public GroupDAO(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * @param types 逗号分隔的群组类型
	 * @return 该用户在该单位下这些类型的群组ID，逗号分隔；没有时为""
	 */
	public String getAllIds(String user_id, String org_id, String types) {
		// The IN list gets one placeholder per type, so types "1,3" give "type IN (?,?)" with args
		// [user_id, org_id, "1", "3"]. split drops trailing empties, so "1,3," behaves the same,
		// while "" yields one empty type.
		String[] typeList = types.split(",");
		String[] args = new String[typeList.length + 2];
		args[0] = user_id;
		args[1] = org_id;
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < typeList.length; i++) {
			in.append(i == 0 ? "?" : ",?");
			args[i + 2] = typeList[i];
		}
		StringBuilder ids = new StringBuilder();
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT id FROM im_group WHERE user_id = ? AND org_id = ? AND type IN ("
					+ in + ")", args);
			while (c.moveToNext()) {
				// A comma goes only between entries: rows 12 and 15 give "12,15".
				ids.append(ids.length() == 0 ? "" : ",").append(c.getString(0));
			}
			c.close();
			db.close();
		}
		return ids.toString();
	}

	/**
	 * 删除全部群组
	 */
	public void delGroup() {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Deletes the groups of every user and unit.
			db.delete("im_group", null, null);
			db.close();
		}
	}

	public void addOne(String id, String name, String photo, String state, String org_id,
			String yxj, String user_id, String type) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("INSERT INTO im_group (id, name, photo, state, org_id, yxj, user_id, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { id, name, photo, state, org_id, yxj, user_id, type });
			db.close();
		}
	}
}
