/*
 * Shows the logged-in user's system notices (sender group "SYSTEM") in a pull-to-refresh list
 * backed by a local message store. On each resume it either fetches unread notices from the server
 * first (GetUnReadMsgAction, when IS_LOAD is "1") or goes straight to loadIMMessage. loadIMMessage
 * reads page 1 of stored notices on a worker thread and passes them to mRefrshHandler on the main
 * thread, which refills the shared list and refreshes the adapter. Clearing deletes the stored
 * notices and their unread record, and both the return button and the back key open a main screen
 * chosen by the user's org id.
 */
package com.bratevex.dianshang.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.adapter.MessageNoticeAdapter;
import com.bratevex.dianshang.android.command.BNListView;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.command.BratevexActivity;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.service.immessage.IMMessageAnalysis;
import com.bratevex.dianshang.android.utils.HttpClientUtil;
import com.bratevex.dianshang.android.utils.UnGzip;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;
import com.bratevex.dianshang.android.vo.immessage.MessageBean;
import com.bratevex.dianshang.android.vo.unread.UnReadDao;
import com.bratevex.dianshang.android.vo.user.UserDAO;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息通知界面
 */
public class MessageNoticeActivity extends BratevexActivity {
	
	private TextView return_btn;// 返回按钮
	private TextView title; // 标题
	
	private TextView clear_btn;// 清空按钮
	private BNListView listView;// 消息通知列表
	
	/**
	 * Created in onCreate on the main thread, so worker threads use it to hand loaded message
	 * lists to the UI.
	 */
	private Handler mRefrshHandler;// 消息列表更新主线程
	private Handler mHandler = new Handler();
	/**
	 * Used as Message.what for list updates; the handler ignores messages with any other what
	 * value.
	 */
	private int refrshFlag = 2014;// 标识更新元素
	
	private String REFRUSH_TITLE = "正在获取系统消息...";// 更新时候的标题
	private String show_title = "系统消息";// 当前界面的title
	private int PAGE_NO = 1;// 页码

	private LoginUserInfo loginUserInfo;// 当前登陆用户
	
	private LinkedList<IMMessageVo> list; //消息数据源
	
	private MessageBean messageBean;// 消息的数据库javabean
	/**
	 * Starts at "1", so the first resume fetches from the server; GetUnReadMsgAction sets it to
	 * "0", so later resumes read only the local store.
	 */
	private String IS_LOAD = "1";// 是否去后台获取未读消息，1为是,0为否
	
