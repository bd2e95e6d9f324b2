/*
 * Gives every app test fresh process state and its own local HTTP server. Before each test it
 * clears singletons and static flags, starts the server and points SERVER_PORT and TOPIC_PORT at
 * it; after each test it stops the server. Tests set replies, act on screens, wait with waitFor or
 * nextStarted, then read back what the app sent with request.
 */
package com.bratevex.dianshang.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.bratevex.dianshang.android.activity.PlatformMainActivity;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.command.SysApplication;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.im.message.MessageOperator;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against a tiny HTTP server of the test's own: replies are set per
 * path, the last request to each path is kept (query and form, decoded).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	private HttpServer server;
	private final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> requests = new ConcurrentHashMap<String, String>();

	@Before
	public void startApp() throws Exception {
		// Nulling each class's static field named instance makes the next getInstance build a new
		// object, so no database handle or login carries over between tests. A class without such
		// a field fails here with NoSuchFieldException.
		for (Class<?> single : new Class<?>[] { DBHelper.class, LoginUserInfo.class, SysApplication.class,
				MessageOperator.class }) {
			Field instance = single.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		APPConstants.IS_NOTICE = false;
		APPConstants.NOTICE_MSG = APPConstants.NOTICE_START_TIME = APPConstants.NOTICE_END_TIME = "";
		IMMessageGetService.isLogin = false;
		PlatformMainActivity.RefrushHandler = null;
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String query = exchange.getRequestURI().getRawQuery();
			String path = exchange.getRequestURI().getPath();
			// The raw query and body are joined by an ampersand before decoding, so a form post
			// with no query, such as username=a, is stored as &username=a.
			requests.put(path, URLDecoder.decode((query == null ? "" : query) + "&" + body, "UTF-8"));
			byte[] reply = replies.get(path);
			// A length of -1 tells HttpServer that no body follows, so an unset path gets a bare
			// 404.
			exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			if (reply != null) {
				exchange.getResponseBody().write(reply);
			}
			exchange.close();
		});
		server.start();
		// Both ports name this one server, so requests to either host land here.
		APPConstants.SERVER_PORT = APPConstants.TOPIC_PORT = String.valueOf(server.getAddress().getPort());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Answers requests to SERVER_NAME + url with the body. */
	protected void reply(String url, String body) throws Exception {
		// SERVER_NAME plus url must equal the request path without its query, since the handler
		// looks replies up by path.
		replies.put(APPConstants.SERVER_NAME + url, body.getBytes("UTF-8"));
	}

	protected void replyBytes(String path, byte[] body) {
		replies.put(path, body);
	}

	/** The last request to SERVER_NAME + url: its query and form, decoded; null when none came. */
	protected String request(String url) {
		return requests.get(APPConstants.SERVER_NAME + url);
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of idling the looper and sleeping 20 ms, about ten seconds, before
		// the test fails; the sleep gives background threads time to post their results.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// A lambda cannot assign a local, so a one-element array carries the intent out;
		// getNextStartedActivity also takes it off the queue.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected void installSignature() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("test certificate".getBytes()) };
	}

	/** A signed-in user as the login leaves it. */
	protected LoginUserInfo signIn(String userId, String orgId) {
		// Because startApp clears LoginUserInfo, every test starts signed out until it calls this.
		LoginUserInfo user = LoginUserInfo.getIntance();
		user.setLogin(true);
		user.setUser_id(userId);
		user.setOrg_id(orgId);
		return user;
	}
}
