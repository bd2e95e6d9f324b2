/*
 * Starts, or stops and restarts, IMMessageGetService from the given Context.
 */
package com.bratevex.dianshang.android.bnservice;

import android.content.Context;
import android.content.Intent;

/**
 * 启动消息服务
 */
public class IMMsgServiceUtil {
	private Context context;

	public IMMsgServiceUtil(Context context) {
		this.context = context;
	}

	/**
	 * 启动消息服务；服务已在运行时它重新登录
	 */
	public void startService() {
		context.startService(new Intent(context, IMMessageGetService.class));
	}

	/**
	 * 停止后重新启动消息服务
	 */
	public void reStartService() {
		// The service is never bound, so stopping it destroys the instance; the start that follows
		// runs a fresh one.
		context.stopService(new Intent(context, IMMessageGetService.class));
		startService();
	}
}