	/**
	 * Written on the worker thread and read later by the posted Toast runnable, so the toast shows
	 * the value the field holds when that runnable runs.
	 */
	String msg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_notice);
		Intent getIntent = getIntent();
		// An IS_LOAD extra from the starting intent overrides the default, for example "0" to skip
		// the server fetch.
		if (getIntent.hasExtra("IS_LOAD")) {
			IS_LOAD = getIntent.getStringExtra("IS_LOAD");
		}
		
		//初始化视图控件
		init();
		
		// 定义一个用于更新Activity的主线程
		mRefrshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == refrshFlag) {
					@SuppressWarnings("unchecked")
					LinkedList<IMMessageVo> l = (LinkedList<IMMessageVo>) msg.obj;
					// Replaces the list only when the new batch is larger than what is shown: if 3
					// notices are shown and 3 are loaded, nothing changes and onRefreshComplete is
					// not called here. An empty list, for example right after clearing, accepts
					// any non-empty batch.
					if (l != null && l.size() > 0 && l.size() > list.size()) {
						// The batch is copied in reverse order, so a loaded [a, b, c] is shown as
						// [c, b, a].
						list.clear();
						// 按倒序放入数据源
						for (int i = l.size() - 1; i >= 0; i--) {
							list.add(l.get(i));
						}
						refrshMsgListView();
					
						// 重置管理状态
						int refrshFlg = msg.arg1;
						// arg1 is 0 for loads that are not pull-to-refresh; only those also move
						// the selection to position 1 after the refresh completes.
						if (refrshFlg == 0) {
							listView.onRefreshComplete();
							// 刷新完成后将列表往下移动一项
							listView.setSelection(1);
						} else {
							listView.onRefreshComplete();
						}
					}
				}
			}
		};
	}

	/**
	 * 初始化视图控件
	 */
	public void init(){
		// Must run before any loader thread or handler message, because list and messageBean are
		// used by both.
		loginUserInfo = LoginUserInfo.getIntance();
		list = new LinkedList<IMMessageVo>();
		messageBean = new MessageBean(this);
		
		return_btn = (TextView) findViewById(R.id.message_notice_return);
		return_btn.setOnClickListener(this);
		title =(TextView) findViewById(R.id.message_notice_title);
		clear_btn = (TextView)findViewById(R.id.message_notice_clear);
		clear_btn.setOnClickListener(this);
		listView = (BNListView) findViewById(R.id.message_notice_list);
	
	}
	
	public void refrshMsgListView() {
		// 刷新这个消息ListView
		MessageNoticeAdapter adapter = null;
		// A ListView that has header views wraps its adapter in a HeaderViewListAdapter, so the
		// MessageNoticeAdapter has to be unwrapped first.
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) listView
					.getAdapter();
			adapter = (MessageNoticeAdapter) listAdapter
					.getWrappedAdapter();
		} else {
			adapter = (MessageNoticeAdapter) listView.getAdapter();
		}
		// The adapter is created once and bound to the same list object, so later calls only need
		// notifyDataSetChanged after the list has been changed on the main thread.
		if (null != adapter) {
			// 已经创建了adapter
			adapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(new MessageNoticeAdapter(list, this));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.message_notice_return) {//返回
			Intent intent = new Intent();
			intent.putExtra("IS_LOGIN", true);
			intent.putExtra("target", "MESSAGE");
			// Org id "1" goes to PlatformMainActivity and any other value to WQMainActivity; the
			// IS_LOGIN and target extras go to either one.
			if ("1".equals(loginUserInfo.getOrg_id())) {
				// 跳转到集团版首页
				intent.setClass(MessageNoticeActivity.this, PlatformMainActivity.class);
			} else {
				intent.setClass(MessageNoticeActivity.this, WQMainActivity.class);
			}
			startActivity(intent);
			finish();
		} else if(v.getId() == R.id.message_notice_clear){// 清空
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("提示").setMessage("确认删除全部系统通知？").setNegativeButton("取消", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
							
						}).setPositiveButton("确定", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming deletes the stored SYSTEM notices for this org and
								// the unread record for this user and org, then empties the
								// in-memory list.
								messageBean.clearByGroup("SYSTEM", loginUserInfo.getOrg_id());
								new UnReadDao(MessageNoticeActivity.this).del("SYSTEM", loginUserInfo.getUser_id(), loginUserInfo.getOrg_id());
								list.clear();
								// The refresh is posted rather than called directly, so it runs on
								// the main thread after this dialog callback has returned.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										refrshMsgListView();
									}
								});
								dialog.dismiss();
							}
							
						}).create().show();
		}
	}
	
	/**
	 * Reads one page of stored SYSTEM notices. isRefrsh becomes arg1 (1 for a pull refresh, 0
	 * otherwise), which the handler uses to decide whether to reposition the list.
	 */
	class loadIMMessage implements Runnable {
		private int pageNo;
		private boolean isRefrsh = false;

		public loadIMMessage(int pageNo, boolean isRefrsh) {
			this.pageNo = pageNo;
			this.isRefrsh = isRefrsh;
		}

		@Override
		public void run() {
			LinkedList<IMMessageVo> l = messageBean.getLocalMsg("SYSTEM",
					pageNo, null, null, null);
			if (l != null && l.size() > 0) {
				Message msg = new Message();
				msg.what = refrshFlag;
				msg.obj = l;
				if (isRefrsh) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
				}
				mRefrshHandler.sendMessage(msg);
			} else {
				// 没有本地消息时取消下拉刷新
				if (isRefrsh) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}
			}
		}
	}

	/**
	 * 获取未读消息并保存在数据库中
	 */
	class GetUnReadMsgAction implements Runnable {

		@Override
		public void run() {
			// The title shows the loading text while the request runs, and the finally block
			// restores show_title.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					title.setText(REFRUSH_TITLE);
				}
			});
			try {
				String url = APPConstants.SERVER_PROTOCOL
						+ APPConstants.SERVER_IP + ":"
						+ APPConstants.SERVER_PORT + APPConstants.SERVER_NAME
						+ APPUrl.getUnReadMsgUrlByGroup;
				HttpClient httpClient = HttpClientUtil
						.getSafeHttpClient(MessageNoticeActivity.this);
				HttpPost request = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("user_id", loginUserInfo
						.getUser_id()));
				nvps.add(new BasicNameValuePair("group_id", loginUserInfo
						.getUser_id()));
				nvps.add(new BasicNameValuePair("sender_id", "SYSTEM"));
				request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				// The client asks for a compressed body, and UnGzip.getInpustreamAsString reads
				// the content into a string.
				request.addHeader("Accept-Encoding", "gzip, deflate");
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String rpStr = UnGzip.getInpustreamAsString(response
							.getEntity().getContent());

					BNLog.e("获取未读消息的返回结果", rpStr);
					if (rpStr != null && !"".equals(rpStr)) {
						HashMap<String, Object> resMap = new IMMessageAnalysis(
								new UserDAO(MessageNoticeActivity.this), "SYSTEM", MessageNoticeActivity.this)
								.getMsg(rpStr);
						String resCode = "";
						if (resMap.containsKey("code"))
							resCode = (String) resMap.get("code");
						// Only code "0000" counts as success; otherwise the server's message, or a
						// default text, becomes the toast.
						if ("0000".equals(resCode)) {
							// 将消息存入到数据库中
							if (resMap.containsKey("allIMMsg")) {
								@SuppressWarnings("unchecked")
								LinkedList<IMMessageVo> l = (LinkedList<IMMessageVo>) resMap
										.get("allIMMsg");
								if (l != null && l.size() > 0) {
									// A batch of 99 or more first wipes the stored SYSTEM notices
									// for this org: 120 unread replaces the store with those 120,
									// while 10 unread are added to what is stored.
									if (l.size() >= 99) {
										// 清空数据库中的系统通知
										messageBean.clearByGroup("SYSTEM", loginUserInfo.getOrg_id());
									}
									for (int i = 0; i < l.size(); i++) {
										BNLog.e("收取到的服务器上的未读消息", l.get(i)
												.getContent());
										// Each fetched notice is saved already marked read ("1").
										l.get(i).setIsread("1");
										messageBean.saveMsg(l.get(i));
									}
									
								}
							}
						} else {
							if (resMap.get("message") != null
									&& !"".equals(resMap.get("message")))
								msg = (String) resMap.get("message");
							else
								msg = "获取未读消息失败";
						}
					}
				} else {
					msg = "获取未读消息失败";
				}
			} catch (SocketException e) {
				msg = "服务器繁忙，请稍后重试";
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

				// Runs on success and on failure alike: it restores the title, shows any message,
				// sets IS_LOAD to "0" and starts the local load, so stored notices appear even
				// when the fetch fails.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						title.setText(show_title);
					}
				});
				if (msg != null && !"".equals(msg)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MessageNoticeActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
				IS_LOAD = "0";
				// 继续加载本地消息
				new Thread(new loadIMMessage(1, false)).start();
			}

		}
	
	}
	
	/**
	 * Runs on every return to this screen, so the list is reloaded each time; only the first
	 * resume (or one started with IS_LOAD "1") contacts the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BNLog.e("重新初始化界面", "重新初始化界面");
		//获取服务器上的未读消息
		if ("1".equals(IS_LOAD)) 
			new Thread(new GetUnReadMsgAction()).start();
		else 
			new Thread(new loadIMMessage(1, false)).start();
	}
	
	@Override  
    public void onBackPressed() {  
        Intent intent = new Intent();
		intent.putExtra("IS_LOGIN", true);
		intent.putExtra("target", "MESSAGE");
		// Login info is fetched again if init has not set it, so the org-id check below can use
		// it.
		if (null == loginUserInfo){
			loginUserInfo = LoginUserInfo.getIntance();
		}
		
		if ("1".equals(loginUserInfo.getOrg_id())) {
			// 跳转到集团版首页
			intent.setClass(MessageNoticeActivity.this, PlatformMainActivity.class);
		} else {
			intent.setClass(MessageNoticeActivity.this, WQMainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
