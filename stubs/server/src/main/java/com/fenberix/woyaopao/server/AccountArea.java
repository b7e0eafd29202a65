// Stand-in for the app's backend server (not served): accounts. SMS codes (kept in table "smscodes" and printed to
// the log in place of an SMS gateway), register, login, password reset and change, third-party login (authlogin) and
// binding a QQ/Weibo/WeChat identity to a phone, and the WeChat open platform's two sign-in calls under /wx/sns/.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.str;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import com.google.gson.JsonObject;

/**
 * 用户表 users：uid, tel, password, accesstoken, oxhidetkn, nickname, userheadurl, 资料各键（见 PROFILE），
 * 第三方身份 qqid / wbid / wxid。
 * 短信验证码表 smscodes：{tel, kind(reg 注册/绑定新号, pwd 找回密码, bind 绑定已有号), code}。
 * 微信身份表 wxcodes（微信那一方的数据，由测试或运维登记）：{code, openid, unionid, nickname, headimgurl, city, province}，
 * 换 access_token 时加上 access_token。
 */
public final class AccountArea implements Area {

	/** 登录应答 info 中的资料键（头像另存为 userheadurl，应答名 headurl） */
	static final String[] PROFILE = { "nickname", "idcard", "gender", "birthday", "tel", "user_number", "detail_addr",
			"province", "city", "county", "uname", "englishname", "countries", "bloodtype", "height", "weight", "email",
			"postcode", "contactperson", "contactpersontel", "interest", "sign", "member_id" };

	private final Random random = new Random();

	@Override
	public void register(WoyaopaoServer s) {
		final Store st = s.store;
		s.route("/app/yzm", req -> sendCode(st, req.get("tel"), "reg"));
		s.route("/app/fyzm", req -> sendCode(st, req.get("tel"), "pwd"));
		s.route("/app/getBindingCode", req -> sendCode(st, req.get("tel"), "bind"));
		s.route("/app/checkTelLoc", req -> {
			String tel = req.get("tel");
			if (!isTel(tel)) {
				return Answer.fail("手机号格式不正确");
			}
			return st.userByTel(tel) != null ? Answer.fail("手机号重复！") : Answer.ok("手机号可用", "");
		});
		s.route("/app/register", req -> {
			String tel = req.get("tel");
			if (!isTel(tel) || req.get("password").length() < 6) {
				return Answer.fail("手机号或密码不正确");
			}
			if (st.userByTel(tel) != null) {
				return Answer.fail("手机号重复！");
			}
			if (!useCode(st, tel, "reg", req.get("yzm"))) {
				return Answer.fail("验证码错误");
			}
			JsonObject u = st.addUser(tel, req.get("password"));
			u.addProperty("nickname", req.get("username"));
			return Answer.ok("注册成功", "");
		});
		s.route("/app/login", req -> {
			JsonObject u = st.userByTel(req.get("tel"));
			if (u == null || !u.get("password").getAsString().equals(req.get("password"))) {
				return Answer.fail("用户名或密码错误");
			}
			return loginData(st, u);
		});
		s.route("/app/findPwd", req -> {
			JsonObject u = st.userByTel(req.get("tel"));
			if (u == null) {
				return Answer.fail("该手机号未注册");
			}
			if (req.get("password").length() < 6) {
				return Answer.fail("密码过短!");
			}
			if (!useCode(st, req.get("tel"), "pwd", req.get("yzm"))) {
				return Answer.fail("验证码错误");
			}
			u.addProperty("password", req.get("password"));
			st.newTokens(u);
			return Answer.ok("修改成功", "");
		});
		s.route("/app/editPwd", req -> {
			JsonObject u = req.user();
			if (!u.get("uid").getAsString().equals(req.get("uid"))) {
				return Answer.loginError();
			}
			if (!u.get("password").getAsString().equals(req.get("oldpwd"))) {
				return Answer.fail("原密码错误");
			}
			if (req.get("newpwd").length() < 6) {
				return Answer.fail("密码过短!");
			}
			u.addProperty("password", req.get("newpwd"));
			st.newTokens(u);
			return Answer.ok("密码修改成功,请重新登录", "");
		});
		s.route("/app/authlogin", req -> {
			String key = thirdKey(req.get("thirdparty"));
			if (key == null || req.get("tid").isEmpty()) {
				return Answer.fail("第三方登录参数错误");
			}
			JsonObject u = st.find("users", key, req.get("tid"));
			return u == null ? Answer.fail("绑定用户或注册用户") : loginData(st, u);
		});
		s.route("/app/loginBinding", req -> {
			String key = thirdKey(req.get("logintype"));
			String tel = req.get("tel");
			if (key == null || req.get("threeid").isEmpty()) {
				return Answer.fail("第三方登录参数错误");
			}
			if (st.find("users", key, req.get("threeid")) != null) {
				return Answer.fail("该账号已绑定");
			}
			JsonObject u = st.userByTel(tel);
			if (req.getInt("vcodetype", 0) == 0) {
				if (u != null) {
					return Answer.fail("手机号重复！");
				}
				if (req.get("password").length() < 6 || !useCode(st, tel, "reg", req.get("yzm"))) {
					return Answer.fail("验证码错误");
				}
				u = st.addUser(tel, req.get("password"));
				u.addProperty("nickname", req.get("nickname"));
				u.addProperty("userheadurl", req.get("headurl"));
			} else {
				if (u == null) {
					return Answer.fail("该手机号未注册");
				}
				if (!useCode(st, tel, "bind", req.get("yzm"))) {
					return Answer.fail("验证码错误");
				}
			}
			u.addProperty(key, req.get("threeid"));
			return Answer.ok("绑定成功", "");
		});
		// 微信开放平台：code 换 access_token，再取用户信息（微信自己的 JSON，不带 charset）
		s.route("/wx/sns/oauth2/access_token", req -> {
			JsonObject w = st.find("wxcodes", "code", req.get("code"));
			if (w == null || w.has("access_token")) {
				return wx(wxError(40029, "invalid code"));
			}
			w.addProperty("access_token", Store.newToken());
			// The answer lacks refresh_token, which WeChat's own access_token call also returns,
			// and the appid, secret and grant_type parameters of that call are not checked.
			JsonObject jo = new JsonObject();
			jo.addProperty("access_token", w.get("access_token").getAsString());
			jo.addProperty("expires_in", 7200);
			jo.addProperty("openid", w.get("openid").getAsString());
			jo.addProperty("scope", "snsapi_userinfo");
			return wx(jo);
		});
		s.route("/wx/sns/userinfo", req -> {
			JsonObject w = st.find("wxcodes", "access_token", req.get("access_token"));
			if (w == null || !w.get("openid").getAsString().equals(req.get("openid"))) {
				return wx(wxError(40001, "invalid credential, access_token is invalid or not latest"));
			}
			JsonObject jo = new JsonObject();
			// Fields such as sex, country and privilege, which are part of WeChat's own userinfo
			// answer, are not given, and any key missing from the wxcodes row comes back as an
			// empty string.
			for (String k : new String[] { "openid", "nickname", "city", "province", "headimgurl", "unionid" }) {
				jo.addProperty(k, w.has(k) ? w.get(k).getAsString() : "");
			}
			return wx(jo);
		});
	}

