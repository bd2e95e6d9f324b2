/*
 * Turns the JSON text of a dynamics response into a map for the caller: "code" and "message" are
 * copied as strings, and "allDynamic" holds a LinkedList of DynamicVO when the response has that
 * array. Malformed JSON becomes a BusinessRuntimeException carrying a user-facing message.
 */
package com.bratevex.dianshang.android.service.dynamic;

import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;
import com.bratevex.dianshang.android.vo.dynamic.DynamicVO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态服务
 */
public class DynamicService {
	/**
	 * 解析单位动态
	 * 
	 * @return code、message和allDynamic(LinkedList&lt;DynamicVO&gt;)
	 */
	public Map<String, Object> getAllDynamic(String rpstr) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(rpstr);
			// optString yields "" for a missing key, so "code" and "message" are always present in
			// the map.
			map.put("code", json.optString("code"));
			map.put("message", json.optString("message"));
			JSONArray items = json.optJSONArray("allDynamic");
			// Without the array, "allDynamic" is left out of the map rather than set to an empty
			// list, so callers must check for the key.
			if (items != null) {
				LinkedList<DynamicVO> list = new LinkedList<DynamicVO>();
				for (int i = 0; i < items.length(); i++) {
					// An element that is not a JSON object throws here and fails the whole parse,
					// not just that item.
					JSONObject item = items.getJSONObject(i);
					DynamicVO vo = new DynamicVO();
					vo.setId(item.optString("id"));
					vo.setUser_id(item.optString("user_id"));
					vo.setRealName(item.optString("realName"));
					vo.setContent(item.optString("content"));
					vo.setPic_url(item.optString("pic_url"));
					vo.setPhoto(item.optString("photo"));
					vo.setAddtime(item.optString("addtime"));
					list.add(vo);
				}
				map.put("allDynamic", list);
			}
		} catch (JSONException e) {
			throw new BusinessRuntimeException("动态数据有误");
		}
		return map;
	}
}
