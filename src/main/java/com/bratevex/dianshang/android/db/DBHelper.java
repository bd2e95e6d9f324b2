/*
 * SQLite helper for "dianshang.db", with one shared instance per process. onCreate runs each
 * CREATE statement in order. onUpgrade drops every table named in TABLES and recreates them all,
 * so raising VERSION discards all local data.
 */
package com.bratevex.dianshang.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，全应用共用一个
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dianshang.db";
	private static final int VERSION = 1;
	/**
	 * Must name every table in CREATE_SQL; otherwise onUpgrade leaves that table in place and
	 * recreating it fails because it already exists.
	 */
	private static final String[] TABLES = { "loginuser", "user", "im_group", "user_config",
			"im_message", "unread", "dynamic" };
	private static final String[] CREATE_SQL = {
			"CREATE TABLE loginuser (username TEXT, password TEXT)",
			"CREATE TABLE user (USER_ID TEXT, REALNAME TEXT, PHOTO TEXT)",
			"CREATE TABLE im_group (id TEXT, name TEXT, photo TEXT, state TEXT, org_id TEXT, yxj TEXT, user_id TEXT, type TEXT)",
			"CREATE TABLE user_config (user_id TEXT PRIMARY KEY, is_xxtx TEXT, is_xxtx_tzl TEXT, is_xxtx_sy TEXT, is_xxtx_zd TEXT)",
			"CREATE TABLE im_message (id TEXT, group_id TEXT, sender_id TEXT, realname TEXT, photo TEXT, content TEXT, addtime TEXT, isread TEXT, org_id TEXT)",
			"CREATE TABLE unread (group_id TEXT, user_id TEXT, org_id TEXT, count INTEGER)",
			"CREATE TABLE dynamic (id TEXT, org_id TEXT, user_id TEXT, realname TEXT, content TEXT, pic_url TEXT, photo TEXT, addtime TEXT)" };

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			// Keeping only the application context stops the singleton from holding on to
			// whichever activity asked for it first.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_SQL) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Recreates the tables, now empty, after the drops.
		onCreate(db);
	}
}
