/*
 * Subclasses supply onSuccess, and the caller runs the action off the main thread. run posts the
 * form and decides the toast text. It then switches to the UI thread to show the toast and, only
 * for code "0000", to call onSuccess with the parsed response.
 */
package com.bratevex.dianshang.android.utils;

import android.app.Activity;
import android.widget.Toast;

import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 在后台线程向服务器提交表单，提示返回的message；成功(code为"0000")时在主线程调用onSuccess
 */
public abstract class SubmitAction implements Runnable {
	private Activity activity;
	private String path;
	private List<NameValuePair> nvps;

	public SubmitAction(Activity activity, String path, List<NameValuePair> nvps) {
		this.activity = activity;
		this.path = path;
		this.nvps = nvps;
	}

	/**
	 * @param result 服务器返回的报文
	 */
	protected abstract void onSuccess(JSONObject result);

	@Override
	public void run() {
		String msg;
		JSONObject success = null;
		try {
			JSONObject json = new JSONObject(HttpClientUtil.post(activity, path, nvps));
			msg = json.optString("message");
			if ("0000".equals(json.optString("code"))) {
				success = json;
			}
		} catch (BusinessRuntimeException e) {
			msg = e.getMessage();
		} catch (Exception e) {
			msg = "请求超时，请稍后重试";
		}
		// These values are copied into finals so the anonymous Runnable can read them.
		final String toast = msg;
		final JSONObject result = success;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
				if (result != null) {
					onSuccess(result);
				}
			}
		});
	}
}
