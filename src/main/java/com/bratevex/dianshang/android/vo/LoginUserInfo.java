/*
 * Holds the logged-in user's profile as one lazily created shared instance. getIntance creates it
 * on first call, and DelLoginUserInfo drops it so the next call builds an empty one. release
 * instead blanks the existing object in place, which affects every holder of that reference.
 * IMMessageAnalysis and DynamicDAO read getOrg_id from it to tag messages and dynamics. Only the
 * two static methods are synchronized; the getters and setters are not.
 */
package com.bratevex.dianshang.android.vo;

import java.util.HashMap;

/**
 * 当前登录用户，全应用一个实例
 */
public class LoginUserInfo {
	/**
	 * Null until the first getIntance call, and null again after DelLoginUserInfo.
	 */
	private static LoginUserInfo instance;

	private boolean login;
	private String wifi_name;
	private String wifi_mac;
	private String user_id;
	private String nick;
	private String password;
	private String user_code;
	private String mail;
	private String mobile;
	private String kouhao;
	private String sex;
	private String photo;
	private String realname;
	private String external_id;
	/**
	 * Read at call time by the parser and DAOs, so changing it changes which unit later parsed
	 * messages and saved dynamics are tagged with.
	 */
	private String org_id;
	private String default_org_id;
	private String org_name;
	private String org_site_url;
	private String user_type;
	private String org_pt_id;
	private String org_pt_name;
	private String org_pt_pic_url;
	/**
	 * Same shape as the "version" map that UserService.getLoginUserInfo returns.
	 */
	private HashMap<String, String> allVersion;

	/**
	 * Synchronized so that two threads calling at once cannot each create their own instance.
	 */
	public static synchronized LoginUserInfo getIntance() {
		if (instance == null) {
			instance = new LoginUserInfo();
		}
		return instance;
	}

	/**
	 * 删除登录用户，之后getIntance()得到的是没有用户的新实例
	 */
	public static synchronized void DelLoginUserInfo() {
		// Code that kept a reference still sees the old instance with its data; only later
		// getIntance calls get a fresh one.
		instance = null;
	}

	/**
	 * 清空本实例的用户信息
	 */
	public void release() {
		// Clears every field, including login and allVersion, without replacing the instance.
		login = false;
		wifi_name = null;
		wifi_mac = null;
		user_id = null;
		nick = null;
		password = null;
		user_code = null;
		mail = null;
		mobile = null;
		kouhao = null;
		sex = null;
		photo = null;
		realname = null;
		external_id = null;
		org_id = null;
		default_org_id = null;
		org_name = null;
		org_site_url = null;
		user_type = null;
		org_pt_id = null;
		org_pt_name = null;
		org_pt_pic_url = null;
		allVersion = null;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void setAllVersion(HashMap<String, String> allVersion) {
		this.allVersion = allVersion;
	}

	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}

	public void setWifi_mac(String wifi_mac) {
		this.wifi_mac = wifi_mac;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setKouhao(String kouhao) {
		this.kouhao = kouhao;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public void setDefault_org_id(String default_org_id) {
		this.default_org_id = default_org_id;
	}

	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}

	public void setOrg_site_url(String org_site_url) {
		this.org_site_url = org_site_url;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public void setOrg_pt_id(String org_pt_id) {
		this.org_pt_id = org_pt_id;
	}

	public void setOrg_pt_name(String org_pt_name) {
		this.org_pt_name = org_pt_name;
	}

	public void setOrg_pt_pic_url(String org_pt_pic_url) {
		this.org_pt_pic_url = org_pt_pic_url;
	}
}
