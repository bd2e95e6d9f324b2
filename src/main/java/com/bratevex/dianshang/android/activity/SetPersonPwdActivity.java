/*
 * Change-password form. Both old and new passwords must be filled in, and the new one must be
 * typed twice identically. Then user_id and the two hashed passwords go to APPUrl.pwdeditor
 * through SubmitAction on a new thread. On success the new hash replaces the stored one in the
 * local login table and in LoginUserInfo. Back from the key, the back control or a success opens
 * SettingActivity and closes this screen.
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
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.login.LoginUserDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改密码，离开时回到设置界面
 */
public class SetPersonPwdActivity extends BratevexActivity {
	private EditText oldPwd;
	private EditText newPwd;
	private EditText repeatPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_person_pwd);
		oldPwd = (EditText) findViewById(R.id.pwd_old);
		newPwd = (EditText) findViewById(R.id.pwd_new);
		repeatPwd = (EditText) findViewById(R.id.pwd_repeat);
		findViewById(R.id.pwd_submit).setOnClickListener(this);
		findViewById(R.id.pwd_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Submit and back share this listener, so the view id decides which path runs.
		if (v.getId() == R.id.pwd_back) {
			onBackPressed();
			return;
		}
		String oldText = oldPwd.getText().toString();
		String newText = newPwd.getText().toString();
		if ("".equals(oldText) || "".equals(newText)) {
			Toast.makeText(this, "请输入原密码和新密码", Toast.LENGTH_LONG).show();
		} else if (!newText.equals(repeatPwd.getText().toString())) {
			Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_LONG).show();
		} else {
			// Kept final so the success callback stores exactly the hash that was sent.
			final String newMd5 = PasswordMD5.getMD5(newText);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("user_id", LoginUserInfo.getIntance().getUser_id()));
			nvps.add(new BasicNameValuePair("old_password", PasswordMD5.getMD5(oldText)));
			nvps.add(new BasicNameValuePair("new_password", newMd5));
			new Thread(new SubmitAction(this, APPUrl.pwdeditor, nvps) {
				@Override
				protected void onSuccess(JSONObject result) {
					// Both the saved login row and the in-memory user are updated, so neither
					// keeps the old hash.
					new LoginUserDao(SetPersonPwdActivity.this).updatePassword(newMd5);
					LoginUserInfo.getIntance().setPassword(newMd5);
					onBackPressed();
				}
			}).start();
		}
	}

	@Override
	public void onBackPressed() {
		// Overriding back means leaving this screen always returns to SettingActivity, not to
		// whatever screen lies below it.
		startActivity(new Intent(this, SettingActivity.class));
		finish();
	}
}
