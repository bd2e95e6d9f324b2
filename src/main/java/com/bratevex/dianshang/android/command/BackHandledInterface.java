/*
 * Implemented by a host activity so that the most recently started BackHandledFragment can
 * register itself with it.
 */
package com.bratevex.dianshang.android.command;

/**
 * 由承载BackHandledFragment的界面实现，返回键先交给当前的Fragment
 */
public interface BackHandledInterface {
	void setSelectedFragment(BackHandledFragment selectedFragment);
}
