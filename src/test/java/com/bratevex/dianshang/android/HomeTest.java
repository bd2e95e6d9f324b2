/*
 * Drives the home screen, PlatformMainActivity, with its four tabs and web pages, against the test
 * server. Helpers open the screen on a given tab, seed a signed-in user whose token request
 * answers CRED, and wait for a WebView URL ending in CRED. Tests check which fragment and tab
 * show, which URLs the pages load, and which links stay in place, open a new screen or add the
 * BNJSImpl bridge.
 */
package com.bratevex.dianshang.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.bratevex.dianshang.android.activity.*;
import com.bratevex.dianshang.android.command.ZoomInOutImageView;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.webview.BNJSImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8, 9, 10, 14 and 16: home tabs, platform, find and mine pages, forwarded links, image zoom. */
public class HomeTest extends AppTestBase {
	private static final String PWD = "e10adc3949ba59abbe56e057f20f883e";

	/**
	 * Idling first runs whatever is still queued on the main looper before the screen is built
	 * with the target tab and IS_LOGIN set.
	 */
	private PlatformMainActivity home(String target) {
		shadowOf(Looper.getMainLooper()).idle();
		return start(PlatformMainActivity.class, new Intent().putExtra("target", target).putExtra("IS_LOGIN", true));
	}

	/**
	 * Stores the user name and password digest in the loginuser table, signs in user 1 of org 1,
	 * and makes the token request answer 0000,CRED, so the pages append wq_credit=CRED.
	 */
	private void signedIn() throws Exception {
		SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
		db.execSQL("INSERT INTO loginuser(username,password) VALUES ('zhangsan','" + PWD + "')");
		db.close();
		signIn("1", "1");
		reply(APPUrl.registerToken, "0000,CRED");
	}

