/*
 * Reuses the phone password-recovery screen, but submits the account under the key "mail" and
 * labels the field 邮箱.
 */
package com.bratevex.dianshang.android.activity;

/**
 * 邮箱找回密码：服务器把新密码发到用户的邮箱
 */
public class MailFindPwdActivity extends PhoneFindPwdActivity {
	@Override
	protected String getAccountKey() {
		return "mail";
	}

	@Override
	protected String getAccountName() {
		return "邮箱";
	}
}
