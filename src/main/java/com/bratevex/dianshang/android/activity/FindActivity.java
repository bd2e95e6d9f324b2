/*
 * Shows a server page in a WebView and, when a user is logged in, first asks the server for a
 * credential using the stored login. initView starts the loadUrl thread and also calls loadWeb at
 * once. The thread then posts loadWeb again, so the page is loaded twice: first plain, then with a
 * wq_credit query parameter if one was obtained. URLs matched by ForwardURLFilter open in
 * BNAPPBlankWebViewActivity. Only server pages keep the "wqjs" JavaScript interface.
 */
package com.bratevex.dianshang.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.command.BNWaitDialog;
import com.bratevex.dianshang.android.command.BratevexActivity;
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
import org.apache.http.protocol.HTTP;

@SuppressLint("SetJavaScriptEnabled") public class FindActivity extends BratevexActivity implements View.OnClickListener {
	private Handler mHandler = new Handler();
	
	private WebView webView;
	private BNWaitDialog waitDialog;
	private LoginUserInfo loginUserInfo;
	
	private String site_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_main);
		// Built from the topic port and topic server name, not the ones the credential request
		// uses.
		site_url = APPConstants.SERVER_PROTOCOL+APPConstants.SERVER_IP+":"+APPConstants.TOPIC_PORT+APPConstants.TOPIC_SERVER_NAME+APPUrl.findurl;
		initView();
	}

	
	
	public void initView() {
		webView = (WebView) findViewById(R.id.platform_fx_webView);
		waitDialog = new BNWaitDialog();
		loginUserInfo =LoginUserInfo.getIntance();
		if(webView!=null){
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					waitDialog.closeDialog();
				}
				// Returning true stops the WebView from loading a filtered URL, which is opened in
				// its own activity. Other URLs add the "wqjs" interface for server pages and
				// remove it for anything else.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean flag = false;
					if(ForwardURLFilter.isUrlFilter(url)){
						Intent intent = new Intent();
						intent.putExtra("loadUrl", url);
						intent.setClass(FindActivity.this,BNAPPBlankWebViewActivity.class);
						startActivity(intent);
						flag = true;
					}else if(PlatformFragment.isServerUrl(url)){
						webView.addJavascriptInterface(new BNJSImpl(FindActivity.this), "wqjs");
					}else{
						webView.removeJavascriptInterface("wqjs");
					}
					return flag;
				}
			});
		}
		
		new Thread(new loadUrl()).start();
		loadWeb();
	}
	
	@Override
	public void onClick(View v) {
	}
	private void loadWeb(){
		// Filtered URLs are handed to another activity instead of being loaded, and no wait dialog
		// is shown.
		if(ForwardURLFilter.isUrlFilter(site_url)){
			Intent intent = new Intent();
			intent.putExtra("loadUrl", site_url);
			intent.setClass(this,BNAPPBlankWebViewActivity.class);
			startActivity(intent);
		}else{
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.requestFocus();
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.addJavascriptInterface(new BNJSImpl(this), "wqjs");
			webView.loadUrl(site_url);
			// The dialog is closed in onPageFinished.
			waitDialog.show(this,true,false);
		}
	}
    class loadUrl implements Runnable{
		@Override
		public void run() {
			// The credential request is made only when the user id is non-empty; loadWeb is posted
			// in either case.
			if(loginUserInfo!=null && loginUserInfo.getUser_id()!=null && !"".equals(loginUserInfo.getUser_id())){
			try {
				LoginUserDao dao = new LoginUserDao(FindActivity.this);
				// Username and password come from the locally stored login, not from
				// LoginUserInfo.
				LoginUserVO VO = dao.getLoginUser();
				HttpClient httpClient = HttpClientUtil
						.getSafeHttpClient(FindActivity.this);
				String url = APPConstants.SERVER_PROTOCOL+APPConstants.SERVER_IP+":"
						+APPConstants.SERVER_PORT+APPConstants.SERVER_NAME+APPUrl.registerToken;
				BNLog.e("加插版本的URl", url);
				List<BasicNameValuePair> npv = new LinkedList<BasicNameValuePair>();
				String user_code = VO.getUsername();
				npv.add(new BasicNameValuePair("user_code", user_code));
				npv.add(new BasicNameValuePair("password", VO.getPassword()));
				// An empty or missing org id is sent as "1".
				npv.add(new BasicNameValuePair("org_id", (loginUserInfo.getOrg_id()!=null && !"".equals(loginUserInfo.getOrg_id()))?loginUserInfo.getOrg_id():"1"));
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(npv, HTTP.UTF_8));
				request.addHeader("Accept-Encoding", "gzip, deflate");
				HttpResponse response = httpClient.execute(request);
				int code = response.getStatusLine().getStatusCode();
				if(code==HttpStatus.SC_OK){
					String rpstr = UnGzip.getInpustreamAsString(response.getEntity().getContent());
					if(rpstr!=null && !"".equals(rpstr)){
						// Expects "code,credential". For example, "0000,abc" changes site_url to
						// site_url + "?wq_credit=abc", with the credential URL-encoded as UTF-8.
						String ss[] = rpstr.split(",");
						if(ss.length>1){
							String recode = ss[0];
							if("0000".equals(recode)){
								String credit = ss[1];
								site_url += "?wq_credit="+URLEncoder.encode(credit, HTTP.UTF_8);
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
				// Every failure is only logged, so the page still loads without the credential.
				e.printStackTrace();
			}
			}
			// post runs loadWeb on the UI thread, after site_url has been updated on this thread.
			webView.post(new Runnable(){
				@Override
				public void run() {
					loadWeb();
				}});
			
		}
    	
    }

}
