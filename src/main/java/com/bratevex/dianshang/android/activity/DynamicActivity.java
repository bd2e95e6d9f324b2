/*
 * Shows a feed of DynamicVO entries in a pull-to-refresh list, filled first from the local
 * DynamicDAO cache and then from the server. Background Runnables do the loading off the UI thread
 * and pass results to refrshHandler as AddFlag messages. That handler merges the results into the
 * shared list field and calls RefrshListView. A refresh replaces both the list and the local
 * cache, while an add-more request appends the next page, using the last item's id as the cursor.
 * Entries posted through SendDynamicActivity come back in onActivityResult, are saved locally and
 * are placed at the top.
 */
package com.bratevex.dianshang.android.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.adapter.DynamicAdapter;
import com.bratevex.dianshang.android.command.BNDialog;
import com.bratevex.dianshang.android.command.BNDynamicListView;
import com.bratevex.dianshang.android.command.BNWaitDialog;
import com.bratevex.dianshang.android.command.BratevexActivity;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.service.dynamic.DynamicService;
import com.bratevex.dianshang.android.utils.HttpClientUtil;
import com.bratevex.dianshang.android.utils.UnGzip;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.dynamic.DynamicDAO;
import com.bratevex.dianshang.android.vo.dynamic.DynamicVO;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class DynamicActivity extends BratevexActivity {
	private BNDynamicListView listView;
	private LinkedList<DynamicVO> list;
	private Handler refrshHandler;
	private Handler mHandler = new Handler();
	/**
	 * Message code that refrshHandler acts on; AddMoreFlag travels in arg1 to mark an append
	 * rather than a replace.
	 */
	private int AddFlag = 8001;
	private int AddMoreFlag = 8002;
	private LinearLayout nullInfo;
	private int pageSize =15;
	/**
	 * Paging cursor: the id of the last item received, sent as message_id; an empty value asks the
	 * server for the first page.
	 */
	private	String localFristId = "";
	private Button editBtn;
	private BNDialog infoDia;
	private BNWaitDialog dia; 
	private String msg;
	private TextView back_find,title;
	private ImageView animview;
	AnimationDrawable splashAnim;
	private LoginUserInfo loginUser;
	
	private DynamicDAO dao;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic);
        
        loginUser = LoginUserInfo.getIntance();
        
        list = new LinkedList<DynamicVO>();
        // Created on the UI thread, so handleMessage runs there even when worker threads send to
        // it. It expects obj to be a LinkedList<DynamicVO> with at least one item; both senders
        // check size > 0 first.
        refrshHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AddFlag) {
					// arg1 defaults to 0, so any message not marked AddMoreFlag clears the list
					// and replaces it.
					if (msg.arg1 != AddMoreFlag) {
						list.clear();
					}
					LinkedList<DynamicVO> l = (LinkedList<DynamicVO>) msg.obj;
					// For example, after a refresh returns 15 items, the 15th item's id becomes
					// the cursor for the next add-more request.
					localFristId = l.get(l.size()-1).getId();
					for (int i = 0; i < l.size(); i++) {
						list.add(l.get(i));
					}
					RefrshListView();
				}
			}
		}; 
		initView();
	}
    /**
     * Must run on the UI thread, since it touches the adapter. Once a header or footer is added,
     * the list view wraps the adapter in a HeaderViewListAdapter, so the DynamicAdapter is
     * unwrapped before it is notified. The list or the empty-state layout is then shown, depending
     * on whether list has items.
     */
    public void RefrshListView(){
    	DynamicAdapter adapter;
		if(listView.getAdapter() instanceof HeaderViewListAdapter){
			HeaderViewListAdapter listAdapter =  (HeaderViewListAdapter) listView.getAdapter();
			  adapter = (DynamicAdapter) listAdapter.getWrappedAdapter();
		}else{
			 adapter = (DynamicAdapter) listView.getAdapter();
		}
    	if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(new DynamicAdapter(this,list));
		}
		if(list!=null && list.size()>0){
        	mHandler.post(new Runnable(){
				@Override
				public void run() {
					listView.setVisibility(View.VISIBLE);
					nullInfo.setVisibility(View.GONE);
				}});
        }else{
        	mHandler.post(new Runnable(){
				@Override
				public void run() {
					listView.setVisibility(View.GONE);
					nullInfo.setVisibility(View.VISIBLE);
				}});
        }
	}
    public void initView(){
    	dia = new BNWaitDialog();
    	dao = new DynamicDAO(this);
    	
    	editBtn = (Button) findViewById(R.id.dynamic_add_btn);
    	// The add button stays visible only when the org id is "1"; the title text and the back
    	// target use the same check.
    	if(!"1".equals(loginUser.getOrg_id())){
    		mHandler.post(new Runnable(){
				@Override
				public void run() {
					editBtn.setVisibility(View.GONE);
				}});
    	}
    	editBtn.setOnClickListener(this);
    	back_find = (TextView) findViewById(R.id.dynamic_back_find);
    	back_find.setOnClickListener(this);
    	title = (TextView)findViewById(R.id.dynamic_title);
    	mHandler.post(new Runnable(){
			@Override
			public void run() {
				if("1".equals(loginUser.getOrg_id())){
					title.setText("个人分享");
			    }else{
			        title.setText("动态");
			    }
			}});
    	
    	// The adapter below is bound to this LinkedList instance. The handler and onActivityResult
    	// change the same field, so notifyDataSetChanged shows their edits.
    	list = new LinkedList<DynamicVO>();
    	
    	listView = (BNDynamicListView)findViewById(R.id.dynamic_list_view);
    	listView.setAdapter(new DynamicAdapter(DynamicActivity.this,list));
    	listView.setonRefreshListener(new BNDynamicListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// A pull to refresh fetches the first page and replaces the list and the cache.
				new Thread(new GetDynamicAction(true)).start();
				
			}});
    	listView.setAddMoreListen(new BNDynamicListView.AddMoreListen(){

			@Override
			public void addMore() {
				// Reaching the end fetches the page after localFristId and appends it.
				new Thread(new GetDynamicAction(false)).start();
			}});
    	nullInfo = (LinearLayout)findViewById(R.id.dynamic_null_info);
    	
    	// Starts with the local cache. The server is queried here only if the cache is empty.
    	new Thread(new AddLocalDynamicAction()).start();
    }
	
	@Override
    public void onClick(View v) {
        if(v.getId() == R.id.dynamic_add_btn) {
	        Intent intent = new Intent();
	        intent.setClass(this, SendDynamicActivity.class);
	        // Request code 2 is the one onActivityResult checks to take back the new entry.
	        startActivityForResult(intent, 2);
	    } else if(v.getId() == R.id.dynamic_back_find) {
	    	Intent intent = new Intent();
	    	intent.putExtra("target", "FIND");
	    	if("1".equals(loginUser.getOrg_id())){
	    		intent.setClass(this, PlatformMainActivity.class);
	    	}else{
	    		intent.setClass(this, FindActivity.class);
	    	}
	    	startActivity(intent);
	    	// The back button opens a screen chosen by org id with target "FIND", then finishes
	    	// this activity.
	    	finish();
	    }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 2) {
	        if(data != null) {
	        	DynamicVO VO = new DynamicVO();
	            if(data.hasExtra("REAL_NAME")) {
	                VO.setRealName(data.getStringExtra("REAL_NAME"));
	            }
	            if(data.hasExtra("CONTENT")) {
	                VO.setContent(data.getStringExtra("CONTENT"));
	            }
	            if(data.hasExtra("PIC_URL")) {
	                VO.setPic_url(data.getStringExtra("PIC_URL"));
	            }
	            if(data.hasExtra("PHOTO")) {
	                VO.setPhoto(data.getStringExtra("PHOTO"));
	            }
	            if(data.hasExtra("ADD_TIME")) {
	                VO.setAddtime(data.getStringExtra("ADD_TIME"));
	            }
	            if(data.hasExtra("ID")) {
	                VO.setId(data.getStringExtra("ID"));
	            }
	            VO.setUser_id(loginUser.getUser_id());
	            VO.setIS_SEND_SHOW(true);
	            dao.saveDynamic(VO);
	            list.addFirst(VO);
	            mHandler.post(new Runnable(){
					@Override
					public void run() {
						RefrshListView();
					}});
	        }
	    }
    }
    @Override
    protected void onDestroy() {
    	// Errors from closing the dialog are ignored so that super.onDestroy still runs.
    	try{
    		dia.closeDialog();
    	}catch(Exception e){
    	}
    	super.onDestroy();
    }
    
    class AddLocalDynamicAction implements Runnable{
		@Override
		public void run() {
			// Loads cached entries for the current org. A non-empty result goes through
			// refrshHandler as a replace; an empty one shows the empty state and fetches from the
			// server.
			LinkedList<DynamicVO> l = dao.getAllDynamic(loginUser.getOrg_id());
			if(l!=null && l.size()>0){
				Message msg = new Message();
				msg.what = AddFlag;
				msg.obj = l;
				refrshHandler.sendMessage(msg);
			}else{
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						RefrshListView();
					}});
				new Thread(new GetDynamicAction(true)).start();
			}
		}
    	
    }
    
    class GetDynamicAction implements Runnable{
		/**
		 * true means refresh (reset cursor, replace list and cache); false means load the next
		 * page and append.
		 */
		private boolean isgetNew = true;
		
		public GetDynamicAction(boolean isgetNew){
			this.isgetNew = isgetNew;
		}
		@Override
		public void run() {
			// Runs on a worker thread, so every UI step, such as this wait dialog, is posted to
			// mHandler.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					dia.show(DynamicActivity.this, true, false);
				}});
			try {
				// msg is an activity field. It is cleared at the start and shown as a toast in
				// finally if a branch below set it.
				msg = "";
				if(isgetNew){
					localFristId = "";
				}
				HttpClient httpClient = HttpClientUtil
						.getSafeHttpClient(DynamicActivity.this);
				String url = APPConstants.SERVER_PROTOCOL+APPConstants.SERVER_IP +":"
						+APPConstants.SERVER_PORT + APPConstants.SERVER_NAME
						+ APPUrl.getDynamicUrl;
				HttpPost request = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("org_id",loginUser.getOrg_id()));
				nvps.add(new BasicNameValuePair("pageSize",pageSize+""));
				nvps.add(new BasicNameValuePair("message_id",localFristId));
				request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				request.addHeader("Accept-Encoding", "gzip, deflate");
				HttpResponse response = httpClient.execute(request);
				// Any status other than 200 leads only to the retry toast; the list is left
				// unchanged.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String rpstr = UnGzip.getInpustreamAsString(response
							.getEntity().getContent());
					
					Map<String, Object> resMap = new DynamicService().getAllDynamic(rpstr);
					String returnCode = (String)resMap.get("code");
					// Only a "0000" code reads the items. Any other code shows the server's
					// message, or a fallback text when that is empty.
					if("0000".equals(returnCode)){
						if (resMap.containsKey("allDynamic")) {
							LinkedList<DynamicVO> l = (LinkedList<DynamicVO>)resMap.get("allDynamic");
							if (l != null && l.size() > 0) {
								Message msg = new Message();
								msg.what = AddFlag;
								msg.obj = l;
								if(!isgetNew){
									msg.arg1 = AddMoreFlag;
								}								
								refrshHandler.sendMessage(msg);
								
								// On refresh, the cache is replaced with this page so the next
								// start shows it. The message is already queued, so the UI update
								// does not wait for the database writes.
								if(isgetNew){
									dao.delete();
									for (int i = 0; i < l.size(); i++) {
										dao.saveDynamic(l.get(i));							
									}
								}
							}
						}
					}else{
						if(resMap.get("message")!=null && !"".equals(resMap.get("message"))){
							msg = (String)resMap.get("message");
						}else{
							msg = "请求超时";
						}
					}
				}else{
					msg = "请求超时，请稍后重试";
				}

			} catch (SocketException e) {
				msg = "请求超时，请稍后重试";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				msg = "通信协议错误";
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				msg = "服务器连接超时";
				e.printStackTrace();
			} catch (BusinessRuntimeException e) {
				msg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				msg = "服务器繁忙，请稍后重试";
				e.printStackTrace();
			} finally {
				// Runs on every outcome: it closes the dialog, ends the pull-to-refresh header
				// only for refreshes, and shows any message.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						dia.closeDialog();
					}});
				if(isgetNew){
    				mHandler.post(new Runnable(){
    					@Override
    					public void run() {
    						listView.onRefreshComplete();
    					}});
				}
				if(msg!=null && !"".equals(msg)){
    				mHandler.post(new Runnable(){
    					@Override
    					public void run() {
    						Toast.makeText(DynamicActivity.this, msg, Toast.LENGTH_SHORT).show();
    					}});
				}
			}
		}
    }

}
