// Stand-in for the Weibo SDK (not served): Weibo share is Weibo's service, not rebuilt.
// sendRequest answers as Weibo does: it starts the calling activity again (action
// ACTION_SDK_REQ_ACTIVITY, single top) with the answer in the Intent's extras; the activity's
// onNewIntent passes it to handleWeiboResponse, which calls onResponse. By default the device has
// no Weibo: the answer is ERR_CANCEL, as when the user backs out of the page shown in place of the
// missing app. With a user signed in by TestWeibo.signIn the answer is ERR_OK and the request is
// recorded in TestWeibo.shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.net.TestWeibo;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI();
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return TestWeibo.uid != null;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra("_weibo_resp_errcode", WBConstants.ErrorCode.ERR_FAIL);
			handler.onResponse(resp);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
				WeiboAuthListener listener) {
			int errCode = WBConstants.ErrorCode.ERR_CANCEL;
			if (TestWeibo.uid != null) {
				TestWeibo.shared.add((SendMultiMessageToWeiboRequest) request);
				errCode = WBConstants.ErrorCode.ERR_OK;
			}
			Intent intent = new Intent(activity, activity.getClass());
			intent.setAction("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("_weibo_resp_errcode", errCode);
			activity.startActivity(intent);
			return true;
		}
	}
}
