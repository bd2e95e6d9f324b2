/*
 * Plain holder for one chat message, with every field as text. IMMessageAnalysis fills it from the
 * server, and MessageBean writes and reads it in the column order of its COLUMNS string.
 */
package com.bratevex.dianshang.android.vo.immessage;

/**
 * 一条消息
 */
public class IMMessageVo {
	private String id;
	private String group_id;
	private String sender_id;
	private String realname;
	private String photo;
	private String content;
	private String addtime;
	/**
	 * Set to "0" for messages parsed from the server; MessageBean can filter a page on this value.
	 */
	private String isread;
	/**
	 * Filled from LoginUserInfo at parse time, and used by MessageBean.clearByGroup to limit
	 * deletion to one unit.
	 */
	private String org_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}
}