	private Reply sendCode(Store st, String tel, String kind) {
		if (!isTel(tel)) {
			return Answer.fail("手机号格式不正确");
		}
		boolean registered = st.userByTel(tel) != null;
		if (kind.equals("reg") && registered) {
			return Answer.fail("手机号重复！");
		}
		if (!kind.equals("reg") && !registered) {
			return Answer.fail("该手机号未注册");
		}
		JsonObject c = null;
		for (JsonObject o : st.table("smscodes")) {
			if (o.get("tel").getAsString().equals(tel) && o.get("kind").getAsString().equals(kind)) {
				c = o;
			}
		}
		if (c == null) {
			c = new JsonObject();
			c.addProperty("tel", tel);
			c.addProperty("kind", kind);
			st.table("smscodes").add(c);
		}
		c.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		WoyaopaoServer.log("短信验证码 " + tel + " (" + kind + "): " + c.get("code").getAsString());
		return Answer.ok("验证码已发送", "");
	}

	/** 验证码对时用掉它 */
	private static boolean useCode(Store st, String tel, String kind, String code) {
		for (JsonObject o : st.table("smscodes")) {
			if (o.get("tel").getAsString().equals(tel) && o.get("kind").getAsString().equals(kind)
					&& o.get("code").getAsString().equals(code)) {
				st.table("smscodes").remove(o);
				return true;
			}
		}
		return false;
	}

	private static boolean isTel(String tel) {
		return tel.matches("1\\d{10}");
	}

	private static String thirdKey(String type) {
		return type.equals("qq") || type.equals("wb") || type.equals("wx") ? type + "id" : null;
	}

	/** 登录：换发令牌，答 {accesstoken, oxhidetkn, info{uid, headurl, 资料各键}} */
	private static Reply loginData(Store st, JsonObject u) {
		st.newTokens(u);
		JsonObject info = new JsonObject();
		info.addProperty("uid", u.get("uid").getAsString());
		info.addProperty("headurl", str(u, "userheadurl"));
		for (String k : PROFILE) {
			info.addProperty(k, str(u, k));
		}
		JsonObject data = new JsonObject();
		data.addProperty("accesstoken", u.get("accesstoken").getAsString());
		data.addProperty("oxhidetkn", u.get("oxhidetkn").getAsString());
		data.add("info", info);
		return Answer.ok("登录成功", data);
	}


	private static JsonObject wxError(int code, String msg) {
		JsonObject jo = new JsonObject();
		jo.addProperty("errcode", code);
		jo.addProperty("errmsg", msg);
		return jo;
	}

	private static Reply wx(JsonObject jo) {
		return Reply.bytes("application/json", jo.toString().getBytes(StandardCharsets.UTF_8));
	}
}
