/*
 * Shows the platform site in a WebView, at a URL built from the APPConstants server settings and
 * APPUrl.siteUrl. onCreateView builds site_url and calls initView, which installs a WebViewClient
 * and then loads the page in one of two ways. With no user id it calls loadWeb at once; with a
 * user id it starts a loadUrl worker that posts the stored login to APPUrl.registerToken, may
 * append a wq_credit parameter to site_url, and posts loadWeb back through mHandler. loadWeb and
 * shouldOverrideUrlLoading apply the same rules: URLs matched by ForwardURLFilter open in
 * BNAPPBlankWebViewActivity, and the wqjs JavaScript interface is exposed only when the URL's host
 * equals APPConstants.SERVER_IP. A notice bar fed from APPConstants can be limited to a time
 * window and is hidden by its close button.
 */
package com.bratevex.dianshang.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.AlwaysMarqueeTextView;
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
import com.bratevex.dianshang.android.vo.org.Oragnization;
import com.bratevex.dianshang.android.webview.BNJSImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "ValidFragment", "JavascriptInterface", "SetJavaScriptEnabled" })
public class PlatformFragment extends BackHandledFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    // Bound to the looper of the thread that constructs the fragment; the worker and the notice
    // code post through it so that view changes run on that thread.
    private Handler mHandler = new Handler();
    private View view;
    // Replaced by getActivity() in initView, so the value passed to the constructor is only used
    // until then.
    private Context context;
    private Activity activity;
    private Oragnization oragnization;
    private WebView webView;
    private BNWaitDialog waitDialog;
    private BNDialog dialog;
    private TextView title;
    private LoginUserInfo loginUserInfo;
    // Written in onCreateView, possibly extended by the loadUrl worker thread with a credential
    // parameter, and read by loadWeb after that worker's post arrives.
    private String site_url = "";
    
    private AlwaysMarqueeTextView notice_text;
    private LinearLayout notice_main;
    private ImageView notice_close;
    
    // Only stores its arguments; the activity field is kept but context is overwritten once
    // initView runs.
    @SuppressLint("ValidFragment")
    public PlatformFragment(Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;
    }

    // Leaves context null until initView assigns the host activity.
    public PlatformFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.platform_dl, container, false);
        loginUserInfo = LoginUserInfo.getIntance();
        
        // Rebuilt on every onCreateView, so a credential appended during an earlier view creation
        // does not carry over. Because the URL already has a query string, later parameters are
        // added with "&".
        site_url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":" + APPConstants.SERVER_PORT 
                 + APPConstants.SERVER_NAME + APPUrl.siteUrl + "?siteroot=1&sitetype=PT&app=app";
        
        initView();
        return view;
    }

    // Reads controls from view, so it must run only after onCreateView has inflated the layout.
    public void initView(){

        context = getActivity();
        oragnization = new Oragnization();
        webView = (WebView) view.findViewById(R.id.platform_wn_webView);
        
        waitDialog = new BNWaitDialog();
        dialog = new BNDialog(context);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    // loadWeb turns automatic image loading off below SDK 19; turning it back on
                    // here lets the page text render first and the images follow once the page has
                    // finished.
                    if(!webView.getSettings().getLoadsImagesAutomatically()){
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                    // Closes the wait dialog that loadWeb opened before starting the load.
                    waitDialog.closeDialog();
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading a filtered URL itself; the new
                    // activity loads it instead.
                    if(ForwardURLFilter.isUrlFilter(url)){
                        Intent intent = new Intent();
                        intent.putExtra("loadUrl", url);
                        intent.setClass(context, BNAPPBlankWebViewActivity.class);
                        context.startActivity(intent);
                        return true;
                    }
                    // The interface is added or removed on every navigation, so pages on other
                    // hosts lose wqjs. Returning false lets the WebView load the URL normally.
                    if(isServerUrl(url)){
                        webView.addJavascriptInterface(new BNJSImpl(context), "wqjs");
                    }else {
                        webView.removeJavascriptInterface("wqjs");
                    }
                    return false;
                }
            });
        }
        
        // A non-empty user id sends the credential request to a worker thread so that the HTTP
        // call stays off the main thread; the worker reads the fields rather than the WebView it
        // is passed.
        if(loginUserInfo != null && loginUserInfo.getUser_id() != null && !("").equals(loginUserInfo.getUser_id())){
           new Thread(new loadUrl(webView)).start(); 
        }else {
           // Without a user id the page loads at once, without wq_credit.
           loadWeb(); 
        }
        
        //初始化公告栏目
        notice_main = (LinearLayout)view.findViewById(R.id.notice_pt_main);  
        
        notice_text = (AlwaysMarqueeTextView)view.findViewById(R.id.notice_pt_main_text); 
        
        notice_close = (ImageView)view.findViewById(R.id.notice_pt_main_close);
        
        notice_close.setOnClickListener(this);
        
        notice_main.setFocusable(true);
        
        notice_text.setFocusable(true);
        
        try {
            
            // If either bound is empty, no time window applies, and the notice shows whenever
            // IS_NOTICE is set and the message is non-empty.
            if(("").equals(APPConstants.NOTICE_START_TIME) || ("").equals(APPConstants.NOTICE_END_TIME)){
                if(APPConstants.IS_NOTICE && !("").equals(APPConstants.NOTICE_MSG)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notice_text.setText(APPConstants.NOTICE_MSG);
                            notice_main.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }else {
                //判断公告栏目类容展示时间
                
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                
                // A time string that does not match the pattern throws here, and the catch below
                // leaves the notice hidden.
                Date start_time = sdf.parse(APPConstants.NOTICE_START_TIME);
                
                Date end_time = sdf.parse(APPConstants.NOTICE_END_TIME);
                
                long now_time = System.currentTimeMillis();
                
                // Both ends of the window are inclusive: the notice shows when start <= now <=
                // end, so a notice whose start and end are the same second shows only during that
                // second.
                if(start_time.getTime() <= now_time && end_time.getTime() >= now_time && APPConstants.IS_NOTICE && !("").equals(APPConstants.NOTICE_MSG)){
                    
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notice_text.setText(APPConstants.NOTICE_MSG);
                            notice_main.setVisibility(View.VISIBLE);
                        }
                    });
                    
                }
            }
        } catch (Exception e) {
            //如果公告栏报错，则不展示公告任何关系
        }
        
    }
    
    /**
     * 获取登录凭证后再用webview加载站点
     * 
     */
    class loadUrl implements Runnable {

        private WebView web;

        public loadUrl(WebView webView) {
            this.web = webView;
        }

        /**
         * Runs on a worker thread. Whether the credential request succeeds, fails or throws,
         * loadWeb is still posted below, so the page loads, with or without wq_credit, unless the
         * fragment has been detached by then.
         */
        @Override
        public void run() {
            // 回去用户登录信息
            if(loginUserInfo != null && loginUserInfo.getUser_id() != null && !("").equals(loginUserInfo.getUser_id())){
                try {
                    // If no stored login user is returned, VO.getUsername throws; the final catch
                    // takes it and the page still loads without a credential.
                    LoginUserDao dao = new LoginUserDao(context);
                    LoginUserVO VO = dao.getLoginUser();
                    
                    HttpClient httpClient = HttpClientUtil.getSafeHttpClient(context);
                    
                    String url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":" + APPConstants.SERVER_PORT 
                               + APPConstants.SERVER_NAME + APPUrl.registerToken;
                    
                    BNLog.e("加插版本的URl", url);
                    
                    List<BasicNameValuePair> npv = new LinkedList<BasicNameValuePair>(); 
                    
                    String user_code = VO.getUsername();
                    
                    npv.add(new BasicNameValuePair("user_code", user_code));
                    
                    npv.add(new BasicNameValuePair("password", VO.getPassword()));
                    
                    // An org id that is null or empty is sent as "1".
                    npv.add(new BasicNameValuePair("org_id", (loginUserInfo.getOrg_id() != null && !("").equals(loginUserInfo.getOrg_id())) ? loginUserInfo.getOrg_id() : "1"));
                    
                    HttpPost request = new HttpPost(url);
                    
                    request.setEntity(new UrlEncodedFormEntity(npv,"UTF-8"));
                    
                    // The body is read through UnGzip, matching the gzip encoding this header asks
                    // for.
                    request.addHeader("Accept-Encoding", "gzip, deflate");
                    
                    HttpResponse response = httpClient.execute(request);
                    
                    int code = response.getStatusLine().getStatusCode();
                    
                    // Any status other than 200 leaves site_url unchanged.
                    if(code == HttpStatus.SC_OK){
                        String rpstr = UnGzip.getInpustreamAsString(response.getEntity().getContent());
                        
                        if(rpstr != null && !("").equals(rpstr)){
                            // The body is read as "code,credit". The credential is added only when
                            // there are at least two parts and the first is "0000". For example,
                            // "0000,X" adds "&wq_credit=X", X URL-encoded. Parts after the second are ignored.
                            String[] ss = rpstr.split(",");
                            if(ss.length>1){
                                String recode = ss[0];
                                if(("0000").equals(recode)){
                                    String credit = ss[1];
                                    // Changes the shared field from this worker thread; loadWeb
                                    // reads it later on the handler's thread, after the post
                                    // below.
                                    site_url += "&wq_credit=" + URLEncoder.encode(credit, "UTF-8");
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
                } catch(BusinessRuntimeException e){
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
                
            }
            // Splitting on the credential key logs only what comes before it: for example
            // "…&app=app&wq_credit=abc" is logged as "…&app=app".
            BNLog.e("loadUrl执行完成", site_url.split("&wq_credit=")[0]);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BNLog.e("mHandler请求webView-post", site_url.split("&wq_credit=")[0]);
                    if(isAdded()){
                        loadWeb();
                    }
                }
            });
            
        }

    }
    
    // A filtered URL is handed to BNAPPBlankWebViewActivity and no wait dialog is shown. Otherwise
    // the WebView is set up, the page is loaded and the wait dialog opens, to be closed in
    // onPageFinished.
    private void loadWeb(){
        
        if(ForwardURLFilter.isUrlFilter(site_url)){
            
            Intent intent = new Intent();
            intent.putExtra("loadUrl", site_url);
            intent.setClass(context, BNAPPBlankWebViewActivity.class);
            context.startActivity(intent);
            
        }else {
            // SDK 19 and above load images right away; below that, images wait until
            // onPageFinished switches this setting back on.
            if(Build.VERSION.SDK_INT >= 19){
                webView.getSettings().setLoadsImagesAutomatically(true); 
            }else {
                webView.getSettings().setLoadsImagesAutomatically(false);
            }
            
            webView.getSettings().setBuiltInZoomControls(false);// 是否支持缩放
            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocus();
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Same host rule as in shouldOverrideUrlLoading, applied to the first page.
            if(isServerUrl(site_url)){
                webView.addJavascriptInterface(new BNJSImpl(context), "wqjs");
            }else {
                webView.removeJavascriptInterface("wqjs");
            }
            
            BNLog.e("webView请求URl", site_url.split("&wq_credit=")[0]);
            
            webView.loadUrl(site_url);
            
            waitDialog.show(context, true, false);
        }
        
    }
    
    static boolean isServerUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(APPConstants.SERVER_IP);
    }
    
    // Left empty, so item clicks have no effect.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

    // Clearing the static IS_NOTICE flag means that initView, when run again in the same process,
    // no longer shows the notice.
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.notice_pt_main_close){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    
                    APPConstants.IS_NOTICE = false; //让显示公告消失
                    
                    notice_main.setVisibility(View.GONE);
                }
            });
        }
    }

    // Back goes one step back in the WebView history when there is one and returns true to consume
    // the key. Otherwise it returns false so the caller handles the key.
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if (webView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return false;
    }

    // Closes whichever dialogs are still showing.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(waitDialog != null){
            if(waitDialog.isShow()){
                waitDialog.closeDialog();
            }
        }
        
        if(dialog != null){
            if(dialog.isShow()){
                dialog.close();
            }
        }
        
    }

    // Returning false makes PlatformMainActivity.onBackPressed apply its own exit handling.
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
