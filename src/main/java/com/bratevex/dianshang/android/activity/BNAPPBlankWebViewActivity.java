/*
 * Shows a full-screen WebView with no other controls and loads the URL from the "loadUrl" intent
 * extra, with JavaScript enabled.
 */
package com.bratevex.dianshang.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 只有网页的界面，加载"loadUrl"
 */
@SuppressLint("SetJavaScriptEnabled")
public class BNAPPBlankWebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("loadUrl"));
	}
}
