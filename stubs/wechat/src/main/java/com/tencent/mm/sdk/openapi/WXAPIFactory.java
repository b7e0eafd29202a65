// Stand-in for the WeChat SDK (not served): sign-in, share and pay are WeChat's services, not rebuilt.
// By default the device has no WeChat: isWXAppInstalled() is false and sendReq() returns false, with no
// answer. When a test installs a signed-in WeChat (TestWeChat.install), sendReq() answers as WeChat does:
// it starts the app's wxapi.WXEntryActivity (sign-in, share) or wxapi.WXPayEntryActivity (pay) with the
// answer in the Intent's extras, which handleIntent() reads and passes to the handler's onResp(). A paid PayReq is
// first reported, as WeChat pay's servers do, to the merchant's notify address: the WeChat backend stand-in at the
// address the app uses (system property woyaopao.server), /wx/pay/notify?prepayid=...
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		// 在 Activity 的字段初始化时就会创建, 所以到 sendReq 时才用 context
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			return TestWeChat.authCode != null;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			BaseResp resp;
			String entry = ".wxapi.WXEntryActivity";
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = TestWeChat.authCode;
				resp = auth;
			} else if (req instanceof PayReq) {
				resp = new PayResp();
				resp.errCode = TestWeChat.paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				if (TestWeChat.paid) {
					notifyPaid(((PayReq) req).prepayId);
				}
				entry = ".wxapi.WXPayEntryActivity";
			} else {
				TestWeChat.shared.add((SendMessageToWX.Req) req);
				resp = new SendMessageToWX.Resp();
			}
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			String pkg = context.getPackageName();
			Intent intent = new Intent().setClassName(pkg, pkg + entry).putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		private void notifyPaid(String prepayId) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("woyaopao.server",
						"http://127.0.0.1:8080") + "/wx/pay/notify?prepayid=" + URLEncoder.encode(String.valueOf(prepayId),
								"UTF-8")).openConnection();
				conn.getResponseCode();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey("_wx_command_type")) {
				return false;
			}
			BaseResp resp;
			switch (extras.getInt("_wx_command_type")) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp();
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayResp();
				break;
			default:
				resp = new SendMessageToWX.Resp();
				break;
			}
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
