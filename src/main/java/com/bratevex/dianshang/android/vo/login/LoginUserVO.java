/*
 * Immutable pair of username and password, built by LoginUserDao.getLoginUser from the first
 * loginuser row.
 */
package com.bratevex.dianshang.android.vo.login;

/**
 * 最后登录的用户名和密码
 */
public class LoginUserVO {
	private String username;
	private String password;

	public LoginUserVO(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
