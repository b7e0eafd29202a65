// Stand-in for the app's backend server (not served): one request, with the query, urlencoded form and
// multipart fields in one parameter map and the multipart files by part name.
package com.fenberix.woyaopao.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public final class Request {

	/** 令牌无效或缺少令牌：服务器答 err_Login */
	public static final class LoginExpired extends RuntimeException {
		public LoginExpired() {
			super(Answer.ERR_LOGIN);
		}
	}

	/** 上传的文件 */
	public static final class Upload {
		public final String field;
		public final String filename;
		public final String contentType;
		public final byte[] data;

		Upload(String field, String filename, String contentType, byte[] data) {
			this.field = field;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final String method;
	public final String path;
	/** 查询串、表单和 multipart 文本域；同名参数取第一个 */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** multipart 文件，按域名 */
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	private final Store store;

	Request(HttpExchange ex, Store store) throws IOException {
		this.store = store;
		this.method = ex.getRequestMethod();
		this.path = ex.getRequestURI().getPath();
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && body.length > 0) {
			String lower = type.toLowerCase();
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			} else if (lower.startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
				if (m.find()) {
					parseMultipart(body, m.group(1));
				}
			}
		}
	}

	/** 参数值，没有时为 "" */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 第一个上传的文件，没有时为 null */
	public Upload file() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}

	/** 当前用户：由 oxhidetkn（没有时 accesstoken）确定；令牌无效时抛出 LoginExpired */
	public JsonObject user() {
		JsonObject u = optionalUser();
		if (u == null) {
			throw new LoginExpired();
		}
		return u;
	}

	/** all 中按参数 page（从 0 起）和 size（默认 10）取出的一页 */
	public <T> List<T> page(List<T> all) {
		int size = Math.max(1, getInt("size", 10));
		int from = Math.max(0, getInt("page", 0)) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** 当前用户，未登录或令牌无效时为 null（未登录也可访问的接口用） */
	public JsonObject optionalUser() {
		String token = get("oxhidetkn");
		if (token.isEmpty()) {
			token = get("accesstoken");
		}
		return token.isEmpty() ? null : store.userByToken(token);
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i));
			String v = i < 0 ? "" : decode(pair.substring(i + 1));
			if (!params.containsKey(k)) {
				params.put(k, v);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "(?:^|[;\\s])name=\"([^\"]*)\"");
			String filename = attr(head, "filename=\"([^\"]*)\"");
			if (filename != null) {
				String ct = attr(head, "(?im)^Content-Type:\\s*([^\\r\\n]+)");
				files.put(name, new Upload(name, filename, ct == null ? "application/octet-stream" : ct.trim(), content));
			} else if (name != null && !params.containsKey(name)) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
