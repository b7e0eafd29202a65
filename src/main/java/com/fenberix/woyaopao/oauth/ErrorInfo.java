/*
 * Parses an API error body into three string fields. Text that is not a JSON object is kept whole
 * in error.
 */
package com.fenberix.woyaopao.oauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博接口返回的错误信息，如 {"error":"...","error_code":21327,"request":"/2/users/show.json"}
 */
public class ErrorInfo {

	public String error;
	public String error_code;
	public String request;

	/** 解析错误信息；不是 JSON 时整段文字作为 error */
	public static ErrorInfo parse(String jsonString) {
		ErrorInfo errorInfo = new ErrorInfo();
		if (jsonString == null) {
			// Null input gives an object whose fields are all null.
			return errorInfo;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			errorInfo.error = jsonObject.optString("error");
			// optString turns a numeric error_code into text and gives "" for absent keys.
			errorInfo.error_code = jsonObject.optString("error_code");
			errorInfo.request = jsonObject.optString("request");
		} catch (JSONException e) {
			errorInfo.error = jsonString;
		}
		return errorInfo;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: "
				+ request;
	}
}
