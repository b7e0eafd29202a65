// Stand-in for the Weibo SDK (not served): the app key, redirect URL and scope of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	/**
	 * This stub ignores all four arguments; Weibo's AuthInfo keeps them.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
