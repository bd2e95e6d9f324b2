/*
 * Tests the IM service and its heartbeat against a local UDP socket that receives what the app
 * sends. Before each test IM_MSG_SOCKET_PORT is pointed at that socket, and it is restored
 * afterwards. The tests cover sign-in, the repeating alarm, the unread fetch and the message it
 * stores, and the datagram each heartbeat sends.
 */
package com.bratevex.dianshang.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bratevex.dianshang.android.activity.PlatformMainActivity;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.receiver.HeartBeatReceiver;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;
import com.bratevex.dianshang.android.vo.immessage.MessageBean;
import com.bratevex.im.IMConstant;
import com.bratevex.im.message.HeartBeatTask;
import com.bratevex.im.message.MessageOperator;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 15: the IM service, its heartbeat alarm and HeartBeatTask's datagram. */
public class ImServiceTest extends AppTestBase {
	private DatagramSocket im;
	private int port;

	@Before
	public void openImServer() throws Exception {
		// Binding to port 0 takes a free port, and the 5 second timeout keeps a missing datagram
		// from hanging the test.
		im = new DatagramSocket();
		im.setSoTimeout(5000);
		port = IMConstant.IM_MSG_SOCKET_PORT;
		IMConstant.IM_MSG_SOCKET_PORT = im.getLocalPort();
	}

	@After
	public void closeImServer() {
		// The port is a static field, so restoring it keeps later tests from sending to a closed
		// socket.
		IMConstant.IM_MSG_SOCKET_PORT = port;
		im.close();
	}

	private String received() throws Exception {
		// A datagram longer than 100 bytes would be cut to that size.
		DatagramPacket p = new DatagramPacket(new byte[100], 100);
		im.receive(p);
		return new String(p.getData(), 0, p.getLength(), "UTF-8");
	}

	private String service(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void serviceSignsInSchedulesHeartbeatAndSignalsUnread() throws Exception {
		signIn("1", "1");
		reply(APPUrl.newGetUnReadMsgUrl, "{\"code\":\"0000\",\"allIMMsg\":[{\"id\":\"9\",\"group_id\":\"5\","
				+ "\"sender_id\":\"2\",\"realname\":\"李四\",\"photo\":\"p.png\",\"content\":\"hi\",\"addtime\":\"t\"}]}");
		List<Integer> signals = new CopyOnWriteArrayList<Integer>();
		// Records the what value of each message the service posts to the home screen's handler.
		PlatformMainActivity.RefrushHandler = new Handler(Looper.getMainLooper(), m -> signals.add(m.what));
		Robolectric.buildService(IMMessageGetService.class).create().startCommand(0, 1);
		assertEquals("1", MessageOperator.getInstance().getLoginId());
		assertTrue(IMMessageGetService.isLogin);
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertTrue(alarms.get(0).getIntervalMs() > 0);
		PendingIntent beat = alarms.get(0).operation;
		// FLAG_NO_CREATE returns an existing matching PendingIntent or null, so assertSame shows
		// the alarm holds the HeartBeatReceiver intent with action repeating.
		assertSame(beat, PendingIntent.getBroadcast(app, 0,
				new Intent(app, HeartBeatReceiver.class).setAction("repeating"), PendingIntent.FLAG_NO_CREATE));
		waitFor(() -> signals.contains(PlatformMainActivity.TAG_UNREAD_MSG));
		assertTrue(request(APPUrl.newGetUnReadMsgUrl).contains("user_id=1&org_id=1"));
		IMMessageVo stored = new MessageBean(app).getLocalMsg("5", 1, "1", "2", "0").get(0);
		assertEquals("hi", stored.getContent());
		assertEquals("李四", stored.getRealname());
		beat.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the alarm sends a datagram that begins with the login id, 1.
		assertEquals("1,WAP\t\\BOMRHT01\n\\EOM", received());
	}

	@Test
	public void heartbeatFallsBackToTheSignedInUserElseSendsNothing() throws Exception {
		signIn("7", "1");
		// MessageOperator was reset in startApp and holds no login id, yet the datagram begins
		// with 7, the LoginUserInfo user. The task also stops and then starts IMMessageGetService.
		new HeartBeatTask(app).run();
		assertEquals("7,WAP\t\\BOMRHT01\n\\EOM", received());
		assertEquals(IMMessageGetService.class.getName(), service(shadowOf(app).getNextStoppedService()));
		assertEquals(IMMessageGetService.class.getName(), service(shadowOf(app).getNextStartedService()));
		LoginUserInfo.DelLoginUserInfo();
		new HeartBeatTask(app).run();
		// With no user left nothing is sent, and the lower timeout makes the expected
		// SocketTimeoutException arrive quickly.
		im.setSoTimeout(500);
		assertThrows(SocketTimeoutException.class, this::received);
	}
}
