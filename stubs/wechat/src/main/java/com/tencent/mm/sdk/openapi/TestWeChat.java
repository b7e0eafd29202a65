// Stand-in for the WeChat app on the device (test hook of the WeChat SDK stand-in, not the SDK's own):
// by default there is none. Only a test's own call installs a signed-in WeChat or makes pay answer paid.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public final class TestWeChat {
	static String authCode;
	static boolean paid;
	/** 已发给微信的分享请求, 供测试查看 */
	public static final List<SendMessageToWX.Req> shared = new ArrayList<SendMessageToWX.Req>();

	private TestWeChat() {
	}

	/** 装上已登录的微信: 登录请求答以此 code (服务器替身据此换 access_token) */
	public static void install(String authCode) {
		TestWeChat.authCode = authCode;
	}

	/** 微信支付答 0 (已付) 或 -2 (未付, 默认) */
	public static void setPaid(boolean paid) {
		TestWeChat.paid = paid;
	}

	/** 回到默认: 没有微信, 未付, 清空分享记录 */
	public static void reset() {
		authCode = null;
		paid = false;
		shared.clear();
	}
}
