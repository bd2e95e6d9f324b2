/*
 * Shows the user's "my" page in a WebView. onCreateView builds the base page URL from the server
 * constants, and initView attaches a WebViewClient and starts loadUrl on a background thread.
 * loadUrl logs in again with the locally stored credentials to get a credit token and appends it
 * to the URL as wq_credit. It then posts to the main thread, which either opens the URL in
 * BNAPPBlankWebViewActivity or sets up the WebView with the "wqjs" JavaScript interface and loads
 * it. The settings icon opens SettingActivity, and back presses are not consumed here.
 */
package com.bratevex.dianshang.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.adapter.SetDefaultOrgAdapter;
import com.bratevex.dianshang.android.command.BNDialog;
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

/**
 * 我的fragment
 * 
 */
@SuppressLint("ValidFragment")
public class MineFragment extends BackHandledFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	
	/**
	 * Created when the fragment is constructed, so its posts run on that thread's looper, which is
	 * where WebView calls must happen.
	 */
	private Handler mHandler = new Handler();
    private BNDialog bnDialog;// 对话框
    private LoginUserInfo loginUserInfo;
    private WebView webView;
    /**
     * Shared between threads: set in onCreateView, possibly extended with the token by loadUrl,
     * then read by the posted runnable.
     */
    private String site_url  = "";
    private Context cxt;
    private ImageView sz;
    private Activity activity;
    private View v;
    private BNWaitDialog bnWaitDialog;
    private String msg = "";
    
    public MineFragment() {
		super();
	}

    public MineFragment(Context context) {
		super();
		cxt = context;
	}
    
	/**
	 * The context given here is replaced by getActivity() in initView, so later code uses the host
	 * activity.
	 */
	public MineFragment(Context cxt,Activity activity) {

		this.cxt = cxt;
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.mine_main, container, false);	
		// Rebuilt on every onCreateView, so a recreated view never appends wq_credit to an old URL
		// that already carries one.
		site_url = APPConstants.SERVER_PROTOCOL 
				+ APPConstants.SERVER_IP + ":"
				+ APPConstants.SERVER_PORT
				+ APPConstants.SERVER_NAME
				+ APPUrl.myUrl;
		BNLog.e("createView", site_url);
		
		initView();
		return v;
	}
	
	public void initView() {
		BNLog.e("initView", site_url);
		cxt = this.getActivity();
		loginUserInfo = LoginUserInfo.getIntance();
		 // 初始化dialog
        bnWaitDialog = new BNWaitDialog();
		webView = (WebView) v.findViewById(R.id.mine_webView);
		if (webView != null) {
			// onPageFinished closes the wait dialog that loadUrl shows when it starts loading the
			// page.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					bnWaitDialog.closeDialog();
				}

				/*
				 * 需要转发的链接在新的界面中打开并返回true，否则返回false
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from loading a filtered URL, which opens in
					// a new activity instead. Server URLs get the "wqjs" interface attached and
					// any other URL has it removed, and in both cases returning false lets the
					// WebView load the URL itself.
					boolean flag = false;
					if (ForwardURLFilter.isUrlFilter(url)) {
						Intent intent = new Intent();
						intent.putExtra("loadUrl", url);
						intent.setClass(MineFragment.this.cxt,
								BNAPPBlankWebViewActivity.class);
						cxt.startActivity(intent);
						flag = true;
					} else if (PlatformFragment.isServerUrl(url)) {
						webView.addJavascriptInterface(new BNJSImpl(cxt), "wqjs");
					} else {
						webView.removeJavascriptInterface("wqjs");
					}
					return flag;
				}

			});
		}
		// The worker starts before bnDialog and sz are set up; its results reach the UI only
		// through the posted runnable.
		new Thread(new loadUrl()).start();
		bnDialog = new BNDialog(cxt);
		sz = (ImageView) v.findViewById(R.id.mine_main_sz);
		sz.setOnClickListener(this);
	}
    
    /**
	 * 动态设置listview的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		SetDefaultOrgAdapter listAdapter = (SetDefaultOrgAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Total height is the sum of the row heights plus the dividers between rows: 3 rows of 40
		// px with 2 px dividers give 120 + 2 × 2 = 124 px.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED measure spec, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的高度
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the settings icon registers this fragment as its click listener.
		if (id==R.id.mine_main_sz) {
			Intent intent = new Intent();
			intent.setClass(cxt, SettingActivity.class);
			startActivity(intent);
		}
	}
	
	class loadUrl implements Runnable {

		@Override
		public void run() {
			// 首先请求登陆动作
			if (loginUserInfo != null && loginUserInfo.getUser_id() != null
					&& !"".equals(loginUserInfo.getUser_id())) {
				try {
					LoginUserDao dao = new LoginUserDao(cxt);
					LoginUserVO VO = dao.getLoginUser();
					HttpClient httpClient = HttpClientUtil
							.getSafeHttpClient(cxt);
					String url = APPConstants.SERVER_PROTOCOL
							+ APPConstants.SERVER_IP + ":"
							+ APPConstants.SERVER_PORT
							+ APPConstants.SERVER_NAME
							+ APPUrl.registerToken;
					BNLog.e("加插版本的URl", url);
					List<BasicNameValuePair> npv = new LinkedList<BasicNameValuePair>();
					// The username and password come from the locally stored login record, and
					// org_id falls back to "1" when the user has none.
					String user_code = VO.getUsername();
					npv.add(new BasicNameValuePair("user_code", user_code));
					npv.add(new BasicNameValuePair("password", VO.getPassword()));
					npv.add(new BasicNameValuePair("org_id",
							(loginUserInfo.getOrg_id() != null && !"".equals(loginUserInfo
									.getOrg_id())) ? loginUserInfo.getOrg_id()
									: "1"));

					HttpPost request = new HttpPost(url);
					request.setEntity(new UrlEncodedFormEntity(npv, "UTF-8"));
					request.addHeader("Accept-Encoding", "gzip, deflate");
					HttpResponse response = httpClient.execute(request);

					int code = response.getStatusLine().getStatusCode();
					if (code == HttpStatus.SC_OK) {
						String rpstr = UnGzip
								.getInpustreamAsString(response.getEntity()
										.getContent());
						if (rpstr != null && !"".equals(rpstr)) {
							// The reply is comma-separated, with the result code first and the
							// credit second: "0000,abc" turns site_url into site_url +
							// "?wq_credit=abc", with the credit URL-encoded.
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

			// WebView and dialog calls are posted to the main thread because this runnable runs on
			// the worker thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The network call can finish after the fragment has been detached; in that
					// case nothing is opened or loaded.
					if (!isAdded()) {
						return;
					}
					if (ForwardURLFilter.isUrlFilter(site_url)) {
						Intent intent = new Intent();
						intent.putExtra("loadUrl", site_url);
						intent.setClass(cxt, BNAPPBlankWebViewActivity.class);
						cxt.startActivity(intent);
					} else {
						// Images load automatically only on API level 19 and above.
						if (Build.VERSION.SDK_INT >= 19) {
							webView.getSettings()
									.setLoadsImagesAutomatically(true); // 设置自动加载图片
						} else {
							webView.getSettings().setLoadsImagesAutomatically(
									false); // 不自动加载图片
						}
						// 关闭缩放控件
						webView.getSettings().setBuiltInZoomControls(false);
						webView.getSettings().setJavaScriptEnabled(true);
						webView.requestFocus();
						webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
						//给当前的webView添加一个javascript接口
						webView.addJavascriptInterface(new BNJSImpl(cxt), "wqjs");
						// 加载页面
						webView.loadUrl(site_url);
						// 显示等待对话框
						bnWaitDialog.show(cxt, true, false);
					}
				}
			});

		}

	}
	
	@Override
	public boolean onBackPressed() {
        // Returning false leaves the back press unhandled by this fragment.
        return false;
	}
}
