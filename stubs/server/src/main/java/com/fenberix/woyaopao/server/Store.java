// Stand-in for the app's backend server (not served): the in-memory data. Back-office content comes from
// seed.json on the classpath; everything users make lives in named tables and comes only from the app's calls.
package com.fenberix.woyaopao.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 服务器的内存数据。路由处理期间服务器锁住本对象，处理代码无需另外同步。
 * 用户表 "users" 的每一行：uid, tel, password, accesstoken, oxhidetkn, member_id（商城会员号），其余资料键（nickname, headurl ...）由各业务自行添加。
 */
public final class Store {

	/** seed.json 的内容：newsTypes, news, banners, homeGoods, shopGoods, matchTypes, tournaments, activityTypes, entActivityTypes, ads */
	public final JsonObject seed;
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final AtomicLong ids = new AtomicLong(10000);

	Store() {
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IllegalStateException("classpath 上没有 seed.json");
		}
		try {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** 种子数据中的一个列表，没有时为空列表 */
	public JsonArray seed(String key) {
		JsonElement e = seed.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** 种子列表中 idKey 等于 id 的一项，没有时为 null */
	public JsonObject seedItem(String key, String idKey, String id) {
		for (JsonElement e : seed(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(idKey) && o.get(idKey).getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** 用户产生的数据表（按名称，首次使用时创建） */
	public List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** 表中 key 等于 value 的第一行，没有时为 null */
	public JsonObject find(String table, String key, String value) {
		for (JsonObject o : table(table)) {
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** 新的数字编号（字符串） */
	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---------------- 账号和令牌 ----------------

	/** 新建账号，带新的 accesstoken 和 oxhidetkn */
	public JsonObject addUser(String tel, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("uid", newId());
		u.addProperty("tel", tel);
		u.addProperty("password", password);
		u.addProperty("accesstoken", newToken());
		u.addProperty("oxhidetkn", newToken());
		u.addProperty("member_id", newId());
		table("users").add(u);
		return u;
	}

	public JsonObject user(String uid) {
		return find("users", "uid", uid);
	}

	public JsonObject userByTel(String tel) {
		return find("users", "tel", tel);
	}

	/** accesstoken 或 oxhidetkn 对应的用户，没有时为 null */
	public JsonObject userByToken(String token) {
		JsonObject u = find("users", "oxhidetkn", token);
		return u != null ? u : find("users", "accesstoken", token);
	}

	/** 换发令牌（登录时），旧令牌随即失效 */
	public void newTokens(JsonObject user) {
		user.addProperty("accesstoken", newToken());
		user.addProperty("oxhidetkn", newToken());
	}

	// ---------------- 文件 ----------------

	/** 保存上传的文件（同名覆盖），返回它的路径 "/upload/" + name，客户端以 m_serverAddress + 路径 取回 */
	public String saveFile(String name, byte[] data) {
		String path = "/upload/" + name;
		files.put(path, data);
		return path;
	}

	/** 已保存的文件，没有时为 null */
	public byte[] file(String path) {
		return files.get(path);
	}

	// ---------------- 区域共用 ----------------

	/** 行中 key 的字符串值，行或值没有时为 "" */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** 按 format 格式的当前时间 */
	public static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
