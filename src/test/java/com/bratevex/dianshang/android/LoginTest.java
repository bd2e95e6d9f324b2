/*
 * Drives the login, register and find-password screens against the test server. Helpers open
 * LoginActivity with its fields typed, wait for a toast and read stored group ids. Each test sets
 * the server's reply and clicks a button. It then checks the toast, the form the server got, the
 * next screen, and what was stored in the database, the preferences and LoginUserInfo.
 */
package com.bratevex.dianshang.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import com.bratevex.dianshang.android.activity.*;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.common.APPUrl;
import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.group.GroupDAO;
import com.bratevex.dianshang.android.vo.login.LoginUserDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 6: the login screen, register and find password. */
public class LoginTest extends AppTestBase {
	/**
	 * A successful reply for user 1 of org 1. Its id, name and photo must end up in the user table
	 * and in LoginUserInfo.
	 */
	private static final String OK = "{\"code\":\"0000\",\"message\":\"ok\",\"user_id\":\"1\",\"realname\":\"张三\","
			+ "\"photo\":\"p.jpg\",\"org_id\":\"1\",\"version\":{\"bbh\":\"1.0\"}}";

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A toast that depends on a server reply shows only after the request completes, so the check
	 * waits instead of reading at once.
	 */
	private void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private LoginActivity login(String name, String pwd) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_user_name, name);
		type(login, R.id.login_user_pwd, pwd);
		return login;
	}

	/**
	 * Joins with a semicolon the ids GroupDAO gives for type list 1,2,3,5,6 and for type 4. After
	 * the successful login below it reads 11;14, since group 11 has type 1 and group 14 has type
	 * 4.
	 */
	private String groups() {
		return new GroupDAO(app).getAllIds("1", "1", "1,2,3,5,6") + ";" + new GroupDAO(app).getAllIds("1", "1", "4");
	}

	@Test
	public void emptyFieldsAreRefusedAndFocusSwapsBackgrounds() throws Exception {
		LoginActivity login = login("", "");
		EditText name = login.findViewById(R.id.login_user_name), pwd = login.findViewById(R.id.login_user_pwd);
		// The name is checked before the password, and neither empty form reaches the server.
		login.findViewById(R.id.login_btn).performClick();
		toast("请输入用户名");
		type(login, R.id.login_user_name, "zhangsan");
		login.findViewById(R.id.login_btn).performClick();
		toast("请输入密码");
		assertNull(request(APPUrl.loginUrl));
		// The focused field shows its _org background and the other field its plain one.
		pwd.requestFocus();
		assertEquals(R.drawable.login_user_name, shadowOf(name.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.login_password_org, shadowOf(pwd.getBackground()).getCreatedFromResId());
		name.requestFocus();
		assertEquals(R.drawable.login_user_name_org, shadowOf(name.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.login_password, shadowOf(pwd.getBackground()).getCreatedFromResId());
	}

	@Test
	public void failedLoginToastsTheServerMessage() throws Exception {
		reply(APPUrl.loginUrl, "{\"code\":\"1001\",\"message\":\"用户名或密码错误\"}");
		login("zhangsan", "bad").findViewById(R.id.login_btn).performClick();
		toast("用户名或密码错误");
		// When the reply has no message, a fixed failure text is shown instead.
		reply(APPUrl.loginUrl, "{\"code\":\"1001\"}");
		login("zhangsan", "bad").findViewById(R.id.login_btn).performClick();
		toast("登录失败");
		// A failed login starts no screen and stores no user.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(new LoginUserDao(app).getLoginUser());
		assertFalse(LoginUserInfo.getIntance().isLogin());
	}

	@Test
	public void rightPasswordStoresUserLoadsGroupsAndOpensHome() throws Exception {
		reply(APPUrl.loginUrl, OK);
		reply(APPUrl.myGroupList, "{\"code\":\"0000\",\"allGroups\":[{\"id\":\"11\",\"name\":\"a\",\"type\":\"1\"},"
				+ "{\"id\":\"14\",\"name\":\"b\",\"type\":\"4\"}]}");
		LoginActivity login = login("zhangsan", "123456");
		((CheckBox) login.findViewById(R.id.is_remeber_user)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		Intent home = nextStarted();
		assertEquals(PlatformMainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("IS_LOGIN", false));
		waitFor(login::isFinishing);
		// The form is posted with no query, so the stored request begins with an ampersand. The
		// password is sent, and stored, as its digest.
		assertTrue(request(APPUrl.loginUrl).startsWith("&username=zhangsan&password=e14fcd72fc01736928c70c08a0328de5"));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", new LoginUserDao(app).getLoginUser().getPassword());
		assertEquals("zhangsan", app.getSharedPreferences("LOGIN_INFO", 0).getString("USER", ""));
		SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT USER_ID||REALNAME||PHOTO FROM user", null);
		assertTrue(c.moveToFirst());
		assertEquals("1张三p.jpg", c.getString(0));
		c.close();
		db.close();
		LoginUserInfo user = LoginUserInfo.getIntance();
		assertTrue(user.isLogin());
		assertEquals("1", user.getUser_id());
		assertEquals("张三", user.getRealname());
		assertEquals("1", user.getOrg_id());
		final Intent[] im = new Intent[1];
		waitFor(() -> (im[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(IMMessageGetService.class.getName(), im[0].getComponent().getClassName());
		// The group list is fetched for all six types, and its two groups are stored by type.
		assertTrue(request(APPUrl.myGroupList).contains("user_id=1&org_id=1&type=1,2,3,4,5,6"));
		assertEquals("11;14", groups());
	}

	@Test
	public void storedGroupsStartTheServiceWithoutFetching() throws Exception {
		// With groups already stored, the login still starts the service but does not fetch the
		// group list.
		new GroupDAO(app).addOne("11", "a", "", "1", "1", "3", "1", "1");
		new GroupDAO(app).addOne("14", "b", "", "1", "1", "4", "1", "4");
		reply(APPUrl.loginUrl, OK);
		login("zhangsan", "123456").findViewById(R.id.login_btn).performClick();
		nextStarted();
		assertEquals(IMMessageGetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The sleep gives any stray group request time to arrive before its absence is checked.
		// With remember left unticked, no user name is saved.
		Thread.sleep(300);
		assertNull(request(APPUrl.myGroupList));
		assertEquals("", app.getSharedPreferences("LOGIN_INFO", 0).getString("USER", ""));
	}

	@Test
	public void registerLinkPostsTheFormAndReturnsToLogin() throws Exception {
		LoginActivity login = login("", "");
		login.findViewById(R.id.login_goin_reg).performClick();
		Intent next = nextStarted();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		RegisterActivity reg = start(RegisterActivity.class, next);
		reply(APPUrl.regUrl, "{\"code\":\"0000\",\"message\":\"注册成功\"}");
		type(reg, R.id.reg_user_name, "newbie");
		type(reg, R.id.reg_user_pwd, "123456");
		reg.findViewById(R.id.reg_btn).performClick();
		// A successful registration returns to LoginActivity, shows the server's message and
		// finishes the register screen.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		// The form ends with the user name and the password digest.
		assertTrue(request(APPUrl.regUrl).endsWith("&username=newbie&password=e14fcd72fc01736928c70c08a0328de5"));
	}

	@Test
	public void registerRefusesEmptyFieldsAndShowsRefusal() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		reg.findViewById(R.id.reg_btn).performClick();
		toast("请输入用户名");
		type(reg, R.id.reg_user_name, "zhangsan");
		reg.findViewById(R.id.reg_btn).performClick();
		toast("请输入密码");
		assertNull(request(APPUrl.regUrl));
		// A refusal from the server is shown as a toast, and the screen stays open.
		reply(APPUrl.regUrl, "{\"code\":\"1003\",\"message\":\"用户名已存在\"}");
		type(reg, R.id.reg_user_pwd, "1");
		reg.findViewById(R.id.reg_btn).performClick();
		toast("用户名已存在");
		assertFalse(reg.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void lostPasswordLinkOpensThePhoneTabWhichPostsTheNumber() throws Exception {
		login("", "").findViewById(R.id.login_lost_pwd).performClick();
		FindPwdActivity find = start(FindPwdActivity.class, nextStarted());
		// The find-password screen opens on the phone tab, whose content is an intent for
		// PhoneFindPwdActivity; the test starts that screen itself.
		TabHost.TabSpec tab = shadowOf(find.getTabHost()).getCurrentTabSpec();
		assertEquals("电话找回", find.getTabHost().getCurrentTabTag());
		Intent content = shadowOf(tab).getContentAsIntent();
		assertEquals(PhoneFindPwdActivity.class.getName(), content.getComponent().getClassName());
		PhoneFindPwdActivity phone = start(PhoneFindPwdActivity.class, content);
		reply(APPUrl.lookforPwdUrl, "{\"code\":\"0000\",\"message\":\"新密码已发送至手机13800000001\"}");
		type(phone, R.id.find_pwd_account, "13800000001");
		phone.findViewById(R.id.find_pwd_btn).performClick();
		toast("新密码已发送至手机13800000001");
		assertTrue(request(APPUrl.lookforPwdUrl).endsWith("&mobile=13800000001"));
		// After success the number field is cleared.
		assertEquals("", ((EditText) phone.findViewById(R.id.find_pwd_account)).getText().toString());
	}

	@Test
	public void findPasswordRefusesEmptyAndKeepsAnUnknownNumber() throws Exception {
		PhoneFindPwdActivity phone = start(PhoneFindPwdActivity.class, new Intent());
		phone.findViewById(R.id.find_pwd_btn).performClick();
		toast("请输入手机号");
		assertNull(request(APPUrl.lookforPwdUrl));
		reply(APPUrl.lookforPwdUrl, "{\"code\":\"1004\",\"message\":\"该手机号未注册\"}");
		// After a refusal the typed number stays in the field.
		type(phone, R.id.find_pwd_account, "139");
		phone.findViewById(R.id.find_pwd_btn).performClick();
		toast("该手机号未注册");
		assertEquals("139", ((EditText) phone.findViewById(R.id.find_pwd_account)).getText().toString());
	}
}
