/*
 * Converts a message response into IMMessageVo objects and fills gaps from local data. toVo maps
 * each item, stamps the current user's org_id from LoginUserInfo and marks the message unread.
 * When the response lacks a name or photo, it looks the sender up in UserDAO. getMsg returns
 * "code", "message" and "allIMMsg" the same way the other parsers do, and turns JSON errors into a
 * BusinessRuntimeException.
 */
package com.bratevex.dianshang.android.service.immessage;

import android.content.Context;

import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.vo.LoginUserInfo;
import com.bratevex.dianshang.android.vo.immessage.IMMessageVo;
import com.bratevex.dianshang.android.vo.user.UserDAO;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的消息
 */
public class IMMessageAnalysis {
	private UserDAO userDAO;
	private String groupId;

	/**
	 * @param groupId 消息所属的群组，为null时取报文中每条消息的group_id
	 */
	public IMMessageAnalysis(UserDAO userDAO, String groupId, Context context) {
		this.userDAO = userDAO;
		// A non-null value here overrides every item's own group_id, so all parsed messages land
		// in one group.
		this.groupId = groupId;
	}

	/**
	 * @return code、message和allIMMsg(LinkedList&lt;IMMessageVo&gt;)
	 */
	public HashMap<String, Object> getMsg(String rpstr) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(rpstr);
			map.put("code", json.optString("code"));
			map.put("message", json.optString("message"));
			JSONArray items = json.optJSONArray("allIMMsg");
			if (items != null) {
				LinkedList<IMMessageVo> list = new LinkedList<IMMessageVo>();
				for (int i = 0; i < items.length(); i++) {
					list.add(toVo(items.getJSONObject(i)));
				}
				map.put("allIMMsg", list);
			}
		} catch (JSONException e) {
			throw new BusinessRuntimeException("消息数据有误");
		}
		return map;
	}

	private IMMessageVo toVo(JSONObject item) {
		IMMessageVo vo = new IMMessageVo();
		vo.setId(item.optString("id"));
		vo.setGroup_id(groupId != null ? groupId : item.optString("group_id"));
		vo.setSender_id(item.optString("sender_id"));
		vo.setContent(item.optString("content"));
		vo.setAddtime(item.optString("addtime"));
		// Parsed messages always start as "0"; MessageBean can later filter a page on this column.
		vo.setIsread("0");
		vo.setOrg_id(LoginUserInfo.getIntance().getOrg_id());
		vo.setRealname(item.optString("realname"));
		vo.setPhoto(item.optString("photo"));
		// 报文中没有发送人姓名、头像时取本地的用户资料
		if ("".equals(vo.getRealname()) || "".equals(vo.getPhoto())) {
			HashMap<String, String> user = userDAO.getUser(vo.getSender_id());
			if (user != null) {
				if ("".equals(vo.getRealname())) {
					vo.setRealname(user.get("realname"));
				}
				if ("".equals(vo.getPhoto())) {
					vo.setPhoto(user.get("photo"));
				}
			}
		}
		return vo;
	}
}
