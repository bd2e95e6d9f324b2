/*
 * Read-only group record: the constructor sets the values once and there are no setters.
 * GroupListService builds it with "" for missing fields.
 */
package com.bratevex.dianshang.android.vo.group;

/**
 * 群组(圈子)
 */
public class Group {
	private String id;
	private String name;
	private String photo;
	private String type;

	public Group(String id, String name, String photo, String type) {
		this.id = id;
		this.name = name;
		this.photo = photo;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getType() {
		return type;
	}
}
