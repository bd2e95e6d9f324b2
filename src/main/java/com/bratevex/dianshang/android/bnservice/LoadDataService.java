/*
 * Service that overrides only onBind, which returns null, so it cannot be bound.
 */
package com.bratevex.dianshang.android.bnservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台加载数据的服务，注销时停止
 */
public class LoadDataService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
