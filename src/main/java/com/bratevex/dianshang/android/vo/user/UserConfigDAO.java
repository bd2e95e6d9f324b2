/*
 * Reads and updates notification settings in user_config. getConfigByUserId also initializes: when
 * the user has no row, it inserts one with all switches "1" and returns that default. upd only
 * runs an UPDATE, so changes are kept only for users whose row already exists. getConfigByUserId
 * must therefore have run for that user first.
 */
package com.bratevex.dianshang.android.vo.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevex.dianshang.android.db.DBHelper;

/**
 * 用户设置(user_config表)
 */
public class UserConfigDAO {
	private DBHelper helper;

	public UserConfigDAO(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * @return 该用户的设置；还没有时保存并返回默认设置(全部开启)
	 */
	public UserConfig getConfigByUserId(String user_id) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT is_xxtx, is_xxtx_tzl, is_xxtx_sy, is_xxtx_zd FROM user_config WHERE user_id = ?",
					new String[] { user_id });
			UserConfig config;
			if (c.moveToFirst()) {
				config = new UserConfig(user_id, c.getString(0), c.getString(1), c.getString(2), c.getString(3));
			} else {
				// The returned default and the inserted row hold the same values, so a later read
				// returns what this call returned.
				config = new UserConfig(user_id, "1", "1", "1", "1");
				db.execSQL("INSERT INTO user_config (user_id, is_xxtx, is_xxtx_tzl, is_xxtx_sy, is_xxtx_zd) VALUES (?, ?, ?, ?, ?)",
						new Object[] { user_id, "1", "1", "1", "1" });
			}
			c.close();
			db.close();
			return config;
		}
	}

	public void upd(UserConfig config) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("UPDATE user_config SET is_xxtx = ?, is_xxtx_tzl = ?, is_xxtx_sy = ?, is_xxtx_zd = ? WHERE user_id = ?",
					new Object[] { config.getIs_xxtx(), config.getIs_xxtx_tzl(), config.getIs_xxtx_sy(),
							config.getIs_xxtx_zd(), config.getUser_id() });
			db.close();
		}
	}
}
