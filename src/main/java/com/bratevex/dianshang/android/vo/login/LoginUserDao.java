/*
 * Reads and updates the stored username and password in loginuser, locking the shared DBHelper for
 * each call.
 */
package com.bratevex.dianshang.android.vo.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevex.dianshang.android.db.DBHelper;

/**
 * 最后登录用户(loginuser表)
 */
public class LoginUserDao {
	private DBHelper helper;

	public LoginUserDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * @return 保存的登录用户，没有时为null
	 */
	public LoginUserVO getLoginUser() {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT username, password FROM loginuser", null);
			try {
				// Only the first row is used. The finally block closes the cursor and database
				// after this value is computed, whether it succeeds or throws.
				return c.moveToFirst() ? new LoginUserVO(c.getString(0), c.getString(1)) : null;
			} finally {
				c.close();
				db.close();
			}
		}
	}

	/**
	 * 修改保存的登录用户的密码
	 */
	public void updatePassword(String password) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// There is no WHERE clause, so every row in loginuser gets the new password.
			db.execSQL("UPDATE loginuser SET password = ?", new Object[] { password });
			db.close();
		}
	}
}
