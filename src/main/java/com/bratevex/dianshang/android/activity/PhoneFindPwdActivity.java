/*
 * Password-recovery form with one account field. Its hint comes from getAccountName and its
 * parameter key from getAccountKey, so a subclass changes the account type by overriding only
 * those two. A click checks that the field is not empty, then posts it to APPUrl.lookforPwdUrl
 * through SubmitAction on a new thread.
 */
package com.bratevex.dianshang.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.BratevexActivity;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.utils.SubmitAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 电话找回密码：服务器把新密码发到用户的手机
 */
public class PhoneFindPwdActivity extends BratevexActivity {
	private EditText account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd);
		account = (EditText) findViewById(R.id.find_pwd_account);
		// This runs in onCreate, so a subclass override already applies when the hint is set.
		account.setHint(getAccountName());
		findViewById(R.id.find_pwd_btn).setOnClickListener(this);
	}

	/**
	 * @return 提交的参数名
	 */
	protected String getAccountKey() {
		return "mobile";
	}

	protected String getAccountName() {
		return "手机号";
	}

	@Override
	public void onClick(View v) {
		String value = account.getText().toString();
		// Only an exactly empty field is rejected; whitespace alone is still sent.
		if ("".equals(value)) {
			Toast.makeText(this, "请输入" + getAccountName(), Toast.LENGTH_LONG).show();
			return;
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair(getAccountKey(), value));
		new Thread(new SubmitAction(this, APPUrl.lookforPwdUrl, nvps) {
			@Override
			protected void onSuccess(JSONObject result) {
				// Clears the field once the server accepts the request.
				account.setText("");
			}
		}).start();
	}
}
