/*
 * Registration form. The click handler checks that both name and password are filled in. It then
 * posts them to APPUrl.regUrl through SubmitAction on a new thread. On success it opens
 * LoginActivity and closes itself.
 */
package com.bratevex.dianshang.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.BratevexActivity;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.utils.PasswordMD5;
import com.bratevex.dianshang.android.utils.SubmitAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册：用户名和密码，注册成功后回到登录界面
 */
public class RegisterActivity extends BratevexActivity {
	private EditText userName;
	private EditText userPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		userName = (EditText) findViewById(R.id.reg_user_name);
		userPwd = (EditText) findViewById(R.id.reg_user_pwd);
		findViewById(R.id.reg_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = userName.getText().toString();
		String pwd = userPwd.getText().toString();
		// The name is checked before the password, so when both are empty only the name prompt
		// shows.
		if ("".equals(name)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if ("".equals(pwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("username", name));
			// The server receives the result of PasswordMD5.getMD5, not the password as typed.
			nvps.add(new BasicNameValuePair("password", PasswordMD5.getMD5(pwd)));
			new Thread(new SubmitAction(this, APPUrl.regUrl, nvps) {
				@Override
				protected void onSuccess(JSONObject result) {
					// LoginActivity is started before finish, so the login screen is what remains
					// after this one closes.
					startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
					finish();
				}
			}).start();
		}
	}
}
