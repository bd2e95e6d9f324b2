/*
 * Lets page scripts open the dynamic list by starting DynamicActivity from the context given when
 * the bridge object was built.
 */
package com.bratevex.dianshang.android.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.bratevex.dianshang.android.activity.DynamicActivity;

/**
 * 页面调用的JS接口(wqjs)
 */
public class BNJSImpl {
	private Context context;

	public BNJSImpl(Context context) {
		this.context = context;
	}

	/**
	 * 打开动态列表
	 */
	@JavascriptInterface
	public void openDynamic() {
		context.startActivity(new Intent(context, DynamicActivity.class));
	}
}
