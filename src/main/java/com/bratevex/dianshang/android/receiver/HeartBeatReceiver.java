/*
 * When a broadcast with action "repeating" arrives, a HeartBeatTask built with the application
 * context is handed to the dispatcher from ThreadFactory; every other action is ignored.
 */
package com.bratevex.dianshang.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratevex.im.message.HeartBeatTask;
import com.bratevex.im.thread.ThreadFactory;

/**
 * 心跳定时器("repeating")触发时在后台发送心跳
 */
public class HeartBeatReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the literal means a broadcast with no action fails the check instead
		// of throwing.
		if ("repeating".equals(intent.getAction())) {
			ThreadFactory.getThreadDispatcher().process(new HeartBeatTask(context.getApplicationContext()));
		}
	}
}
