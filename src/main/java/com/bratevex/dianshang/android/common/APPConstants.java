/*
 * Static settings and device-state helpers. The server address parts are public static fields,
 * read from system properties with fallbacks; the topic port and message-server address start as
 * copies of those values. The notice-bar and upload flags are mutable globals that other code
 * sets. The helpers ask the platform's connectivity, wifi and activity services about network
 * state, the current wifi and running services.
 */
package com.bratevex.dianshang.android.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统常量。服务器地址默认指向本机，可用系统属性 dianshang.server.ip、dianshang.server.port 改指其他服务器
 */
public class APPConstants {
	/**
	 * These fields are not final, so other code may change them at run time. Values copied from
	 * them below are taken once at class load and do not follow later changes.
	 */
	public static String SERVER_PROTOCOL = "http://";
	public static String SERVER_IP = System.getProperty("dianshang.server.ip", "127.0.0.1");
	public static String SERVER_PORT = System.getProperty("dianshang.server.port", "18080");
	public static String SERVER_NAME = "/dianshang";
	// 发现（专题）服务器
	public static String TOPIC_PORT = SERVER_PORT;
	public static String TOPIC_SERVER_NAME = "/topic";
	// 消息服务器地址，版本检查可更新
	public static String app_pdj_ip = SERVER_IP;

	public static String wifi_name = "";
	public static String wifi_tips = "";
	// 公告栏
	public static String NOTICE_MSG = "";
	public static boolean IS_NOTICE = false;
	public static String NOTICE_START_TIME = "";
	public static String NOTICE_END_TIME = "";
	// 上传标示量
	public static boolean IS_UPLOAD_APP = true;
	public static boolean IS_UPLOAD_ORGS = true;
	public static boolean IS_GROUP_USER_LOAD = true;

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	/**
	 * wifi是否打开
	 */
	public static boolean isOpenWifi(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A device without wifi may return no WifiManager, which counts as wifi off.
		return wm != null && wm.isWifiEnabled();
	}

	/**
	 * 移动网络是否连接
	 */
	public static boolean isMobileOpen(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的wifi的名称(ssid)和mac
	 */
	public static List<Map<String, String>> getWifiName(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// With wifi off the list is empty, not null; with wifi on it holds at most one map, keyed
		// "ssid" and "mac".
		if (!isOpenWifi(context)) {
			return list;
		}
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		if (info != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ssid", info.getSSID());
			map.put("mac", info.getMacAddress());
			list.add(map);
		}
		return list;
	}

	/**
	 * 服务是否在运行
	 * 
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// Matches on the full class name, for example IMMessageGetService.class.getName().
				if (className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
