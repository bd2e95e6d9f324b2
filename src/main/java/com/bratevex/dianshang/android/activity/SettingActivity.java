/*
 * Settings screen for the logged-in user. It opens about and help web pages, leads to password
 * change or back to the main screen, keeps four message-reminder checkboxes in sync with a stored
 * per-user config, and logs out on a background thread. initview loads one UserConfig for the
 * current user and paints each checkbox from its "1"/"0" flags. onClick flips a flag on that same
 * object, repaints the box and writes the whole object back with upd. The three sub-options react
 * only while the main flag is "1"; otherwise they are drawn with the "_null" drawables and keep
 * their stored values.
 */
package com.bratevex.dianshang.android.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.bnservice.LoadDataService;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.command.BNWaitDialog;
import com.bratevex.dianshang.android.command.BratevexActivity;
import com.bratevex.dianshang.android.command.SysApplication;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.receiver.HeartBeatReceiver;
import com.bratevex.dianshang.android.service.personsetting.PersonSettingService;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.user.UserConfig;
import com.bratevex.dianshang.android.vo.user.UserConfigDAO;
import com.bratevex.im.message.MessageOperator;

/**
 * Each clickable view registers this activity as its listener, so onClick dispatches on the view
 * id. userConfig is the single in-memory copy that both initview and onClick read and change.
 */
public class SettingActivity extends BratevexActivity {

