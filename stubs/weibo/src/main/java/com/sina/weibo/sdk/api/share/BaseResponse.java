// Stand-in for the Weibo SDK (not served): Weibo's answer to a share (errCode: WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
