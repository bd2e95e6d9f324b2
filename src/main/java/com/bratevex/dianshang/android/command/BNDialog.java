/*
 * Shows a single non-cancelable 提示 alert with one 确定 button. Any dialog it already shows is closed
 * first.
 */
package com.bratevex.dianshang.android.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 只有一个确定按钮的提示框，按钮执行调用者给出的监听
 */
public class BNDialog {
	private Context context;
	private AlertDialog dialog;

	public BNDialog(Context context) {
		this.context = context;
	}

	public void show(String msg, View.OnClickListener onOk) {
		close();
		dialog = new AlertDialog.Builder(context).setTitle("提示")
				.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", null).create();
		dialog.show();
		// getButton works only after show. Replacing the button's listener also stops the button
		// from dismissing the dialog, so onOk must call close itself.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onOk);
	}

	public void close() {
		if (isShow()) {
			dialog.dismiss();
		}
	}

	public boolean isShow() {
		return dialog != null && dialog.isShowing();
	}
}
