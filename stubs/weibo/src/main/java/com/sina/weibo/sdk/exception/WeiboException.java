// Stand-in for the Weibo SDK (not served): a failed Weibo call; the message is Weibo's error JSON.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
