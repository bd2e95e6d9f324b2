/*
 * Drives a login screen: it checks that both fields are filled, then posts the user name, an MD5
 * hash of the password and the device ID to the login URL on a worker thread. A "0000" reply code
 * counts as success. On success it replaces the stored login row and the saved preferences, copies
 * the reply into the LoginUserInfo singleton and writes the user row. It then makes sure local
 * group data exists, fetching it first if it is missing, starts the message service and opens
 * PlatformMainActivity. The worker and the UI thread share the msg field and the database handle,
 * and every UI change is posted through mHandler.
 */
package com.bratevex.dianshang.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.bnservice.IMMsgServiceUtil;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.command.BNWaitDialog;
import com.bratevex.dianshang.android.command.BratevexActivity;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.service.group.GroupListService;
import com.bratevex.dianshang.android.service.user.UserService;
import com.bratevex.dianshang.android.utils.HttpClientUtil;
import com.bratevex.dianshang.android.utils.PasswordMD5;
import com.bratevex.dianshang.android.utils.UnGzip;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.group.Group;
import com.bratevex.dianshang.android.vo.group.GroupDAO;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles clicks through the onClick override and, as the focus listener, swaps the input
 * backgrounds.
 */
public class LoginActivity extends BratevexActivity implements
		View.OnFocusChangeListener {
	private EditText UserName;
	private EditText UserPwd;
	private Button loginBtn;
	private CheckBox IS_RMB_USER;
	private TextView LOST_PWD;
	/**
	 * Created on the UI thread, so each Runnable posted to it from a worker runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Error text set by LoginAction; an empty value means no toast, so it is reset at the start of
	 * each attempt.
	 */
	private String msg;
	private BNWaitDialog wd;// 登陆等待对话框
	private InputMethodManager im;
	/**
	 * Reopened from helper before each write, because every write block closes it afterwards.
	 */
	private SQLiteDatabase db;
	private DBHelper helper;
	private String loginUser;
	private TextView goinReg;
	/**
	 * Read from TelephonyManager in initView and sent as the device_id form field.
	 */
	private String DEVICE_ID = "";//设备ID
	// 登陆用户信息单例
	LoginUserInfo loginInfo = LoginUserInfo.getIntance();
	private GroupDAO groupDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The input manager must be fetched before initView, because the focus listener it
		// registers calls showSoftInput on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}

	public void initView() {
		helper = DBHelper.getInstance(this);
		db = helper.getWritableDatabase(); 
		wd = new BNWaitDialog();
		groupDao = new GroupDAO(this);
		SharedPreferences sh = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE);
		// Prefills the user name saved when "remember user" was checked on an earlier successful
		// login; an empty string if none was saved.
		loginUser = sh.getString("USER", "");

		UserName = (EditText) findViewById(R.id.login_user_name);
		UserName.setText(loginUser);
		UserName.setOnFocusChangeListener(this);

		UserPwd = (EditText) findViewById(R.id.login_user_pwd);
		UserPwd.setOnClickListener(this);
		UserPwd.setOnFocusChangeListener(this);

		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);

		IS_RMB_USER = (CheckBox) findViewById(R.id.is_remeber_user);
		LOST_PWD = (TextView) findViewById(R.id.login_lost_pwd);
		LOST_PWD.setOnClickListener(this);
		
		//去注册按钮
		goinReg = (TextView)findViewById(R.id.login_goin_reg);
		// Opens registration and finishes this screen, so Back from registration does not return
		// here.
		goinReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});
		//获得设备ID
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// Stored as returned; it is passed on as the device_id value without any check.
		DEVICE_ID = tm.getDeviceId();
	}

	/**
	 * The login button starts validation and submission; the lost-password link opens
	 * FindPwdActivity without finishing this screen.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			submitDate();
		} else if (v.getId() == R.id.login_lost_pwd) {
			Intent intent = new Intent();
			intent.setClass(this, FindPwdActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Returns true only when both fields are non-empty. The password is checked only after the
	 * user name passes, so at most one prompt toast is shown per call.
	 */
	public boolean CheakDate() {
		boolean isCheak = false;
		String userName = UserName.getText().toString();
		if (userName != null && !"".equals(userName)) {
			String userPwd = UserPwd.getText().toString();
			if (userPwd != null && !"".equals(userPwd)) {
				isCheak = true;
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "请输入密码",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LoginActivity.this, "请输入用户名",
							Toast.LENGTH_LONG).show();
				}
			});
		}
		return isCheak;
	}

	/**
	 * 提交登陆信息
	 */
	public void submitDate() {
		boolean is_go_on = CheakDate();
		if (is_go_on) {
			if (APPConstants.isNetWork(this)) {// 当前网络状态良好
				// The network call runs on its own thread; the result comes back to the UI only
				// through mHandler posts.
				new Thread(new LoginAction()).start();
			} else {
				Toast.makeText(this, "没有可用的网络连接，请检查网络设置",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 登陆内部类
	 */
	class LoginAction implements Runnable {

		/**
		 * Runs on the worker thread. Every path ends in the finally block, which closes the wait
		 * dialog and toasts msg if it was set.
		 */
		@Override
		public void run() {
			// Clears the message left by the previous attempt, so a success shows no toast.
			msg = "";
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					wd.show(LoginActivity.this, "登录中...", false, false);
				}
			});
			long starttime = System.currentTimeMillis();
			try {
				// 生成请求
				String userName = UserName.getText().toString();
				// Only this hash is sent and stored; the plain password is not kept.
				String pwd = PasswordMD5.getMD5(UserPwd.getText().toString());
				HttpClient httpClient = HttpClientUtil
						.getSafeHttpClient(LoginActivity.this);
				// Joins protocol, host, ":", port, context name and login path in that order, so
				// SERVER_PROTOCOL must carry its own "://" separator.
				StringBuilder url = new StringBuilder(APPConstants.SERVER_PROTOCOL).append(
						APPConstants.SERVER_IP).append(":").append(
						APPConstants.SERVER_PORT).append(
						APPConstants.SERVER_NAME).append(APPUrl.loginUrl);
				List<BasicNameValuePair> npv = new LinkedList<BasicNameValuePair>();
				npv.add(new BasicNameValuePair("username", userName));
				npv.add(new BasicNameValuePair("password", pwd));
				npv.add(new BasicNameValuePair("device_id", DEVICE_ID));

				// 日志中不输出密码
				String urlStr = url.toString();
				BNLog.e("登陆的URL", urlStr);
				HttpPost request = new HttpPost(url.toString());
				request.setEntity(new UrlEncodedFormEntity(npv, "UTF-8"));
				// Asks for compressed replies; UnGzip reads the body stream later.
				request.addHeader("Accept-Encoding", "gzip, deflate");
				// 执行请求
				HttpResponse response = httpClient.execute(request);
				// 判断响应是否成功
				int code = response.getStatusLine().getStatusCode();
				BNLog.e("登录请求返回的网络代码", code + "");
				// Any HTTP status other than 200 becomes the generic failure message without
				// reading the body.
				if (code == HttpStatus.SC_OK) {
					// 获得响应信息
					String rpstr = UnGzip.getInpustreamAsString(response.getEntity()
							.getContent());
					BNLog.e("登陆返回结果", rpstr);
					// 解析响应内容
					UserService service = new UserService();
					Map<String, Object> resMap = service
							.getLoginUserInfo(rpstr);
					String returnCode = (String) resMap.get("code");
					// Only the "0000" business code counts as success; for any other code the
					// server's message is shown, or a default when the message is missing or
					// empty.
					if ("0000".equals(returnCode)) {// 登陆成功
						// 清空本地SharedPreferences中的登陆信息
						SharedPreferences sh = getSharedPreferences(
								"LOGIN_INFO", MODE_PRIVATE);
						// Clears both USER and PWD, so an unticked "remember" box leaves nothing
						// saved.
						sh.edit().clear().commit();
						// 记录用户登陆
						
						synchronized (helper) {
							// Locking on the shared helper keeps this block from running alongside
							// saveLoginInfo on the same handle; the handle is reopened because an
							// earlier block closed it.
							if (!db.isOpen()) {
								db = helper.getWritableDatabase(); 
							}
							String sql = "INSERT INTO loginuser(username,password) VALUES (?,?)";
							// Deleting all rows first leaves the table with exactly one login
							// entry.
							db.delete("loginuser", null, null);
							db.execSQL(sql, new Object[] { userName, pwd });
							if (db != null && db.isOpen()) {
								db.close();
							}
						}
						
						// 是否记住登陆用户
						if (IS_RMB_USER.isChecked()) {
							// Saves the hashed password under PWD, not the typed one.
							sh.edit().putString("USER", userName).commit();
							sh.edit().putString("PWD", pwd).commit();
						}
						//设置用户登陆信息
						resMap.put("password", pwd);
						// Runs on this worker thread, so the activity switch and the group check
						// happen before the finally block posts the dialog close.
						setLoginUserInfo(resMap);
					} else {// 登陆失败
						if (resMap.get("message") == null
								|| "".equals(resMap.get("message"))) {
							msg = "登录失败";
						} else {
							msg = (String) resMap.get("message");
						}
					}
				} else {// 登陆失败
					msg = "登录失败";
				}
			} catch (SocketException e) {
				// Each catch sets the message the finally block shows and logs the elapsed time
				// since starttime.
				msg = "请求超时，请稍后重试";
				e.printStackTrace();
				long endtime = System.currentTimeMillis();
				Log.e("请求时间", (endtime - starttime) + "");
			} catch (ClientProtocolException e) {
				msg = "通信协议错误";
				e.printStackTrace();
				long endtime = System.currentTimeMillis();
				Log.e("请求时间", (endtime - starttime) + "");
			} catch (SocketTimeoutException e) {
				msg = "服务器连接超时";
				e.printStackTrace();
				long endtime = System.currentTimeMillis();
				Log.e("请求时间", (endtime - starttime) + "");
			} catch (BusinessRuntimeException e) {
				msg = e.getMessage();
				e.printStackTrace();
				long endtime = System.currentTimeMillis();
				Log.e("请求时间", (endtime - starttime) + "");
			} catch (Exception e) {
				// msg is still empty here, since it was reset at the start; it is replaced on the
				// next line.
				Log.e("登录异常", msg, e);
				msg = "请求超时，请稍后重试";
				long endtime = System.currentTimeMillis();
				Log.e("请求时间", (endtime - starttime) + "");
				e.printStackTrace();
			} finally {
				// 关闭等待对话框
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						wd.closeDialog();
					}
				});

				// 提示用户
				if (msg != null && !"".equals(msg)) {
					// msg is read when the Runnable runs on the UI thread, not when it is posted.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

	/**
	 * 将用户信息设置到单例中
	 * 
	 * @param map
	 */
	public void setLoginUserInfo(Map<String, Object> map) {
		// Copies only the keys present in the map, so fields the server leaves out keep whatever
		// value the singleton already had.
		loginInfo.setLogin(true);
		// 获取wifi信息
		List<Map<String, String>> temp = APPConstants.getWifiName(this);
		// With more than one wifi entry, each later entry overwrites the earlier one, so the last
		// ssid and mac win.
		if (temp != null && temp.size() > 0) {
			for (Map<String, String> temp_wifi : temp) {
				if (temp_wifi.containsKey("ssid")) {
					loginInfo.setWifi_name(temp_wifi.get("ssid"));
				}
				if (temp_wifi.containsKey("mac")) {
					loginInfo.setWifi_mac(temp_wifi.get("mac"));
				}
			}
		}
		if (map.containsKey("user_id")) {
			loginInfo.setUser_id((String) map.get("user_id"));
		}
		if (map.containsKey("nick")) {
			loginInfo.setNick((String) map.get("nick"));
		}
		if (map.containsKey("password")) {
			loginInfo.setPassword((String) map.get("password"));
		}
		if (map.containsKey("user_code")) {
			loginInfo.setUser_code((String)map.get("user_code"));
		}
		if (map.containsKey("mail")) {
			loginInfo.setMail((String) map.get("mail"));
		}
		if (map.containsKey("mobile")) {
			loginInfo.setMobile((String) map.get("mobile"));
		}
		if (map.containsKey("kouhao")) {
			loginInfo.setKouhao((String) map.get("kouhao"));
		}
		if (map.containsKey("sex")) {
			loginInfo.setSex((String) map.get("sex"));
		}
		if (map.containsKey("photo")) {
			loginInfo.setPhoto((String) map.get("photo"));
		}
		if (map.containsKey("realname")) {
			loginInfo.setRealname((String) map.get("realname"));
		}
		if (map.containsKey("external_id")) {
			loginInfo.setExternal_id((String) map.get("external_id"));
		}
		// 设置用户所属的组织ID(不一定是默认组织)
		if (map.containsKey("org_id")) {
			// The same org_id is set as both the default and the current organization.
			loginInfo.setDefault_org_id((String) map.get("org_id"));
			loginInfo.setOrg_id((String) map.get("org_id"));
		}
		if (map.containsKey("org_name")) {
			loginInfo.setOrg_name((String) map.get("org_name"));
		}
		
		if(map.containsKey("version")){
			// The version entry is expected to be a HashMap from the parser; any other type fails
			// this cast.
			loginInfo.setAllVersion((HashMap<String,String>)map.get("version"));
		}
		
		if (map.containsKey("org_pt_id")) {
			loginInfo.setOrg_pt_id((String) map.get("org_pt_id"));
		}
		if (map.containsKey("org_pt_name")) {
			loginInfo.setOrg_pt_name((String) map.get("org_pt_name"));
		}
		if (map.containsKey("org_pt_pic_url")) {
			loginInfo.setOrg_pt_pic_url((String) map.get("org_pt_pic_url"));
		}
		if (map.containsKey("org_site_url")) {
			loginInfo.setOrg_site_url((String) map.get("org_site_url"));
		}
		if (map.containsKey("user_type")) {
			loginInfo.setUser_type((String) map.get("user_type"));
		}
		// isM is true when the org id is non-empty.
		boolean isM = false;
		if(loginInfo.getOrg_id() != null && !"".equals(loginInfo.getOrg_id())){
			isM = true;
		}
		//将登录用户信息存入数据库
		saveLoginInfo(loginInfo);
		//首先读取本地群和圈子信息
		String allGroupsIds = groupDao.getAllIds(loginInfo.getUser_id(), loginInfo.getOrg_id(), "1,2,3,5,6");
		String allQuanziIds = groupDao.getAllIds(loginInfo.getUser_id(), loginInfo.getOrg_id(), "4");
		// The service starts at once only when both lists are non-empty: group types 1, 2, 3, 5, 6
		// and type 4. If either list is empty, uploadGroups fetches the groups and starts the
		// service itself.
		if(allGroupsIds != null && !"".equals(allGroupsIds) && allQuanziIds != null && !"".equals(allQuanziIds)){
			//启动后台服务
			if(!APPConstants.isServiceRunning(this, "com.bratevex.dianshang.android.bnservice.IMMessageGetService")){
				// startService creates the service when it is not yet running; if it already runs,
				// IMMsgServiceUtil.startService is called instead.
				Intent intent = new Intent(this,IMMessageGetService.class);
				startService(intent);
			}else{
				IMMsgServiceUtil service = new IMMsgServiceUtil(this);
				service.startService();
			}
		}else{
			new Thread(new uploadGroups()).start();
		}
		
		// Both branches open PlatformMainActivity with target PLATFORM and IS_LOGIN true and
		// finish this screen; they differ only in the log line.
		if(!isM){
			BNLog.e("跳转信息", "跳转信息***********************");
			Intent intent = new Intent();
			intent.putExtra("target", "PLATFORM");
			intent.setClass(this, PlatformMainActivity.class);
			intent.putExtra("IS_LOGIN", true);
			startActivity(intent);
			LoginActivity.this.finish();
		}else{
			BNLog.e("跳转信息", "跳转信息===================================");
			Intent intent = new Intent();
			intent.putExtra("target", "PLATFORM");
			intent.setClass(this, PlatformMainActivity.class);
			intent.putExtra("IS_LOGIN", true);
			startActivity(intent);
			LoginActivity.this.finish();
		}
	}
	
	/**
	 * 将好友圈子和群信息写入本地数据库
	 * @param gl
	 */
	private void saveLocal(LinkedList<Group> gl){
		// An empty or null list returns before the delete, so existing local groups are kept when
		// the server sends none.
		if(gl == null || gl.isEmpty()){
			return;
		}
		//删除数据库中的群信息
		groupDao.delGroup();
		// Each group is saved with status "1" and the current org and user ids.
		for(Group group : gl){
			// The last column is "4" for type-4 groups and "3" for all others; for example, type
			// "2" gets "3".
			String yxj = "3";
			if("4".equals(group.getType())){
				yxj = "4";
			}
			groupDao.addOne(group.getId(), group.getName(),
					group.getPhoto(), "1", loginInfo.getOrg_id(), yxj, 
					loginInfo.getUser_id(), group.getType());
		}
	}
	
	/**
	 * 从服务器获取群信息写入本地，然后启动后台服务
	 */
	class uploadGroups implements Runnable{
		/**
		 * Runs on its own thread. The finally block starts or restarts the message service even
		 * when the request or parsing fails, so the service runs with or without fresh groups.
		 */
		@Override
		public void run() {
			try {
				// The URL asks for all six group types at once, and groups and type 4 are stored
				// together by saveLocal.
				HttpClient httpClient = HttpClientUtil
						.getSafeHttpClient(LoginActivity.this);
				// 生成网络请求URL
				StringBuilder url = new StringBuilder(
						APPConstants.SERVER_PROTOCOL).append(
						APPConstants.SERVER_IP).append(":").append(
						APPConstants.SERVER_PORT).append(
						APPConstants.SERVER_NAME).append(APPUrl.myGroupList)
						.append("?user_id=").append(loginInfo.getUser_id())
						.append("&org_id=").append(loginInfo.getOrg_id())
						.append("&type=1,2,3,4,5,6");
				// 生成请求
				HttpPost request = new HttpPost(url.toString());
				// The query values go in the URL and the POST has no body.
				request.addHeader("Accept-Encoding", "gzip, deflate");
				// 执行请求
				HttpResponse response = httpClient.execute(request);
				// 判断响应是否成功
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					// 获得响应信息
					String rpstr = UnGzip.getInpustreamAsString(response.getEntity()
							.getContent());
					// 处理返回信息
					GroupListService service = new GroupListService();
					HashMap<String, Object> map = service.myGroupList(rpstr);
					// A missing code stays "", so it fails the "0000" check and nothing is
					// written.
					String resCode = "";
					if (map.containsKey("code")) {
						resCode = (String) map.get("code");
					}
					// 验证业务代码是否正确
					if ("0000".equals(resCode)
							&& map.containsKey("allGroups")) {
						// 返回群
						LinkedList<Group> gl = (LinkedList<Group>) map
								.get("allGroups");
						// The list from the "allGroups" key is saved only if it is non-empty.
						if(gl != null && gl.size() > 0){
							//将群信息写入数据库
							saveLocal(gl);
						}
					}
				}
			}catch (SocketException e) {
				e.printStackTrace();
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch (SocketTimeoutException e) {
				e.printStackTrace();
			}catch (BusinessRuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				//启动后台服务
				if(!APPConstants.isServiceRunning(LoginActivity.this, "com.bratevex.dianshang.android.bnservice.IMMessageGetService")){
					// If the service was not running it is started fresh; if it was running,
					// reStartService is called, unlike the startService call in setLoginUserInfo.
					Intent intent = new Intent(LoginActivity.this,IMMessageGetService.class);
					LoginActivity.this.startService(intent);
				}else{
					IMMsgServiceUtil service = new IMMsgServiceUtil(LoginActivity.this);
					service.reStartService();
				}
			}
		}
		
	}

	/**
	 * 输入框焦点发生改变时候的回调方法
	 */
	@Override
	public void onFocusChange(View view, boolean onFocus) {
		// Asks for the soft keyboard on every focus change, including when a field loses focus.
		this.im.showSoftInput(view, 0);
		// A focused field gets the "_org" background, and a field that loses focus gets back its
		// plain one.
		if (view.getId() == R.id.login_user_name) {
			if (onFocus) {
				UserName.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.login_user_name_org));
			} else {
				UserName.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.login_user_name));
			}
		} else if (view.getId() == R.id.login_user_pwd) {
			if (onFocus) {
				UserPwd.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.login_password_org));
			} else {
				UserPwd.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.login_password));
			}
		}
	}

	/**
	 * 将登录用户信息存入数据库(只存入当前登录用户id、realname和photo)
	 * @param VO
	 */
	public void saveLoginInfo(LoginUserInfo VO) {
		
		// Shares the helper lock with the login write in LoginAction, and closes the handle at the
		// end as that block does.
		synchronized (helper) {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase(); 
			}
			//登录之前清空用户登录信息
			db.delete("user", null, null);
			String sql = "INSERT INTO user (USER_ID, REALNAME, PHOTO) VALUES (?, ?, ?);";
			// String.valueOf turns a null field into the text "null" instead of a SQL NULL.
			db.execSQL(sql, new Object[] { String.valueOf(VO.getUser_id()),
					String.valueOf(VO.getRealname()), String.valueOf(VO.getPhoto()) });
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			// Back opens PlatformMainActivity with the same extras as a successful login and
			// finishes this screen.
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent();
				intent.putExtra("target", "PLATFORM");
				intent.setClass(LoginActivity.this, PlatformMainActivity.class);
				intent.putExtra("IS_LOGIN", true);
				startActivity(intent);
				LoginActivity.this.finish();
				break;
		}
		// The key event still goes to the base class after the switch, for Back as well as other
		// keys.
		return super.onKeyDown(keyCode, event);
	}
}
