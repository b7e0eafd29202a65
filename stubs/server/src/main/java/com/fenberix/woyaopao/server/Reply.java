// Stand-in for the app's backend server (not served): an HTTP answer (code, content type, body).
package com.fenberix.woyaopao.server;

import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;

public final class Reply {

	public final int code;
	public final String type;
	public final byte[] body;

	public Reply(int code, String type, byte[] body) {
		this.code = code;
		this.type = type;
		this.body = body;
	}

	public static Reply json(JsonElement json) {
		return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(String html) {
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String type, byte[] body) {
		return new Reply(200, type, body);
	}

	public static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "404".getBytes(StandardCharsets.UTF_8));
	}
}
