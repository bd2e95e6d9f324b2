/*
 * FragmentActivity base class that registers with SysApplication on create and unregisters on
 * destroy, so SysApplication.exit can finish it too.
 */
package com.bratevex.dianshang.android.command;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment的界面基类：登记到SysApplication
 */
public class BratevexFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		SysApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
