// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): a failed request
// (connection error, or an HTTP answer code of 300 and above).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int code, String detailMessage) {
		super(code + " " + detailMessage);
	}
}
