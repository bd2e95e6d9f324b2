/*
 * Launch screen that checks the network, asks the server whether a newer APK exists, and then
 * either offers an update or logs the user in. onResume fills version, verCode, DEVICE_ID, dia and
 * downHandler before handing CheckVersion to the thread dispatcher, so the worker runnables can
 * read those fields. CheckVersion ends by calling login() or by showing a dialog whose buttons
 * call it. login() starts CheckUser when a saved user exists, and otherwise starts syncStat and
 * opens PlatformMainActivity. The runnables post all dialog work back through mHandler, and they
 * report errors through the shared msg and check_msg fields.
 */
package com.bratevex.dianshang.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bratevex.dianshang.android.activity.LoginActivity;
import com.bratevex.dianshang.android.activity.PlatformMainActivity;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.bnservice.IMMsgServiceUtil;
import com.bratevex.dianshang.android.command.BNDialog;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.common.AppFileDownUtils;
import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.service.user.UserService;
import com.bratevex.dianshang.android.utils.HttpClientUtil;
import com.bratevex.dianshang.android.utils.PasswordMD5;
import com.bratevex.dianshang.android.utils.UnGzip;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.login.LoginUserDao;
import com.bratevex.dianshang.android.vo.login.LoginUserVO;
import com.bratevex.im.thread.ThreadFactory;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class MainActivity extends Activity {
	/**
	 * Single message dialog that is recreated on every onResume and closed in onDestroy; the
	 * background runnables show their results through it.
	 */
	private BNDialog dia;// 提示框
	/**
	 * Error text set by CheckVersion; a non-empty value at the end of run() shows a dialog that
	 * leads to login().
	 */
	private String msg;

	/**
	 * Receives AppFileDownUtils results; it is built in onResume so it already exists when the
	 * update dialog passes it to the downloader.
	 */
	public Handler downHandler;// 下载文件的handler
	/**
	 * Created when the activity is constructed, so runnables posted to it from worker threads
	 * execute on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Copied from the last saved login record by login() and read by CheckUser for the request and
	 * for the saved row.
	 */
	private String username;// 登录的用户名
	private String pwd;// 登录的密码
	/**
	 * Filled in onResume; a failed lookup leaves "-1" and -1, which makes isNewVersion return
	 * false.
	 */
	private String version;
	private int verCode;
	/**
	 * Stays empty until onResume reads it; CheckUser and syncStat send it to the server.
	 */
	private String DEVICE_ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network only a dialog is shown, and its button finishes the activity, so no
		// version check or login happens.
		if (!APPConstants.isNetWork(MainActivity.this)) {
			dia = new BNDialog(this);
			dia.show("当前网络不可用，请检查你的网络设置", new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.this.finish();
					dia.close();
				}
			});
		} else {
			version = getVerName();
			verCode = getVerCode();
			BNLog.e("当前安装的APK版本号", version + "");

			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Stored for the later login and statistics requests.
			DEVICE_ID = tm.getDeviceId();

			dia = new BNDialog(this);
			// Built on the UI thread inside onResume, so its handleMessage runs there.
			downHandler = new Handler() {
				public void handleMessage(Message msg) {
					// A failed download does not block the user: after the message, login()
					// continues with the installed version.
					if (msg.what == AppFileDownUtils.MSG_FAILURE) {
						dia.show("文件下载失败，请去官网自行下载，现在进入APP",
									new View.OnClickListener() {
										public void onClick(View v) {
											dia.close();
											login();
										}
									});
					} else if (msg.what == AppFileDownUtils.MSG_FINISH) {
						// A finished download offers installation; Cancel falls back to login().
						new AlertDialog.Builder(MainActivity.this)
								.setTitle("提示")
								.setMessage("新版本美淘客户端已经下载完成，你要现在就安装吗？")
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												login();
												dialog.dismiss();
											}
										})
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The installer is pointed at a fixed file name in
												// the external storage root, so the download must be
												// saved at that same path.
												File sdcardDir = Environment
														.getExternalStorageDirectory();
												File saveFilePath = new File(
														sdcardDir, "MeiTao.apk");
												Uri uri = Uri
														.fromFile(saveFilePath);
												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												intent.setDataAndType(
														uri,
														"application/vnd.android.package-archive");
												// Confirming starts the package installer without
												// calling login(), so the app does not move on to
												// the home screen.
												MainActivity.this
														.startActivity(intent);
												dialog.dismiss();
											}
										}).create().show();
					}
				}
			};
			//检查APP版本
			ThreadFactory.getThreadDispatcher().process(new CheckVersion());
		}
	}

	/**
	 * 更新提示窗
	 * 
	 */
	private void showAlertDialog(String title, Context mContext, String msg,
			DialogInterface.OnClickListener onClickListener) {
		// A null or empty title falls back to the default update caption.
		if (title == null || "".equals(title)) {
			title = "版本更新说明";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(msg);
		// The caller's listener handles the update button, while the neutral button skips the
		// update and goes on to login().
		builder.setPositiveButton("立即更新", onClickListener);
		builder.setNeutralButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				login();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		// The window is given the system-alert type so the dialog can be shown with this window
		// type.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Back cannot dismiss the dialog, and the key listener consumes the search key, so the
		// user must press one of the two buttons.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	
	/**
	 * 登录方法
	 */
	public void login() {
		// The DAO returns the last saved user, or null when none is stored.
		LoginUserDao dao = new LoginUserDao(this);
		LoginUserVO VO = dao.getLoginUser();// 获取用户最后登陆的用户名和密码
		if (VO != null) {
			// Credentials must be in the fields before CheckUser starts, because it reads them.
			username = VO.getUsername();
			pwd = VO.getPassword();
			ThreadFactory.getThreadDispatcher().process(new CheckUser());//开启一个线程检查用户
		} else {//进入首页
			// 同步统计
			ThreadFactory.getThreadDispatcher().process(new syncStat());
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, PlatformMainActivity.class);
			MainActivity.this.startActivity(intent);
			MainActivity.this.finish();
		}
	}

	/**
	 * Fills the LoginUserInfo singleton from the parsed login response; each key is copied only
	 * when present, so an absent key keeps whatever the singleton already held.
	 */
	public void setLoginUserInfo(Map<String, Object> map) {
		LoginUserInfo loginInfo = LoginUserInfo.getIntance();
		loginInfo.setLogin(true);
		// When several Wi-Fi entries come back, the loop overwrites the fields each time, so the
		// last entry's ssid and mac win.
		List<Map<String, String>> temp = APPConstants.getWifiName(this);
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
			// Each value is cast to String (version to HashMap), so a value of another type throws
			// ClassCastException here.
			loginInfo.setUser_id((String) map.get("user_id"));
		}
		if (map.containsKey("nick")) {
			loginInfo.setNick((String) map.get("nick"));
		}
		if (map.containsKey("password")) {
			loginInfo.setPassword((String) map.get("password"));
		}
		if (map.containsKey("user_code")) {
			loginInfo.setUser_code((String) map.get("user_code"));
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
		if (map.containsKey("org_id")) {
			// org_id also becomes the default organization.
			loginInfo.setOrg_id((String) map.get("org_id"));
			loginInfo.setDefault_org_id((String) map.get("org_id"));
		}
		if (map.containsKey("org_name")) {
			loginInfo.setOrg_name((String) map.get("org_name"));
		}
		if (map.containsKey("org_site_url")) {
			loginInfo.setOrg_site_url((String) map.get("org_site_url"));
		}
		if (map.containsKey("user_type")) {
			loginInfo.setUser_type((String) map.get("user_type"));
		}
		if (map.containsKey("version")) {
			loginInfo.setAllVersion((HashMap) map.get("version"));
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

		//判断消息服务是否运行，如果没有运行重新运行服务
		if (!APPConstants.isServiceRunning(MainActivity.this,
				"com.bratevex.dianshang.android.bnservice.IMMessageGetService")) {
			Intent intent = new Intent(MainActivity.this,
					IMMessageGetService.class);
			startService(intent);
		} else {
			IMMsgServiceUtil imMsgUtil = new IMMsgServiceUtil(this);
			imMsgUtil.startService();
		}
		// Opens the home screen flagged as logged in with target PLATFORM, then finishes this
		// screen.
		Intent intent = new Intent();
		intent.putExtra("IS_LOGIN", true);
		intent.putExtra("target", "PLATFORM");
		intent.setClass(MainActivity.this, PlatformMainActivity.class);
		MainActivity.this.startActivity(intent);
		MainActivity.this.finish();
	}

	
	/**
	 * 获取APK版本号
	 * 
	 * @return 返回版本号
	 */
	public int getVerCode() {
		// Returns -1 when the package lookup fails; isNewVersion treats -1 as "never newer".
		int verCode = -1;
		try {
			verCode = getPackageManager().getPackageInfo("com.bratevex.dianshang.android",
					0).versionCode;
		} catch (Exception e) {
			System.out.println("版本号获取异常:" + e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取APK版本名称
	 * 
	 * @return 返回版本名
	 */
	public String getVerName() {
		// Returns the string "-1" on failure, which keeps the later log and statistics calls from
		// receiving null.
		String verName = "-1";
		try {
			verName = getPackageManager().getPackageInfo(
					"com.bratevex.dianshang.android", 0).versionName;
		} catch (Exception e) {
			System.out.println("版本号获取异常:" + e.getMessage());
		}
		return verName;
	}

	/**
	 * 判断是否是新的APK版本
	 * 
	 * @param versionName 新版本名称
	 * @param currentVersionName 当前版本名称
	 * @param currentCode 当前APK版本号
	 * @return 新版本返回true，否则返回false
	 */
	public static boolean isNewVersion(String versionName,
			String currentVersionName, int currentCode) {
		// versionName must look like "A.B": A is compared with the installed version code, and B
		// with the second part of currentVersionName. For example, "13.0" with code 12 gives true,
		// and "12.3" with code 12 and name "12.2" compares 3 > 2 and gives true. "12" without a
		// dot gives false.
		boolean isNew = false;
		if (versionName == null || "".equals(versionName)) {
			return isNew;
		}
		String[] versions = versionName.split("\\.");
		if (versions.length > 1) {
			long code = Long.parseLong(versions[0]);
			String name = versions[1];
			// An unknown installed code (0 or the -1 failure value) never reports an update.
			if (currentCode == 0 || -1 == currentCode) {
				return false;
			}
			if (code > currentCode) {
				isNew = true;
			} else if (code >= currentCode) {
				String[] current_Versions = currentVersionName.split("\\.");
				if (current_Versions.length > 1) {
					Long.parseLong(current_Versions[0]);
					String current_name = current_Versions[1];
					// Parts that are not numbers make parseLong throw NumberFormatException, which
					// the caller's general catch handles.
					if (Long.parseLong(name) > Long.parseLong(current_name)) {
						isNew = true;
					}

				}
			}
		}
		return isNew;
	}

	
	/**
	 * 获取APK的签名信息
	 */
	private String getSign(Context context) {
		// Concatenates the char-string form of every signature of the package, in the order
		// PackageManager returns them; returns null when the lookup throws.
		PackageManager pm = context.getPackageManager();
		StringBuilder builder = new StringBuilder();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					"com.bratevex.dianshang.android",
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			for (Signature signature : signatures) {
				builder.append(signature.toCharsString());
			}
			String sign = builder.toString();
			BNLog.e("获取的签名信息", sign);
			return sign;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// Any exception from close is swallowed, including a null dia when onResume never ran, so
		// super.onDestroy is always reached.
		try {
			dia.close();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 检测客户端版本线程
	 * 
	 */
	class CheckVersion implements Runnable {
		/**
		 * Worker that posts the APK signature to the version URL and parses the reply. It either
		 * shows the update offer, shows a message and then logs in, or logs in directly.
		 */
		public void run() {
			msg = "";
			// Tells the finally block whether to call login() when msg is empty; every branch that
			// has already handled navigation sets it to false.
			boolean dologinfunction = true;//是否继续进行用户信息登录检测方法
			try {
				String sign = getSign(MainActivity.this);// 安装的APK的签名信息
				// A missing signature stops the flow with a dialog that only closes, and login is
				// never reached.
				if (sign == null || "".equals(sign)) {
					BNLog.e("APK签名", sign + "");
					mHandler.post(new Runnable() {
						public void run() {
							dia.show("无法获取签名信息，请重新安装",
									new View.OnClickListener() {
										public void onClick(View v) {
											dia.close();
										}
									});
						}
					});
					dologinfunction = false;
					return;
				}
				// A signature longer than 32 characters is replaced by the MD5 of its first 32
				// characters; a shorter one is sent unchanged.
				if (sign.length()>32) {
					sign=PasswordMD5.getMD5(sign.substring(0, 32));
				}
				
				apkSign = sign;
				
				long start = System.currentTimeMillis();
				HttpClient httpClient = HttpClientUtil
						.getSafeHttpClient(MainActivity.this);
				String url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP
						+ ":" + APPConstants.SERVER_PORT
						+ APPConstants.SERVER_NAME + APPUrl.checkVersionUrl;
				BNLog.e("加插版本的URl", url);
				List<BasicNameValuePair> npv = new LinkedList<BasicNameValuePair>();
				// Asks the server for this fixed set of configuration keys along with the version
				// check.
				npv.add(new BasicNameValuePair("key", "bbh,apksign,app_wifi,app_wifi_tips,app_pdj_ip,apkupd,notice_msg,notice_start_time,notice_end_time"));
				npv.add(new BasicNameValuePair("apksign", sign));
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(npv, HTTP.UTF_8));
				request.addHeader("Accept-Encoding", "gzip, deflate");
				HttpResponse response = httpClient.execute(request);
				long time = System.currentTimeMillis() - start;
				BNLog.e("请求耗时", time + ""+",wifi是否启用："+APPConstants.isOpenWifi(MainActivity.this)+"，3G是否启用："+APPConstants.isMobileOpen(MainActivity.this));
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					String rpstr = UnGzip.getInpustreamAsString(response
							.getEntity().getContent());
					BNLog.e("请求返回结果", rpstr);
					if (rpstr == null || "".equals(rpstr)) {
						msg = "版本检查失败，即将跳过本次版本检查";
						return;
					}

					// The reply is "code,k=v|k=v|...". For example, "0000,bbh=13.0|apkupd=text"
					// gives resVersion "13.0" and apkupd "text". A value containing ',' or '=' is
					// cut at that character.
					String[] checkInfos = rpstr.split(",");
					String resCode = checkInfos[0];
					if (resCode != null && "0000".equals(resCode)) {
						BNLog.e("resCode", resCode + "");
						String resVersion = "";
						String values = "";
						String apkupd="";
						if (checkInfos[1] != null && !"".equals(checkInfos[1])) {
							values = checkInfos[1];
						}

						if (values != null && !"".equals(values)) {
							String[] ss = values.split("\\|");
							if (ss != null && ss.length > 0) {
								for (String s:ss) {
									if(s!=null && !"".equals(s)){
										String[] pair=s.split("=");
										// Entries without '=' or with an empty key or value are
										// skipped.
										if (pair != null && pair.length>1) {
											if (pair[0] != null && !"".equals(pair[0])) {
												String key = pair[0];
												if (pair[1] != null && !"".equals(pair[1])) {
													String value=pair[1];
													if ("bbh".equals(key)) {
														resVersion = value;
													}else if ("app_wifi".equals(key)) {
														APPConstants.wifi_name = value;
													}else if ("app_wifi_tips".equals(key)) {
														APPConstants.wifi_tips = value;
													}else if ("app_pdj_ip".equals(key)) {
														if (!value.equals(APPConstants.app_pdj_ip)) {
															APPConstants.app_pdj_ip = value;
														}
													}else if ("apkupd".equals(key)) {
														apkupd = value;
													}else if ("notice_msg".equals(key)) {
														// A notice message also switches on IS_NOTICE; the
														// start and end times are stored separately.
														APPConstants.NOTICE_MSG = value;
														APPConstants.IS_NOTICE = true;
													}else if ("notice_start_time".equals(key)) {
														APPConstants.NOTICE_START_TIME = value;
													}else if ("notice_end_time".equals(key)) {
														APPConstants.NOTICE_END_TIME = value;
													}
												}
											}
										}
									}
								}
							}
						}
						BNLog.e("发布的APK版本", resVersion+ "");
						boolean newVersion = isNewVersion(resVersion, version,verCode);
						if (newVersion) {
							// Clearing the flag and leaving msg empty means the finally block does
							// nothing more; the dialog buttons decide between downloading and
							// login().
							dologinfunction = false;
							// This local copy is final so the posted runnable can capture it; it
							// shadows the msg field, which stays empty.
							final String msg=apkupd;
							mHandler.post(new Runnable() {
								public void run() {
									new AlertDialog.Builder(MainActivity.this)
											.setTitle("软件更新提示")
											.setMessage(msg)
											.setNegativeButton("取消",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
															login();
															dialog.dismiss();
														}
													})
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The download reports to downHandler, whose dialogs
															// either install or log in.
															new AppFileDownUtils(
																	MainActivity.this,
																	downHandler)
																	.start();
															dialog.dismiss();
														}
													}).create().show();
								}
							});
						} else {
							login();
							// login() has already been called here, and clearing the flag keeps
							// the finally block from calling it a second time.
							dologinfunction = false;
						}
					} else 
						if (!"9999".equals(resCode)) {
							if (checkInfos != null && checkInfos[1] != null) {
								msg = checkInfos[1];
							} else {
								msg = "版本检查失败，即将跳过本次版本检查";
							}
					}
				} else {
					msg = "版本检查失败，即将跳过本次版本检查";
				}
			} catch (SocketException e) {
				// Each failure sets a message, and the finally block shows it and then continues
				// to login(), so a failed check never blocks startup.
				msg = "服务器繁忙，请稍后重试";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				msg = "版本检查通信协议错误";
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				msg = "服务器连接超时";
				e.printStackTrace();
			} catch (BusinessRuntimeException e) {
				msg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("exception", "异常信息", e);
				msg = "请求超时，即将跳过本次版本检查";
				e.printStackTrace();
			} finally {
				// A non-empty msg always ends in a dialog followed by login(); otherwise login()
				// runs only if no earlier branch handled navigation.
				if (msg != null && !"".equals(msg)) {
					mHandler.post(new Runnable() {
						public void run() {
							dia.show(msg, new View.OnClickListener() {
								public void onClick(View v) {
										dia.close();
										login();
								}
							});
						}
					});
				} else {
					if (dologinfunction) {//登录验证检测用户信息
						login();
					}
				}
			}
		}

	}

	/**
	 * 检测用户名密码线程
	 * 
	 */
	class CheckUser implements Runnable {
		/**
		 * Worker that re-validates the saved username and password with device_id. On success it
		 * stores them and fills the session; otherwise it sends the user to LoginActivity.
		 */
		public void run() {
			try {
				check_msg = "";
				HttpClient httpClient = HttpClientUtil.getSafeHttpClient(MainActivity.this);
				String url = APPConstants.SERVER_PROTOCOL
						+ APPConstants.SERVER_IP + ":"
						+ APPConstants.SERVER_PORT + APPConstants.SERVER_NAME
						+ APPUrl.loginUrl;
				HttpPost request = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username", username));
				nvps.add(new BasicNameValuePair("password", pwd));
				nvps.add(new BasicNameValuePair("device_id", DEVICE_ID));
				request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				request.addHeader("Accept-Encoding", "gzip, deflate");
				HttpResponse response = httpClient.execute(request);
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					String rpstr = UnGzip.getInpustreamAsString(response
							.getEntity().getContent());
					BNLog.e("登录验证返回报文", rpstr);
					
					
					// UserService turns the raw reply into a map whose "code" entry of "0000"
					// means success.
					Map<String, Object> resMap = new UserService().getLoginUserInfo(rpstr);
						String returnCode = (String) resMap.get("code");
						if ("0000".equals(returnCode)) {
							SharedPreferences sh = getSharedPreferences("LOGIN_INFO", Activity.MODE_PRIVATE);
							// The LOGIN_INFO preferences are cleared first, so only USER and PWD
							// remain after this login.
							sh.edit().clear().commit();
							// 根据登录名密码保存最后登录用户数据
							DBHelper dbHelper = DBHelper.getInstance(MainActivity.this);
							// Locking on the shared DBHelper keeps the delete and the insert
							// together, so the loginuser table always ends with exactly this one
							// row.
							synchronized(dbHelper) {
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								String sql = "INSERT INTO loginuser(username,password) VALUES (?,?)";
								db.delete("loginuser", null, null);
								db.execSQL(sql, new Object[] { username, pwd });
								db.close();
							}
							sh.edit().putString("USER", username).commit();
							sh.edit().putString("PWD", pwd).commit();
							// The locally held password is put into the map so setLoginUserInfo
							// stores it in the session.
							resMap.put("password", pwd);
							setLoginUserInfo(resMap);
						} else {
							if (resMap.containsKey("message")) {
								check_msg = (String) resMap.get("message");
							}else {
								check_msg = "登录验证失败，请重新登录";
							}
						}
				} else {
					check_msg = "登录验证失败，请重新登录";
				}
			} catch (SocketTimeoutException e) {// 请求超时
				check_msg = "通信超时,请重新登录";
				// Each catch returns, but the finally block still runs and shows check_msg.
				return;
			} catch (ProtocolException e) {
				check_msg = "通信协议错误，请重新登录";
				return;
			} catch (SocketException e) {
				check_msg = "请求出错，请重新登录";
				return;
			} catch (BusinessRuntimeException e) {
				check_msg = e.getMessage();
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				check_msg = "登录验证失败，请重新登录";
			} finally {
				// Any failure message leads, once acknowledged, to the manual LoginActivity in
				// place of this screen.
				if (check_msg != null && !"".equals(check_msg)) {
					mHandler.post(new Runnable() {
						public void run() {
							dia.show(check_msg, new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(MainActivity.this,
											LoginActivity.class);
									MainActivity.this.startActivity(intent);
									MainActivity.this.finish();
								}
							});
						}
					});
				}
			}
		}

	}
	/**
	 * Fire-and-forget post of device and OS details with the app version; the response is never
	 * read and all errors are swallowed, so it cannot affect navigation.
	 */
	class syncStat implements Runnable {
		public void run() {
			try {
				HttpClient httpClient = HttpClientUtil.getSafeHttpClient(MainActivity.this);
				String url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":"
							+ APPConstants.SERVER_PORT + APPConstants.SERVER_NAME + APPUrl.mobileStat;
				HttpPost request = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("device_id", DEVICE_ID));
				nvps.add(new BasicNameValuePair("version_code", verCode + ""));
				nvps.add(new BasicNameValuePair("version_name", version));
				nvps.add(new BasicNameValuePair("os_type", "ANDROID"));
				nvps.add(new BasicNameValuePair("device", Build.MODEL));
				nvps.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
				request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				request.addHeader("Accept-Encoding", "gzip, deflate");
				httpClient.execute(request);
			} catch (SocketTimeoutException e) {
			} catch (ProtocolException e) {
			} catch (SocketException e) {
			} catch (BusinessRuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Failure text written by CheckUser and read by the runnable it posts to the UI thread.
	 */
	String check_msg = "";
	/**
	 * Holds the value CheckVersion sent as apksign, either the raw signature or the MD5 of its
	 * first 32 characters.
	 */
	private String apkSign;// APK的签名信息

}
