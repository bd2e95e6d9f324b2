/*
 * Shows the web_view layout: a title bar with the "title" extra, a back control, and a WebView
 * that loads the "loadUrl" extra with JavaScript enabled.
 */
package com.bratevex.dianshang.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.BratevexActivity;

/**
 * 带标题栏和返回按钮的网页界面，加载"loadUrl"，标题为"title"
 */
@SuppressLint("SetJavaScriptEnabled")
public class BNWebViewActivity extends BratevexActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		((TextView) findViewById(R.id.web_view_title)).setText(getIntent().getStringExtra("title"));
		// The activity itself listens to the back control, so onClick below handles it.
		findViewById(R.id.web_view_back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.web_view_webView);
		// Without a WebViewClient, followed links would leave the app for a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("loadUrl"));
	}

	@Override
	public void onClick(View v) {
		// Any click ends the activity, because the back control is the only view registered with
		// this listener.
		finish();
	}
}
