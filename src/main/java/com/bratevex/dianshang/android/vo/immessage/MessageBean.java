/*
 * Stores and pages chat messages in im_message. saveMsg inserts an IMMessageVo, and getLocalMsg
 * builds a filtered WHERE clause and returns one page, newest first. clearByGroup deletes a
 * group's messages in one unit. Each method locks the shared DBHelper and closes the database
 * before releasing the lock.
 */
package com.bratevex.dianshang.android.vo.immessage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevex.dianshang.android.db.DBHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地消息(im_message表)
 */
public class MessageBean {
	private static final int PAGE_SIZE = 20;
	/**
	 * Both the insert and the select use this list, so the cursor indices 0 to 8 and the insert's
	 * value array must follow its order.
	 */
	private static final String COLUMNS = "id, group_id, sender_id, realname, photo, content, addtime, isread, org_id";
	private DBHelper helper;

	public MessageBean(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public void saveMsg(IMMessageVo vo) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("INSERT INTO im_message (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { vo.getId(), vo.getGroup_id(), vo.getSender_id(), vo.getRealname(),
							vo.getPhoto(), vo.getContent(), vo.getAddtime(), vo.getIsread(), vo.getOrg_id() });
			db.close();
		}
	}

	/**
	 * 群组的一页消息，最新的在前
	 * 
	 * @param org_id 为null时不限单位
	 * @param sender_id 为null时不限发送人
	 * @param isread 为null时不限是否已读
	 */
	public LinkedList<IMMessageVo> getLocalMsg(String group_id, int pageNo, String org_id,
			String sender_id, String isread) {
		StringBuilder where = new StringBuilder("group_id = ?");
		List<String> args = new ArrayList<String>();
		args.add(group_id);
		// Column names are fixed here and only values are bound; a null value skips its filter.
		// With org_id "5", sender_id null, isread "0" and pageNo 3, the clause is "group_id = ?
		// AND org_id = ? AND isread = ?" and the args are [group_id, "5", "0", "20", "40"].
		String[][] filters = { { "org_id", org_id }, { "sender_id", sender_id }, { "isread", isread } };
		for (String[] filter : filters) {
			if (filter[1] != null) {
				where.append(" AND ").append(filter[0]).append(" = ?");
				args.add(filter[1]);
			}
		}
		// LIMIT and OFFSET are appended last to match the two trailing placeholders. pageNo counts
		// from 1, so page 3 skips 40 rows and returns rows 41 to 60.
		args.add(String.valueOf(PAGE_SIZE));
		args.add(String.valueOf((pageNo - 1) * PAGE_SIZE));
		LinkedList<IMMessageVo> list = new LinkedList<IMMessageVo>();
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM im_message WHERE " + where
					+ " ORDER BY addtime DESC, rowid DESC LIMIT ? OFFSET ?", args.toArray(new String[0]));
			while (c.moveToNext()) {
				IMMessageVo vo = new IMMessageVo();
				vo.setId(c.getString(0));
				vo.setGroup_id(c.getString(1));
				vo.setSender_id(c.getString(2));
				vo.setRealname(c.getString(3));
				vo.setPhoto(c.getString(4));
				vo.setContent(c.getString(5));
				vo.setAddtime(c.getString(6));
				vo.setIsread(c.getString(7));
				vo.setOrg_id(c.getString(8));
				list.add(vo);
			}
			c.close();
			db.close();
		}
		return list;
	}

	/**
	 * 删除单位下群组的全部消息
	 */
	public void clearByGroup(String group_id, String org_id) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("im_message", "group_id = ? AND org_id = ?", new String[] { group_id, org_id });
			db.close();
		}
	}
}
