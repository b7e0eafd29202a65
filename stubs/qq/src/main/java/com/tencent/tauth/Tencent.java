// Stand-in for the QQ open SDK (not served): QQ sign-in and share are QQ's services, not rebuilt.
// Answers come straight to the IUiListener on the main thread (not through onActivityResult).
// By default the device has no QQ: login and shareToQQ answer onCancel, as when the user backs out of
// the page shown in place of the missing app. With a user signed in by TestQQ.signIn, login answers
// onComplete with {ret, openid, access_token, expires_in} and shares are recorded in TestQQ.shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken qqToken = new QQToken();

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = TestQQ.openid;
		final String accessToken = TestQQ.accessToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("openid", openid);
					json.put("access_token", accessToken);
					json.put("expires_in", "7776000");
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(e.getMessage(), null));
				}
			}
		});
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		final boolean hasQQ = TestQQ.openid != null;
		if (hasQQ) {
			TestQQ.shared.add(new Bundle(params));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (hasQQ) {
					listener.onComplete(new JSONObject());
				} else {
					listener.onCancel();
				}
			}
		});
	}

	public void logout(Context context) {
		qqToken.setAccessToken(null, "0");
		qqToken.setOpenId(null);
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void releaseResource() {
	}

	/** 本替身不经 onActivityResult 回答, 故没有可处理的结果 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	/** 同上 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
