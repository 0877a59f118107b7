/*
 * Stand-in for xUtils 2.x's HttpException (com.lidroid.xutils.exception): the error passed to
 * RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
