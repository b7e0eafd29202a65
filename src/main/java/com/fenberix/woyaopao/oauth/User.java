/*
 * Builds a User from users/show JSON, copying five string fields. Absent fields become "".
 */
package com.fenberix.woyaopao.oauth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息（users/show 的返回）
 */
public class User {

	/** 字符串型的用户 UID */
	public String idstr;
	/** 用户昵称 */
	public String screen_name;
	/** 用户所在地 */
	public String location;
	/** 用户个人描述 */
	public String description;
	/** 用户大头像地址 */
	public String avatar_hd;

	/** 解析用户信息；不是用户信息时返回 null */
	public static User parse(String jsonString) {
		// Null or empty text returns null.
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			User user = new User();
			user.idstr = jsonObject.optString("idstr", "");
			// An object without idstr, such as an error body, is treated as not a user.
			if (TextUtils.isEmpty(user.idstr)) {
				return null;
			}
			user.screen_name = jsonObject.optString("screen_name", "");
			user.location = jsonObject.optString("location", "");
			user.description = jsonObject.optString("description", "");
			user.avatar_hd = jsonObject.optString("avatar_hd", "");
			return user;
		} catch (JSONException e) {
			// Malformed JSON is logged and also ends in null, so callers check only for null.
			e.printStackTrace();
		}
		return null;
	}
}
