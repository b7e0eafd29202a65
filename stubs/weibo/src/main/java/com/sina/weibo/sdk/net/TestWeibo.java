// Stand-in for the Weibo app and account on the device (test hook of the Weibo SDK stand-in, not the
// SDK's own): by default there is none. Only a test's own call gives it a signed-in Weibo user
// (uid: digits, the app reads it with Long.parseLong).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import java.util.ArrayList;
import java.util.List;

public final class TestWeibo {
	public static String uid;
	public static String accessToken;
	public static String screenName;
	public static String avatarHd;
	public static String location;
	public static String description;
	/** 已发给微博的分享请求, 供测试查看 */
	public static final List<SendMultiMessageToWeiboRequest> shared = new ArrayList<SendMultiMessageToWeiboRequest>();

	private TestWeibo() {
	}

	public static void signIn(String uid, String accessToken, String screenName, String avatarHd, String location,
			String description) {
		TestWeibo.uid = uid;
		TestWeibo.accessToken = accessToken;
		TestWeibo.screenName = screenName;
		TestWeibo.avatarHd = avatarHd;
		TestWeibo.location = location;
		TestWeibo.description = description;
	}

	/** 回到默认: 没有微博, 清空分享记录 */
	public static void reset() {
		signIn(null, null, null, null, null, null);
		shared.clear();
	}
}
