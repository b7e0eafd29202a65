/*
 * Stores a Weibo OAuth token's uid, token string and expiry in a private SharedPreferences file
 * and rebuilds an Oauth2AccessToken from it. Writer and reader share the file name and keys, so
 * these must change together.
 */
package com.fenberix.woyaopao.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 把微博的 Token 保存在 SharedPreferences 里，下次读取
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/** 保存 Token */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null argument returns silently and nothing is written.
		if (null == context || null == token) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		// commit writes synchronously, so a read right after it sees the new values.
		editor.commit();
	}

	/** 读取 Token；没有保存过时返回一个无效的 Token（isSessionValid() 为 false） */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// A fresh token is returned even for a null context, so callers never get null.
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (null == context) {
			return token;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		// Keys that were never written give empty strings and an expiry of 0.
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}
}