	/**
	 * Idling commits pending fragment transactions before the content container is read.
	 */
	private Object shown(FragmentActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.platform_content);
	}

	private RadioButton tab(Activity a, int id) {
		return (RadioButton) a.findViewById(id);
	}

	private WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	private String url(String port, String path) {
		return "http://127.0.0.1:" + port + path;
	}

	/**
	 * String.valueOf turns a still-null URL into the text null, so the wait goes on instead of
	 * throwing.
	 */
	private String loaded(WebView w, String end) throws Exception {
		waitFor(() -> String.valueOf(shadowOf(w).getLastLoadedUrl()).endsWith(end));
		return shadowOf(w).getLastLoadedUrl();
	}

	@Test
	public void eachTargetShowsItsFragmentAndChecksItsTab() {
		// Each row gives a target, the fragment it must show and the one tab that must be checked;
		// the inner loop expects every other tab to be unchecked.
		Object[][] cases = { { "PLATFORM", PlatformFragment.class, R.id.platform_pt_btn },
				{ "FIND", FindFragment.class, R.id.platform_find_btn },
				{ "SETTING", MineFragment.class, R.id.platform_setting_btn },
				{ "MESSAGE", MessageFragment.class, R.id.platform_msg_btn } };
		for (Object[] c : cases) {
			PlatformMainActivity a = home((String) c[0]);
			assertEquals(c[1], shown(a).getClass());
			for (int id : new int[] { R.id.platform_pt_btn, R.id.platform_find_btn, R.id.platform_setting_btn,
					R.id.platform_msg_btn }) {
				assertEquals(id == (Integer) c[2], tab(a, id).isChecked());
			}
		}
	}

	@Test
	public void signedOutMessageAndMineTabsOpenLogin() throws Exception {
		// Signed out, both the message tab and the mine tab send the user to LoginActivity and
		// finish the home screen.
		for (int id : new int[] { R.id.platform_msg_btn, R.id.platform_setting_btn }) {
			PlatformMainActivity a = home("PLATFORM");
			tab(a, id).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void signedInTabsSwitch() throws Exception {
		signedIn();
		PlatformMainActivity a = home("PLATFORM");
		// The click order leaves the platform tab and comes back to it, and each click must show
		// its own fragment.
		Object[][] cases = { { R.id.platform_find_btn, FindFragment.class },
				{ R.id.platform_msg_btn, MessageFragment.class }, { R.id.platform_setting_btn, MineFragment.class },
				{ R.id.platform_pt_btn, PlatformFragment.class } };
		for (Object[] c : cases) {
			tab(a, (Integer) c[0]).performClick();
			assertEquals(c[1], shown(a).getClass());
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void unreadSignalMarksTheMessageTab() {
		PlatformMainActivity a = home("PLATFORM");
		// The static RefrushHandler, nulled in startApp, has been set by the screen. The unread
		// signal swaps the message tab's top drawable, index 1 of the compound drawables, to
		// icon_xx_btn2.
		PlatformMainActivity.RefrushHandler.sendEmptyMessage(PlatformMainActivity.TAG_UNREAD_MSG);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon_xx_btn2,
				shadowOf(tab(a, R.id.platform_msg_btn).getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void backOnceToastsTwiceExits() {
		PlatformMainActivity a = home("PLATFORM");
		shown(a);
		// The first back press only shows a toast; the second finishes the screen.
		a.onBackPressed();
		assertEquals("再按一次退出美淘", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void platformPageAddsCredentialAndBridgesOnlyTheServer() throws Exception {
		signedIn();
		WebView w = web(home("PLATFORM"), R.id.platform_wn_webView);
		String site = url(APPConstants.SERVER_PORT, "/dianshang/index?siteroot=1&sitetype=PT&app=app");
		// The site URL already has a query, so the credential is joined with an ampersand. The
		// token request carries the stored user name, the digest and the org id.
		assertEquals(site + "&wq_credit=CRED", loaded(w, "CRED"));
		assertTrue(request(APPUrl.registerToken).contains("user_code=zhangsan&password=" + PWD + "&org_id=1"));
		// A foreign link loads in place and adds no bridge; only loading the server's own site URL
		// registers BNJSImpl as wqjs.
		assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://example.com/x"));
		assertNull(shadowOf(w).getJavascriptInterface("wqjs"));
		assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, site));
		assertTrue(shadowOf(w).getJavascriptInterface("wqjs") instanceof BNJSImpl);
		// No log line may contain the credential.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("CRED"));
		}
	}

	@Test
	public void signedOutPlatformPageLoadsBareUrlAtOnce() {
		WebView w = web(home("PLATFORM"), R.id.platform_wn_webView);
		assertEquals(url(APPConstants.SERVER_PORT, "/dianshang/index?siteroot=1&sitetype=PT&app=app"),
				shadowOf(w).getLastLoadedUrl());
		// Signed out, no token is requested and the bare URL loads without waiting.
		assertNull(request(APPUrl.registerToken));
	}

	@Test
	public void noticeBarShowsOnlyInItsWindowAndCloses() {
		// Only the first window spans the present; the second has ended and the third has not
		// begun, so the bar stays hidden for both. Closing the shown bar hides it and clears
		// IS_NOTICE.
		String[][] windows = { { "2020-01-01 00:00:00", "2099-01-01 00:00:00" },
				{ "2020-01-01 00:00:00", "2020-01-02 00:00:00" }, { "2098-01-01 00:00:00", "2099-01-01 00:00:00" } };
		for (String[] t : windows) {
			APPConstants.IS_NOTICE = true;
			APPConstants.NOTICE_MSG = "hello";
			APPConstants.NOTICE_START_TIME = t[0];
			APPConstants.NOTICE_END_TIME = t[1];
			PlatformMainActivity a = home("PLATFORM");
			shown(a);
			View bar = a.findViewById(R.id.notice_pt_main);
			assertEquals(t == windows[0] ? View.VISIBLE : View.GONE, bar.getVisibility());
			if (t == windows[0]) {
				assertEquals("hello", ((android.widget.TextView) a.findViewById(R.id.notice_pt_main_text)).getText().toString());
				a.findViewById(R.id.notice_pt_main_close).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(View.GONE, bar.getVisibility());
				assertFalse(APPConstants.IS_NOTICE);
			}
		}
	}

	@Test
	public void findPageAndScreenLoadWithCredentialAndOpenTheFeed() throws Exception {
		signedIn();
		// The find page comes from TOPIC_PORT and its path has no query, so the credential starts
		// one with a question mark. The tab and FindActivity load the same URL.
		String find = url(APPConstants.TOPIC_PORT, "/topic/index?wq_credit=CRED");
		assertEquals(find, loaded(web(home("FIND"), R.id.platform_fx_webView), "CRED"));
		WebView w = web(start(FindActivity.class, new Intent()), R.id.platform_fx_webView);
		assertEquals(find, loaded(w, "CRED"));
		((BNJSImpl) shadowOf(w).getJavascriptInterface("wqjs")).openDynamic();
		assertEquals(DynamicActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void minePageLoadsWithCredentialAndSettingsIconOpensSettings() throws Exception {
		signedIn();
		PlatformMainActivity a = home("SETTING");
		WebView w = web(a, R.id.mine_webView);
		assertEquals(url(APPConstants.SERVER_PORT, "/dianshang/member/my?wq_credit=CRED"), loaded(w, "CRED"));
		assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://example.com/x"));
		assertNull(shadowOf(w).getJavascriptInterface("wqjs"));
		a.findViewById(R.id.mine_main_sz).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void minePageLeftBeforeTheCredentialArrivesShowsNothing() throws Exception {
		signedIn();
		// While this thread holds the DBHelper instance's monitor, any code that synchronizes on
		// it waits. The screen is therefore built, stopped and destroyed before such work can
		// finish.
		synchronized (DBHelper.getInstance(app)) {
			Robolectric.buildActivity(PlatformMainActivity.class, new Intent().putExtra("target", "SETTING")).setup()
					.pause().stop().destroy();
		}
		// After the token request arrives, the short sleep and the idle let its reply be handled.
		// A dialog left over from the destroyed screen would fail the test.
		waitFor(() -> request(APPUrl.registerToken) != null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pickedLinkOpensInTheBlankWebScreen() throws Exception {
		WebView w = web(home("PLATFORM"), R.id.platform_wn_webView);
		String link = url(APPConstants.SERVER_PORT, "/dianshang/index?openwin=1&page=news");
		// A server link carrying openwin=1 is taken over: the call returns true and starts
		// BNAPPBlankWebViewActivity with the link in loadUrl.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link));
		Intent next = nextStarted();
		assertEquals(BNAPPBlankWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(link, next.getStringExtra("loadUrl"));
		Activity blank = start(BNAPPBlankWebViewActivity.class, next);
		// The blank screen's content view holds the WebView as its first child.
		View v = ((ViewGroup) blank.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf((WebView) v).getLastLoadedUrl());
	}

	@Test
	public void zoomShrinksOnlyBitmapsLargerThanTheScreen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		int sw = a.getWindowManager().getDefaultDisplay().getWidth();
		int sh = a.getWindowManager().getDefaultDisplay().getHeight();
		ZoomInOutImageView v = new ZoomInOutImageView(a);
		// The rows are too wide, too tall, both, and smaller than the screen. The first three must
		// shrink to fit and get narrower; a width of one and a half screens, for example, must
		// come out no wider than the screen. The last row keeps its size.
		int[][] sizes = { { sw * 3 / 2, sh / 2 }, { sw / 2, sh * 3 / 2 }, { sw * 3 / 2, sh * 3 / 2 }, { sw / 2, sh / 2 } };
		for (int[] s : sizes) {
			v.setImageBitmap(Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888));
			Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
			if (s == sizes[3]) {
				assertEquals(s[0] + "x" + s[1], b.getWidth() + "x" + b.getHeight());
			} else {
				assertTrue(b.getWidth() + "x" + b.getHeight(), b.getWidth() <= sw && b.getHeight() <= sh
						&& b.getWidth() < s[0]);
			}
		}
		// A null bitmap still leaves a BitmapDrawable, which holds no bitmap.
		v.setImageBitmap(null);
		assertNull(((BitmapDrawable) v.getDrawable()).getBitmap());
	}
}
