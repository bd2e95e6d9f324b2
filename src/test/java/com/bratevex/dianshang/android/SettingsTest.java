package com.bratevex.dianshang.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.EditText;

import com.bratevex.dianshang.android.activity.*;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.common.*;
import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.login.LoginUserDao;
import com.bratevex.dianshang.android.vo.user.UserConfigDAO;
import com.bratevex.im.message.MessageOperator;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** Jobs 13 (settings, password, logout) and 2 (update download). */
public class SettingsTest extends AppTestBase {
	private static final String OLD = "e10adc3949ba59abbe56e057f20f883e", NEW = "508df4cb2f4d8f80519256258cfb975f";
	private static final int ON = R.drawable.setting_icon_checkbox_checked, OFF = R.drawable.setting_icon_checkbox,
			OFFN = R.drawable.setting_icon_checkbox_null, ONN = R.drawable.setting_icon_checkbox_checked_null;

	private void drawn(Activity a, int... icons) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] ids = { R.id.setting_xxtx_main, R.id.setting_xxtx_tzl, R.id.setting_xxtx_sy, R.id.setting_xxtx_zd };
		for (int i = 0; i < 4; i++) {
			assertEquals(icons[i], shadowOf(a.findViewById(ids[i]).getBackground()).getCreatedFromResId());
		}
	}

	private void saveUser() {
		var db = DBHelper.getInstance(app).getWritableDatabase();
		db.execSQL("INSERT INTO loginuser VALUES ('zhangsan','" + OLD + "')");
		db.close();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String name(Intent i) {
		return i.getComponent().getClassName();
	}

	private String next() throws Exception {
		return name(nextStarted());
	}

	@Test
	public void switchesAreStoredPerUserAndGreyedWhenOff() {
		signIn("1", "1");
		var s = start(SettingActivity.class, new Intent());
		drawn(s, ON, ON, ON, ON);
		click(s, R.id.setting_xxtx_tzl);
		drawn(s, ON, OFF, ON, ON);
		assertEquals("0", new UserConfigDAO(app).getConfigByUserId("1").getIs_xxtx_tzl());
		click(s, R.id.setting_xxtx_main);
		click(s, R.id.setting_xxtx_sy);
		drawn(s, OFF, OFFN, ONN, ONN);
		s = start(SettingActivity.class, new Intent());
		drawn(s, OFF, OFFN, ONN, ONN);
		click(s, R.id.setting_xxtx_main);
		drawn(s, ON, OFF, ON, ON);
	}

	@Test
	public void aboutAndHelpOpenTheWebPages() throws Exception {
		signIn("1", "1");
		var s = start(SettingActivity.class, new Intent());
		String base = "http://127.0.0.1:" + APPConstants.SERVER_PORT + "/dianshang/uploads/";
		click(s, R.id.setting_gywq);
		var page = nextStarted();
		assertEquals(BNWebViewActivity.class.getName(), name(page));
		assertEquals(base + "about.jsp", page.getStringExtra("loadUrl"));
		assertEquals("关于美淘", page.getStringExtra("title"));
		click(s, R.id.setting_help);
		page = nextStarted();
		assertEquals(base + "help.jsp", page.getStringExtra("loadUrl"));
		assertEquals("帮助", page.getStringExtra("title"));
	}

	@Test
	public void passwordChangeIsCheckedPostedAndStored() throws Exception {
		signIn("1", "1");
		saveUser();
		var s = start(SettingActivity.class, new Intent());
		click(s, R.id.setting_pwd);
		assertTrue(s.isFinishing());
		var p = start(SetPersonPwdActivity.class, nextStarted());
		click(p, R.id.pwd_submit);
		assertEquals("请输入原密码和新密码", ShadowToast.getTextOfLatestToast());
		type(p, R.id.pwd_old, "000000");
		type(p, R.id.pwd_new, "234567");
		type(p, R.id.pwd_repeat, "234568");
		click(p, R.id.pwd_submit);
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(p, R.id.pwd_repeat, "234567");
		reply(APPUrl.pwdeditor, "{\"code\":\"1001\",\"message\":\"原密码错误\"}");
		click(p, R.id.pwd_submit);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
		type(p, R.id.pwd_old, "123456");
		reply(APPUrl.pwdeditor, "{\"code\":\"0000\",\"message\":\"修改成功\"}");
		click(p, R.id.pwd_submit);
		assertEquals(SettingActivity.class.getName(), next());
		assertTrue(p.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("&user_id=1&old_password=" + OLD + "&new_password=" + NEW, request(APPUrl.pwdeditor));
		assertEquals(NEW, new LoginUserDao(app).getLoginUser().getPassword());
		java.lang.reflect.Field pwd = LoginUserInfo.class.getDeclaredField("password");
		pwd.setAccessible(true);
		assertEquals(NEW, pwd.get(LoginUserInfo.getIntance()));
	}

	@Test
	public void logoutClearsTheUserAndStopsTheHeartbeat() throws Exception {
		signIn("1", "1");
		saveUser();
		Robolectric.buildService(IMMessageGetService.class).create().startCommand(0, 1);
		var am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		var other = start(SetPersonPwdActivity.class, new Intent());
		var s = start(SettingActivity.class, new Intent());
		click(s, R.id.cancellogin);
		var confirm = dialog();
		assertEquals("确认注销？", shadowOf(confirm).getMessage());
		ok(confirm);
		assertEquals(LoginActivity.class.getName(), next());
		assertTrue(s.isFinishing() && other.isFinishing());
		assertNull(LoginUserInfo.getIntance().getUser_id());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(IMMessageGetService.isLogin);
		assertNull(MessageOperator.getInstance().getLoginId());
		assertNull(new LoginUserDao(app).getLoginUser());
		assertEquals(IMMessageGetService.class.getName(), name(shadowOf(app).getNextStoppedService()));
	}

	private AlertDialog update(String shown) throws Exception {
		installSignature();
		reply(APPUrl.checkVersionUrl, "0000,bbh=2.0|apkupd=new");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(MainActivity.class, new Intent());
		waitFor(() -> dialog() != null);
		ok(dialog());
		waitFor(() -> shown.equals(shadowOf(dialog()).getMessage()));
		return dialog();
	}

	@Test
	public void updateIsDownloadedThenOffersToInstall() throws Exception {
		byte[] apk = new byte[5000];
		new Random(1).nextBytes(apk);
		replyBytes("/dianshang/uploads/MeiTao.apk", apk);
		var offer = update("新版本美淘客户端已经下载完成，你要现在就安装吗？");
		var file = new File(Environment.getExternalStorageDirectory(), "MeiTao.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		NotificationManager n = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("美淘APP下载完成", shadowOf(n).getNotification(R.drawable.ic_launcher).tickerText);
		ok(offer);
		var install = nextStarted();
		assertEquals(file.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedDownloadGoesOnToSignIn() throws Exception {
		ok(update("文件下载失败，请去官网自行下载，现在进入APP"));
		assertEquals(PlatformMainActivity.class.getName(), next());
		replyBytes("/dianshang/uploads/MeiTao.apk", new byte[1]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		var got = new ArrayList<Integer>();
		new AppFileDownUtils(app, new Handler(Looper.getMainLooper(), m -> got.add(m.what))).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(AppFileDownUtils.MSG_FAILURE), got);
	}
}
