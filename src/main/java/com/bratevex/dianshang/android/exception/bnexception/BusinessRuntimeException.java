/*
 * Unchecked exception whose message is text meant for the user, for example the toast SubmitAction
 * shows when a request fails.
 */
package com.bratevex.dianshang.android.exception.bnexception;

/**
 * 业务异常，message为给用户看的提示
 */
public class BusinessRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BusinessRuntimeException(String message) {
		super(message);
	}
}
