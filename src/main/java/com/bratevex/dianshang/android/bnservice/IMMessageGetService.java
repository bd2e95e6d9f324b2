/*
 * Background service for the logged-in user's messages. Each start with a user id logs into
 * MessageOperator and sets isLogin. It schedules a repeating broadcast to HeartBeatReceiver every
 * minute and queues GetUnReadMsgAction on the shared thread dispatcher. That action posts the user
 * and org ids to the unread-message URL and parses the reply with IMMessageAnalysis. It stores
 * each message, raises its group's unread count, then signals PlatformMainActivity's handler.
 */
package com.bratevex.dianshang.android.bnservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.bratevex.dianshang.android.activity.PlatformMainActivity;
import com.bratevex.dianshang.android.command.BNLog;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.receiver.HeartBeatReceiver;
import com.bratevex.dianshang.android.service.immessage.IMMessageAnalysis;
import com.bratevex.dianshang.android.utils.HttpClientUtil;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;
import com.bratevex.dianshang.android.vo.immessage.MessageBean;
import com.bratevex.dianshang.android.vo.unread.UnReadDao;
import com.bratevex.dianshang.android.vo.user.UserDAO;
import com.bratevex.im.message.MessageOperator;
import com.bratevex.im.thread.ThreadFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息服务：登录用户登录消息服务，定时发送心跳，获取未读消息
 */
public class IMMessageGetService extends Service {
	/**
	 * Public and static so other code can check the message login; this class only ever sets it to
	 * true.
	 */
	public static boolean isLogin = false;// 是否已登录消息服务
	/**
	 * 60 × 1000 ms, one minute between heartbeats.
	 */
	private static final long HEART_BEAT_INTERVAL = 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LoginUserInfo user = LoginUserInfo.getIntance();
		// A null or empty id means nobody is logged in, so nothing is scheduled, and
		// START_NOT_STICKY keeps the system from recreating the service.
		if (user.getUser_id() == null || "".equals(user.getUser_id())) {
			stopSelf();
			return START_NOT_STICKY;
		}
		MessageOperator.getInstance().login(user.getUser_id());
		isLogin = true;
		// 注销时按同样的receiver、action和请求码取消
		Intent heartBeat = new Intent(this, HeartBeatReceiver.class);
		heartBeat.setAction("repeating");
		// The receiver, the "repeating" action and request code 0 identify this alarm; cancelling
		// needs the same three.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, heartBeat, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first beat fires at once and then every HEART_BEAT_INTERVAL of elapsed time, waking
		// the device if it sleeps.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				HEART_BEAT_INTERVAL, sender);
		ThreadFactory.getThreadDispatcher().process(
				new GetUnReadMsgAction(user.getUser_id(), user.getOrg_id()));
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * 获取未读消息存入本地，有新消息时通知首页
	 */
	class GetUnReadMsgAction implements Runnable {
		/**
		 * The ids are captured at start, so the fetch uses the user who started it even if
		 * LoginUserInfo changes meanwhile.
		 */
		private String userId;
		private String orgId;

		GetUnReadMsgAction(String userId, String orgId) {
			this.userId = userId;
			this.orgId = orgId;
		}

		@Override
		public void run() {
			Context cxt = IMMessageGetService.this;
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("user_id", userId));
				nvps.add(new BasicNameValuePair("org_id", orgId));
				String rpstr = HttpClientUtil.post(cxt, APPUrl.newGetUnReadMsgUrl, nvps);
				HashMap<String, Object> map = new IMMessageAnalysis(new UserDAO(cxt), null, cxt).getMsg(rpstr);
				@SuppressWarnings("unchecked")
				LinkedList<IMMessageVo> l = (LinkedList<IMMessageVo>) map.get("allIMMsg");
				// New messages are stored only for a "0000" code with at least one message; any
				// other reply is dropped.
				if ("0000".equals(map.get("code")) && l != null && l.size() > 0) {
					MessageBean messageBean = new MessageBean(cxt);
					UnReadDao unReadDao = new UnReadDao(cxt);
					for (IMMessageVo vo : l) {
						messageBean.saveMsg(vo);
						// Each message adds 1 to its group's unread count, so three messages in
						// one group add 3.
						unReadDao.add(vo.getGroup_id(), userId, orgId, 1);
					}
					// The handler is static and may be null while the main screen is not set up,
					// so the signal is sent only when it exists.
					if (PlatformMainActivity.RefrushHandler != null) {
						PlatformMainActivity.RefrushHandler.sendEmptyMessage(PlatformMainActivity.TAG_UNREAD_MSG);
					}
				}
			} catch (Exception e) {
				// Network, parsing and storage failures are all logged and dropped; the next start
				// command queues another fetch.
				BNLog.e("获取未读消息失败", e.getMessage());
			}
		}
	}
}
