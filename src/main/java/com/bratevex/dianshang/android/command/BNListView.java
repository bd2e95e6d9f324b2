/*
 * Subclass of BNDynamicListView that adds no behaviour of its own.
 */
package com.bratevex.dianshang.android.command;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 消息列表：带下拉刷新头的列表
 */
public class BNListView extends BNDynamicListView {
	public BNListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
