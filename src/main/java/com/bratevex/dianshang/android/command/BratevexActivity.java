/*
 * Activity base class that adds itself to SysApplication's list on create and removes itself on
 * destroy; subclasses must implement onClick.
 */
package com.bratevex.dianshang.android.command;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 界面基类：登记到SysApplication，子类处理点击事件
 */
public abstract class BratevexActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the list never holds a destroyed activity.
		SysApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
