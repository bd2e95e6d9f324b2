/*
 * Holds the message-service login id in one process-wide instance. Login stores the id, logout
 * clears it, and the user counts as online while the id is non-null; each access takes the
 * instance lock.
 */
package com.bratevex.im.message;

/**
 * 消息服务的登录状态
 */
public class MessageOperator {
	private static MessageOperator instance;
	private String loginId;

	public static synchronized MessageOperator getInstance() {
		if (instance == null) {
			instance = new MessageOperator();
		}
		return instance;
	}

	/**
	 * 用户登录消息服务
	 */
	public synchronized void login(String userId) {
		loginId = userId;
	}

	public synchronized void logout() {
		loginId = null;
	}

	public synchronized String getLoginId() {
		return loginId;
	}

	public synchronized boolean isOnLine() {
		return loginId != null;
	}
}
