// Stand-in for the Weibo SDK (not served): base of the requests the app sends to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
