// Stand-in for the Weibo SDK (not served): Weibo sign-in is Weibo's service, not rebuilt.
// The answer comes straight to the WeiboAuthListener on the main thread (authorizeCallBack has
// nothing to do). By default the device has no Weibo: onCancel, as when the user backs out of the
// page shown in place of the missing app. With a user signed in by TestWeibo.signIn: onComplete with
// uid, access_token, expires_in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.net.TestWeibo;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final String uid = TestWeibo.uid;
		final String accessToken = TestWeibo.accessToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", accessToken);
				values.putString("expires_in", "157679999");
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
