/*
 * Holds a user's four notification switches as "1" or "0" strings, and UserConfigDAO reads and
 * writes it. user_id has no setter because upd uses it to find the row.
 */
package com.bratevex.dianshang.android.vo.user;

/**
 * 用户的消息提醒设置，"1"开，"0"关
 */
public class UserConfig {
	private String user_id;
	private String Is_xxtx;// 消息提醒总开关
	private String Is_xxtx_tzl;// 通知栏提醒
	private String Is_xxtx_sy;// 声音
	private String Is_xxtx_zd;// 震动

	public UserConfig(String user_id, String is_xxtx, String is_xxtx_tzl, String is_xxtx_sy,
			String is_xxtx_zd) {
		this.user_id = user_id;
		this.Is_xxtx = is_xxtx;
		this.Is_xxtx_tzl = is_xxtx_tzl;
		this.Is_xxtx_sy = is_xxtx_sy;
		this.Is_xxtx_zd = is_xxtx_zd;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getIs_xxtx() {
		return Is_xxtx;
	}

	public void setIs_xxtx(String is_xxtx) {
		Is_xxtx = is_xxtx;
	}

	public String getIs_xxtx_tzl() {
		return Is_xxtx_tzl;
	}

	public void setIs_xxtx_tzl(String is_xxtx_tzl) {
		Is_xxtx_tzl = is_xxtx_tzl;
	}

	public String getIs_xxtx_sy() {
		return Is_xxtx_sy;
	}

	public void setIs_xxtx_sy(String is_xxtx_sy) {
		Is_xxtx_sy = is_xxtx_sy;
	}

	public String getIs_xxtx_zd() {
		return Is_xxtx_zd;
	}

	public void setIs_xxtx_zd(String is_xxtx_zd) {
		Is_xxtx_zd = is_xxtx_zd;
	}
}