	private LinearLayout gywq;
	private LinearLayout help;
	private LinearLayout xgmm;
	private Button zxdl;
	private TextView back_mine;// 返回个人中心
	private BNWaitDialog wDialog;
	private String msg;
	private LoginUserInfo loginUserInfo;
	/**
	 * The main reminder switch and its three sub-options; each box's state is shown only through
	 * its background drawable.
	 */
	private ImageView xxtx_main, xxtx_tzl, xxtx_sy, xxtx_zd;
	private PersonSettingService per;
	private UserConfigDAO userConfigDAO;
	/**
	 * Loaded once in initview and dereferenced on every checkbox click, so it must be non-null
	 * after initview.
	 */
	private UserConfig userConfig;
	/**
	 * Created with the activity on the main thread, so every posted runnable runs on the UI thread
	 * after the current callback returns.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Must follow setContentView, because findViewById needs the inflated layout.
		initview();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		gywq = (LinearLayout) findViewById(R.id.setting_gywq);
		gywq.setOnClickListener(this);

		help = (LinearLayout) findViewById(R.id.setting_help);
		help.setOnClickListener(this);

		xgmm = (LinearLayout) findViewById(R.id.setting_pwd);
		xgmm.setOnClickListener(this);

		zxdl = (Button) findViewById(R.id.cancellogin);
		zxdl.setOnClickListener(this);

		back_mine = (TextView) findViewById(R.id.setting_back_mine);
		back_mine.setOnClickListener(this);
		wDialog = new BNWaitDialog();
		msg = "";

		// Singleton whose user id keys the config lookup below and whose state logout clears.
		loginUserInfo = LoginUserInfo.getIntance();

		xxtx_main = (ImageView) findViewById(R.id.setting_xxtx_main);
		xxtx_main.setOnClickListener(this);

		xxtx_tzl = (ImageView) findViewById(R.id.setting_xxtx_tzl);
		xxtx_tzl.setOnClickListener(this);

		xxtx_sy = (ImageView) findViewById(R.id.setting_xxtx_sy);
		xxtx_sy.setOnClickListener(this);

		xxtx_zd = (ImageView) findViewById(R.id.setting_xxtx_zd);
		xxtx_zd.setOnClickListener(this);
		per = new PersonSettingService();
		userConfigDAO = new UserConfigDAO(SettingActivity.this);
		// The result is dereferenced right away, so the lookup has to return an object for every
		// logged-in user.
		userConfig = userConfigDAO.getConfigByUserId(loginUserInfo.getUser_id());
		// Any value other than "1", including null, counts as off, since "1".equals(null) is
		// false. Example: is_xxtx "1", tzl "0", sy "1", zd "0" paints main checked, tzl unchecked,
		// sy checked and zd unchecked.
		if ("1".equals(userConfig.getIs_xxtx())) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					xxtx_main.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
				}
			});
			if ("1".equals(userConfig.getIs_xxtx_tzl())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox);
					}
				});
			}
			if ("1".equals(userConfig.getIs_xxtx_sy())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox);
					}
				});
			}
			if ("1".equals(userConfig.getIs_xxtx_zd())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox);
					}
				});
			}
		} else {
			// With the main switch off, each sub-option still shows its stored checked or
			// unchecked state, but in the "_null" drawable variant.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					xxtx_main.setBackgroundResource(R.drawable.setting_icon_checkbox);
				}
			});
			if ("1".equals(userConfig.getIs_xxtx_tzl())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox_checked_null);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox_null);
					}
				});
			}
			if ("1".equals(userConfig.getIs_xxtx_sy())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox_checked_null);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox_null);
					}
				});
			}
			if ("1".equals(userConfig.getIs_xxtx_zd())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox_checked_null);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox_null);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 关于页面的点击事件
		if (v.getId() == R.id.setting_gywq) {
			// The URL is built as protocol + ip + ":" + port + server name + page path and handed
			// to the web view screen with a title extra.
			String url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":" + APPConstants.SERVER_PORT + APPConstants.SERVER_NAME + APPUrl.gywq;
			Intent intent = new Intent();
			// These id checks are separate ifs, not else-ifs, but a view has one id, so at most
			// one branch runs per click.
			intent.setClass(this, BNWebViewActivity.class);
			intent.putExtra("loadUrl", url);
			intent.putExtra("title", "关于美淘");
			startActivity(intent);
		}
		// 帮助的点击事件
		if (v.getId() == R.id.setting_help) {
			String url = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":" + APPConstants.SERVER_PORT + APPConstants.SERVER_NAME + APPUrl.help;
			Intent intent = new Intent();
			intent.setClass(this, BNWebViewActivity.class);
			intent.putExtra("loadUrl", url);
			intent.putExtra("title", "帮助");
			startActivity(intent);
		}
		// 修改密码的点击事件
		if (v.getId() == R.id.setting_pwd) {
			Intent intent = new Intent();
			intent.setClass(this, SetPersonPwdActivity.class);
			startActivity(intent);
			// Finishing here means the back key from the password screen does not return to
			// settings.
			finish();
		}
		if (v.getId() == R.id.cancellogin) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) stops the back key or an outside touch from closing the dialog,
			// so only the two buttons close it.
			builder.setMessage("确认注销？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Logout runs on a new thread so the service stops and database delete do not
					// block the UI thread.
					Thread t = new Thread(new logout());
					t.start();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.create();
			builder.show();
		}
		if (v.getId() == R.id.setting_back_mine) {
			Intent intent = new Intent();
			// Tells PlatformMainActivity through the "target" extra that the call comes from
			// settings; this screen is then finished.
			intent.putExtra("target", "SETTING");
			intent.setClass(this, PlatformMainActivity.class);
			startActivity(intent);
			finish();
		}
		// Flips the main switch. Example: main "1" becomes "0", and the sub-options are repainted
		// in "_null" form while their own flags stay unchanged, so turning main back on restores
		// them as they were.
		if (v.getId() == R.id.setting_xxtx_main) {
			if ("1".equals(userConfig.getIs_xxtx())) {
				userConfig.setIs_xxtx("0");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_main.setBackgroundResource(R.drawable.setting_icon_checkbox);
					}
				});
				if ("1".equals(userConfig.getIs_xxtx_tzl())) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox_checked_null);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox_null);
						}
					});
				}
				if ("1".equals(userConfig.getIs_xxtx_sy())) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox_checked_null);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox_null);
						}
					});
				}
				if ("1".equals(userConfig.getIs_xxtx_zd())) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox_checked_null);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox_null);
						}
					});
				}

			} else {
				userConfig.setIs_xxtx("1");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_main.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
					}
				});
				if ("1".equals(userConfig.getIs_xxtx_tzl())) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox);
						}
					});
				}
				if ("1".equals(userConfig.getIs_xxtx_sy())) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox);
						}
					});
				}
				if ("1".equals(userConfig.getIs_xxtx_zd())) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox);
						}
					});
				}
			}
			// Persists the whole object after the change, so the stored row matches what the boxes
			// now show.
			userConfigDAO.upd(userConfig);
		}
		// Sub-option clicks are ignored while the main switch is off: no flag change, no repaint
		// and no write.
		if (v.getId() == R.id.setting_xxtx_tzl && "1".equals(userConfig.getIs_xxtx())) {
			if ("1".equals(userConfig.getIs_xxtx_tzl())) {
				userConfig.setIs_xxtx_tzl("0");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox);
					}
				});
			} else {
				userConfig.setIs_xxtx_tzl("1");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_tzl.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
					}
				});
			}
			userConfigDAO.upd(userConfig);
		}
		// Same toggle-repaint-save pattern as the sub-option above, for the sy flag.
		if (v.getId() == R.id.setting_xxtx_sy && "1".equals(userConfig.getIs_xxtx())) {
			if ("1".equals(userConfig.getIs_xxtx_sy())) {
				userConfig.setIs_xxtx_sy("0");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox);
					}
				});
			} else {
				userConfig.setIs_xxtx_sy("1");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_sy.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
					}
				});
			}
			userConfigDAO.upd(userConfig);
		}
		// Same toggle-repaint-save pattern as the sub-option above, for the zd flag.
		if (v.getId() == R.id.setting_xxtx_zd && "1".equals(userConfig.getIs_xxtx())) {
			if ("1".equals(userConfig.getIs_xxtx_zd())) {
				userConfig.setIs_xxtx_zd("0");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox);
					}
				});
			} else {
				userConfig.setIs_xxtx_zd("1");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						xxtx_zd.setBackgroundResource(R.drawable.setting_icon_checkbox_checked);
					}
				});
			}
			userConfigDAO.upd(userConfig);
		}
	}

	/**
	 * Runs off the UI thread. It clears login state, disconnects messaging, cancels the heartbeat
	 * alarm, stops the services, empties the loginuser table, then calls exit and opens the login
	 * screen.
	 */
	class logout implements Runnable {
		@Override
		public void run() {
			// The in-memory user is cleared before the stored copy is deleted.
			loginUserInfo.setLogin(false);
			loginUserInfo.release();
			LoginUserInfo.DelLoginUserInfo();
			// 上传标示量
			APPConstants.IS_UPLOAD_APP = true;
			APPConstants.IS_UPLOAD_ORGS = true;
			// 断开服务
			MessageOperator mo = MessageOperator.getInstance();
			mo.logout();
			// 注销后需要停止心跳定时器
			BNLog.e("注销登录，停止心跳定时器", "注销登录，停止心跳定时器");
			// Cancel only finds the scheduled alarm if this PendingIntent matches the one it was
			// scheduled with: same component, action "repeating" and request code 0.
			Intent intent = new Intent(SettingActivity.this, HeartBeatReceiver.class);
			intent.setAction("repeating");
			PendingIntent sender = PendingIntent.getBroadcast(SettingActivity.this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(sender);
			Intent intent_ = new Intent(SettingActivity.this, IMMessageGetService.class);
			// The static login flag is cleared before the service is stopped.
			IMMessageGetService.isLogin = false;
			APPConstants.IS_GROUP_USER_LOAD = true;
			// Looks the service up by its full class name as a string, so the string must match
			// LoadDataService's real package and name.
			if (APPConstants.isServiceRunning(SettingActivity.this, "com.bratevex.dianshang.android.bnservice.LoadDataService")) {// 如果服务没有停止，则先停止服务
				Intent i = new Intent(SettingActivity.this, LoadDataService.class);
				stopService(i);
			}
			stopService(intent_);
			// 清空数据库上次登录用户
			DBHelper dbHelper = DBHelper.getInstance(SettingActivity.this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Locks on the shared helper while reopening if needed and deleting; a delete with a
			// null where clause removes every row of loginuser.
			synchronized (dbHelper) {
				if (!db.isOpen()) {
					db = dbHelper.getWritableDatabase();
				}
				db.delete("loginuser", null, null);
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			// 退出应用
			SysApplication.getInstance().exit();
			// 退出到登陆界面
			Intent intent2 = new Intent();
			intent2.setClass(SettingActivity.this, LoginActivity.class);
			startActivity(intent2);
		}
	}
}
