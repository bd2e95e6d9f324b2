/*
 * Logs an error line; String.valueOf turns a null message into text, so a null msg still logs.
 */
package com.bratevex.dianshang.android.command;

import android.util.Log;

/**
 * 日志输出
 */
public class BNLog {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
