/*
 * Wraps the users/show request. The token given at construction is kept, and its string is passed
 * with the uid and listener to WeiboApi.usersShow. Context and appKey are taken but not stored.
 */
package com.fenberix.woyaopao.oauth;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboApi;

/**
 * 微博用户接口：users/show 根据用户 ID 取用户信息，结果（JSON）交给 RequestListener
 */
public class UsersAPI {

	private Oauth2AccessToken mAccessToken;

	/** appKey 由微博开放平台核对，这里不再使用 */
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** 根据用户 ID 获取用户信息 */
	public void show(long uid, RequestListener listener) {
		WeiboApi.usersShow(uid, mAccessToken.getToken(), listener);
	}
}
