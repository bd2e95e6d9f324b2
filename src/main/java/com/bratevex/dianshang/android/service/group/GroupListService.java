/*
 * Parses a group list response into a map holding "code", "message" and, when the "allGroups"
 * array is present, a LinkedList of Group in the array's order; malformed JSON surfaces as a
 * BusinessRuntimeException.
 */
package com.bratevex.dianshang.android.service.group;

import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.vo.group.Group;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组服务
 */
public class GroupListService {
	/**
	 * 解析我的群组列表
	 * 
	 * @return code、message和allGroups(LinkedList&lt;Group&gt;)
	 */
	public HashMap<String, Object> myGroupList(String rpstr) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(rpstr);
			map.put("code", json.optString("code"));
			map.put("message", json.optString("message"));
			JSONArray groups = json.optJSONArray("allGroups");
			if (groups != null) {
				LinkedList<Group> list = new LinkedList<Group>();
				for (int i = 0; i < groups.length(); i++) {
					JSONObject g = groups.getJSONObject(i);
					// Each missing field becomes "" through optString, so a Group built here never
					// holds null.
					list.add(new Group(g.optString("id"), g.optString("name"), g.optString("photo"),
							g.optString("type")));
				}
				map.put("allGroups", list);
			}
		} catch (JSONException e) {
			throw new BusinessRuntimeException("群组数据有误");
		}
		return map;
	}
}
