// Stand-in for the QQ app on the device (test hook of the QQ SDK stand-in, not the SDK's own):
// by default there is none. Only a test's own call gives it a signed-in QQ user.
package com.tencent.tauth;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class TestQQ {
	public static String openid;
	public static String accessToken;
	public static String nickname;
	public static String figureUrl;
	public static String gender;
	/** 已分享到 QQ 的参数, 供测试查看 */
	public static final List<Bundle> shared = new ArrayList<Bundle>();

	private TestQQ() {
	}

	public static void signIn(String openid, String accessToken, String nickname, String figureUrl, String gender) {
		TestQQ.openid = openid;
		TestQQ.accessToken = accessToken;
		TestQQ.nickname = nickname;
		TestQQ.figureUrl = figureUrl;
		TestQQ.gender = gender;
	}

	/** 回到默认: 没有 QQ, 清空分享记录 */
	public static void reset() {
		signIn(null, null, null, null, null);
		shared.clear();
	}
}
