/*
 * Flattens a login response into a map. Each name in USER_FIELDS that the JSON contains is copied
 * as a string, and a nested "version" object, if any, is copied key by key into a HashMap<String,
 * String> under "version".
 */
package com.bratevex.dianshang.android.service.user;

import com.bratevex.dianshang.android.exception.bnexception.BusinessRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户服务
 */
public class UserService {
	/**
	 * Unlike the other parsers, fields absent from the response are absent from the map rather
	 * than "", because each one is guarded by has.
	 */
	private static final String[] USER_FIELDS = { "code", "message", "user_id", "nick",
			"user_code", "mail", "mobile", "kouhao", "sex", "photo", "realname", "external_id",
			"org_id", "org_name", "org_site_url", "user_type", "org_pt_id", "org_pt_name",
			"org_pt_pic_url" };

	/**
	 * 解析登录返回的报文
	 * 
	 * @return code、message、用户资料，以及version(HashMap&lt;String, String&gt;)
	 */
	public Map<String, Object> getLoginUserInfo(String rpstr) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(rpstr);
			for (String field : USER_FIELDS) {
				if (json.has(field)) {
					map.put(field, json.getString(field));
				}
			}
			JSONObject version = json.optJSONObject("version");
			if (version != null) {
				HashMap<String, String> versions = new HashMap<String, String>();
				Iterator<String> keys = version.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getString throws JSONException on failure, which aborts the whole login
					// parse rather than skipping that key.
					versions.put(key, version.getString(key));
				}
				map.put("version", versions);
			}
		} catch (JSONException e) {
			throw new BusinessRuntimeException("登录返回的数据有误");
		}
		return map;
	}
}
