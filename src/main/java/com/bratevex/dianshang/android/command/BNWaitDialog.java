/*
 * Holds at most one progress dialog at a time. Each show closes the previous dialog first, and the
 * shorter overload uses the text 加载中....
 */
package com.bratevex.dianshang.android.command;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class BNWaitDialog {
	private ProgressDialog dialog;

	public void show(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
		show(context, "加载中...", cancelable, cancelOnTouchOutside);
	}

	public void show(Context context, String msg, boolean cancelable, boolean cancelOnTouchOutside) {
		// Closing first prevents an older dialog from being left on screen with no reference left
		// to dismiss it.
		closeDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
	}

	public void closeDialog() {
		if (isShow()) {
			dialog.dismiss();
		}
	}

	public boolean isShow() {
		return dialog != null && dialog.isShowing();
	}
}
