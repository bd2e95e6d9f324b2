/*
 * Form for posting a dynamic. The text, plus the logged-in user's user_id and org_id from
 * LoginUserInfo, goes to APPUrl.sendDynamicUrl through SubmitAction on a new thread. On success
 * the reply's fields are copied into a result intent with RESULT_OK for the caller's
 * onActivityResult, and the activity closes.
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
import com.bratevex.dianshang.android.utils.SubmitAction;
import com.bratevex.dianshang.android.vo.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发布动态，成功后把动态返回给DynamicActivity
 */
public class SendDynamicActivity extends BratevexActivity {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_dynamic);
		content = (EditText) findViewById(R.id.send_dynamic_content);
		findViewById(R.id.send_dynamic_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = content.getText().toString();
		// trim is used only to reject blank input; the untrimmed text is what gets sent.
		if ("".equals(text.trim())) {
			Toast.makeText(this, "请输入动态内容", Toast.LENGTH_LONG).show();
			return;
		}
		LoginUserInfo user = LoginUserInfo.getIntance();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("user_id", user.getUser_id()));
		nvps.add(new BasicNameValuePair("org_id", user.getOrg_id()));
		nvps.add(new BasicNameValuePair("content", text));
		new Thread(new SubmitAction(this, APPUrl.sendDynamicUrl, nvps) {
			@Override
			protected void onSuccess(JSONObject result) {
				Intent data = new Intent();
				// optString gives an empty string for a missing key, so the caller receives every
				// extra even when the reply lacks a field.
				data.putExtra("ID", result.optString("id"));
				data.putExtra("CONTENT", result.optString("content"));
				data.putExtra("REAL_NAME", result.optString("realName"));
				data.putExtra("PHOTO", result.optString("photo"));
				data.putExtra("ADD_TIME", result.optString("addtime"));
				data.putExtra("PIC_URL", result.optString("pic_url"));
				// The caller must read these extras by the upper-case keys above, not by the
				// server's field names.
				setResult(RESULT_OK, data);
				finish();
			}
		}).start();
	}
}
