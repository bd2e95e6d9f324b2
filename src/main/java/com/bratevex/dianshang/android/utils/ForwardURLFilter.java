/*
 * Reports whether a link carries any marker in FORWARD_MARKS; a null link gives false.
 */
package com.bratevex.dianshang.android.utils;

/**
 * 需要在新界面(BNAPPBlankWebViewActivity)中打开的链接
 */
public class ForwardURLFilter {
	// 链接中带有这些标记时在新界面打开
	private static final String[] FORWARD_MARKS = { "openwin=1" };

	public static boolean isUrlFilter(String url) {
		if (url == null) {
			return false;
		}
		for (String mark : FORWARD_MARKS) {
			// This is a substring match, so a link with "openwin=10" also matches.
			if (url.contains(mark)) {
				return true;
			}
		}
		return false;
	}
}
