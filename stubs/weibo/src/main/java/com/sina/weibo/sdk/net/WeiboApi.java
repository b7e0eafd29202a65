// Stand-in for Weibo's open API server (not served): users/show of the signed-in user (TestWeibo),
// for the app's oauth.UsersAPI. The answer comes to the RequestListener on the main thread: the user's
// JSON, or a WeiboException carrying Weibo's error JSON when the uid or token is not the signed-in one.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboApi {

	private WeiboApi() {
	}

	public static void usersShow(final long uid, String accessToken, final RequestListener listener) {
		final boolean valid = TestWeibo.uid != null && TestWeibo.uid.equals(String.valueOf(uid))
				&& TestWeibo.accessToken.equals(accessToken);
		final String screenName = TestWeibo.screenName, avatarHd = TestWeibo.avatarHd;
		final String location = TestWeibo.location, description = TestWeibo.description;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onWeiboException(new WeiboException(
							"{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":\"/2/users/show.json\"}"));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("idstr", String.valueOf(uid));
					user.put("screen_name", screenName);
					user.put("name", screenName);
					user.put("location", location);
					user.put("description", description);
					user.put("avatar_hd", avatarHd);
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
