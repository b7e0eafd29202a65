// Stand-in for the app's backend server (not served): the answer envelopes the app's callers parse.
package com.fenberix.woyaopao.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * 应答信封：
 * 普通接口 {status, msg, data, errorcode, error}：成功 status=1；业务失败 status=0 + msg；
 * 系统错误 errorcode=1 + error（error 等于 ERR_LOGIN 时客户端弹“登录超时”）。
 * 上传接口 {state, message, data:{filepath}, errorcode, error}：成功 state=0。
 */
public final class Answer {

	/** 与 HttpManager.err_Login 相同 */
	public static final String ERR_LOGIN = "登录超时,请重新登录";

	private static final Gson GSON = new Gson();

	private Answer() {
	}

	public static Reply ok(Object data) {
		return ok("成功", data);
	}

	/** data 可以是 JsonElement、字符串、数字或任意对象（用 Gson 转换），null 答 "" */
	public static Reply ok(String msg, Object data) {
		return envelope(1, msg, data, 0, "");
	}

	public static Reply fail(String msg) {
		return envelope(0, msg, "", 0, "");
	}

	public static Reply error(String error) {
		return envelope(0, error, "", 1, error);
	}

	public static Reply loginError() {
		return error(ERR_LOGIN);
	}

	public static Reply notImplemented() {
		return error("未实现");
	}

	public static Reply uploaded(String filepath) {
		JsonObject data = new JsonObject();
		data.addProperty("filepath", filepath);
		JsonObject jo = new JsonObject();
		jo.addProperty("state", 0);
		jo.addProperty("message", "上传成功");
		jo.add("data", data);
		jo.addProperty("errorcode", 0);
		jo.addProperty("error", "");
		return Reply.json(jo);
	}

	public static Reply uploadFailed(String message) {
		JsonObject jo = new JsonObject();
		jo.addProperty("state", 1);
		jo.addProperty("message", message);
		jo.addProperty("data", "");
		jo.addProperty("errorcode", 0);
		jo.addProperty("error", "");
		return Reply.json(jo);
	}

	private static Reply envelope(int status, String msg, Object data, int errorcode, String error) {
		JsonObject jo = new JsonObject();
		jo.addProperty("status", status);
		jo.addProperty("msg", msg);
		jo.add("data", toJson(data));
		jo.addProperty("errorcode", errorcode);
		jo.addProperty("error", error);
		return Reply.json(jo);
	}

	private static JsonElement toJson(Object data) {
		if (data == null) {
			return new JsonPrimitive("");
		}
		if (data instanceof JsonElement) {
			return (JsonElement) data;
		}
		return GSON.toJsonTree(data);
	}
}
