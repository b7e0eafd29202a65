// Stand-in for the Weibo SDK (not served): receiver of Weibo's share answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
