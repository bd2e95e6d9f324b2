/*
 * Hashes the UTF-8 bytes of text with MD5 and returns 32 lowercase hex digits; any failure,
 * including null text, is rethrown as IllegalStateException.
 */
package com.bratevex.dianshang.android.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class PasswordMD5 {
	/**
	 * @return 32位小写十六进制的MD5值
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking stops sign extension and %02x pads to two digits: byte -1 gives "ff",
				// byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
