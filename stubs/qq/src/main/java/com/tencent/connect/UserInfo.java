// Stand-in for the QQ open SDK (not served): get_user_info of the signed-in QQ user (TestQQ).
// A token that is not the signed-in user's answers onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.TestQQ;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = token.isSessionValid() && token.getOpenId().equals(TestQQ.openid)
				&& token.getAccessToken().equals(TestQQ.accessToken);
		final String nickname = TestQQ.nickname, figureUrl = TestQQ.figureUrl, gender = TestQQ.gender;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new UiError("access token check failed", null));
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("msg", "");
					json.put("nickname", nickname);
					json.put("gender", gender);
					// Only figureurl and figureurl_qq_2 are filled, both with the same URL, while
					// the real get_user_info also returns other sizes such as figureurl_qq_1.
					json.put("figureurl", figureUrl);
					json.put("figureurl_qq_2", figureUrl);
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(e.getMessage(), null));
				}
			}
		});
	}
}
