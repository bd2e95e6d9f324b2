/*
 * Shows a server "find" page in a WebView and, on a background thread, posts the stored login
 * details to a token endpoint to fetch a credit value that is added to the page address as a query
 * parameter. onCreateView builds the base address in site_url, then initView installs the WebView
 * client, starts the request thread and loads the page at once. The thread writes site_url and
 * then posts loadWeb back to the WebView's thread, so the page loads a second time with the credit
 * when the request succeeds. The client sends filtered links to BNAPPBlankWebViewActivity and
 * exposes the "wqjs" interface only to server pages.
 */
package com.bratevex.dianshang.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.command.BNWaitDialog;
import com.bratevex.dianshang.android.command.BackHandledFragment;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.utils.ForwardURLFilter;
import com.bratevex.dianshang.android.utils.HttpClientUtil;
import com.bratevex.dianshang.android.utils.UnGzip;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.login.LoginUserDao;
import com.bratevex.dianshang.android.vo.login.LoginUserVO;
import com.bratevex.dianshang.android.webview.BNJSImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled" }) public class FindFragment extends BackHandledFragment implements
		View.OnClickListener {
	private View v;

	private WebView webView;
	private BNWaitDialog waitDialog;
	// Base page address, rebuilt in every onCreateView; the request thread may append one
	// wq_credit parameter to it.
	private String site_url = "";

	private Context cxt;

	private LoginUserInfo loginUserInfo;

	public FindFragment() {
	}
	
	// initView replaces cxt with getActivity(), so the value passed here is overwritten once the
	// view is created.
	public FindFragment(Context cxt ) {
		this.cxt = cxt;
		loginUserInfo = LoginUserInfo.getIntance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be inflated before initView, which looks up the WebView inside v.
		v = inflater.inflate(R.layout.find_main, container, false);

		// 发现
		site_url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":"
				+ APPConstants.TOPIC_PORT + APPConstants.TOPIC_SERVER_NAME
				+ APPUrl.findurl;

		initView();
		return v;
	}

	public void initView() {
		cxt = getActivity();
		loginUserInfo = LoginUserInfo.getIntance();
		waitDialog = new BNWaitDialog();

		webView = (WebView) v.findViewById(R.id.platform_fx_webView);

		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					waitDialog.closeDialog();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean isFilter = false;
					if (ForwardURLFilter.isUrlFilter(url)) {
						isFilter = true;
						Intent intent = new Intent();
						intent.putExtra("loadUrl", url);
						intent.setClass(cxt, BNAPPBlankWebViewActivity.class);
						cxt.startActivity(intent);
					} else if (PlatformFragment.isServerUrl(url)) {
						// The JS bridge is re-added for server pages and removed for any other
						// page, so only server content can call it.
						webView.addJavascriptInterface(new BNJSImpl(cxt), "wqjs");
					} else {
						webView.removeJavascriptInterface("wqjs");
					}
					return isFilter;
				}
			});
		}

		// 加载积分
		new Thread(new loadUrl()).start();

		// This first load uses the bare address; the request thread calls loadWeb again once it
		// finishes.
		loadWeb();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {

	}
	
	
	// Opens the address in a separate activity when the filter matches; otherwise it configures
	// this WebView and loads the address here.
	public void loadWeb()
	{
		// 验证url是否需要新页面打开
		if (ForwardURLFilter.isUrlFilter(site_url)) {
			Intent intent = new Intent();
			intent.putExtra("loadUrl", site_url);
			intent.setClass(cxt, BNAPPBlankWebViewActivity.class);
			cxt.startActivity(intent);
		} else {
			
			webView.getSettings().setBuiltInZoomControls(false); // 设置显示浏览器放大缩小工具条
			webView.getSettings().setJavaScriptEnabled(true); // 设置WebView是否支持JS
			webView.requestFocus(); //获取焦点
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); //滚动条不占用webView的空间直接覆盖  
			webView.addJavascriptInterface(new BNJSImpl(cxt), "wqjs"); //设置JS监听 
			webView.loadUrl(site_url); //加载网址URL
			// The dialog opened here is closed by onPageFinished in the client installed in
			// initView.
			waitDialog.show(cxt, true, false);
		}
	}

	class loadUrl implements Runnable {
		@Override
		public void run() {
			// With no user id the request is skipped, but the reload below still runs.
			if (loginUserInfo != null && loginUserInfo.getUser_id() != null
					&& !"".equals(loginUserInfo.getUser_id())) {
				try {
					LoginUserDao dao = new LoginUserDao(cxt);
					LoginUserVO VO = dao.getLoginUser();
					HttpClient httpClient = HttpClientUtil.getSafeHttpClient(cxt);
					String url = APPConstants.SERVER_PROTOCOL
							+ APPConstants.SERVER_IP + ":"
							+ APPConstants.SERVER_PORT
							+ APPConstants.SERVER_NAME
							+ APPUrl.registerToken;
					BNLog.e("加插版本的URl", url);
					List<BasicNameValuePair> npv = new LinkedList<BasicNameValuePair>();
					String user_code = VO.getUsername();
					npv.add(new BasicNameValuePair("user_code", user_code));
					npv.add(new BasicNameValuePair("password", VO.getPassword()));
					// org_id falls back to "1" when the user has none or an empty one.
					npv.add(new BasicNameValuePair("org_id",(loginUserInfo.getOrg_id() != null && !"".equals(loginUserInfo.getOrg_id()))? loginUserInfo.getOrg_id():"1"));
					HttpPost request = new HttpPost(url);
					request.setEntity(new UrlEncodedFormEntity(npv, "UTF-8"));
					request.addHeader("Accept-Encoding", "gzip, deflate");
					HttpResponse response = httpClient.execute(request);

					int code = response.getStatusLine().getStatusCode();
					if (code == HttpStatus.SC_OK) {
						String rpstr = UnGzip
								.getInpustreamAsString(response.getEntity().getContent());
						if (rpstr != null && !"".equals(rpstr)) {
							// The reply is read as comma-separated fields, e.g. "0000,120" gives
							// site_url + "?wq_credit=120"; any other first field, or a single
							// field, leaves the address unchanged.
							String[] ss = rpstr.split(",");
							if (ss.length > 1) {
								String recode = ss[0];
								if ("0000".equals(recode)) {
									String credit = ss[1];
									site_url = site_url + "?wq_credit="
											+ URLEncoder.encode(credit, "UTF-8");
								}
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (BusinessRuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Posting runs loadWeb on the WebView's own thread rather than this background thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					loadWeb();
				}
			});
		}
	}
}
