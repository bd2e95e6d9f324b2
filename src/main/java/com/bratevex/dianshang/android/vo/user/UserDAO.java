/*
 * Looks up a user's realname and photo in the local user table, locking the shared DBHelper around
 * the query.
 */
package com.bratevex.dianshang.android.vo.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevex.dianshang.android.db.DBHelper;

import java.util.HashMap;

/**
 * 本地用户资料(user表)
 */
public class UserDAO {
	private DBHelper helper;

	public UserDAO(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * @return 用户的realname和photo，本地没有时为null
	 */
	public HashMap<String, String> getUser(String user_id) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT REALNAME, PHOTO FROM user WHERE USER_ID = ?",
					new String[] { user_id });
			// Stays null when no row matches; IMMessageAnalysis checks for null before reading
			// "realname" and "photo". Either value may itself be null when its column is.
			HashMap<String, String> user = null;
			if (c.moveToFirst()) {
				user = new HashMap<String, String>();
				user.put("realname", c.getString(0));
				user.put("photo", c.getString(1));
			}
			c.close();
			db.close();
			return user;
		}
	}
}
