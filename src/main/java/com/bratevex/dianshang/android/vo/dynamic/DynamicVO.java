/*
 * Plain holder for one dynamic. DynamicService fills it from JSON and DynamicDAO fills it from the
 * database, with the same seven text fields in both paths.
 */
package com.bratevex.dianshang.android.vo.dynamic;

/**
 * 一条动态
 */
public class DynamicVO {
	private String id;
	private String user_id;
	/**
	 * The two fillers use different names for this field: the key "realName" in the response and
	 * the column realname in the table.
	 */
	private String realName;
	private String content;
	private String pic_url;
	private String photo;
	private String addtime;
	/**
	 * DynamicDAO does not read this flag, so it is lost when a dynamic is saved and reloaded.
	 */
	private boolean IS_SEND_SHOW;// 本人刚发布的

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setIS_SEND_SHOW(boolean IS_SEND_SHOW) {
		this.IS_SEND_SHOW = IS_SEND_SHOW;
	}
}
