// Stand-in for the app's backend server (not served): the personal centre. The tab's counts, profile edits and the
// avatar upload, push settings, feedback, messages (with read state), the comments a user sent and received, the
// follow lists, and the plain about / privacy pages.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;
import static com.fenberix.woyaopao.server.Store.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 表：messages {messageinfoid, uid, title, context, modetype(1 赛事 2 活动 3 资讯), modeid, sendtime, userheadurl, isread}；
 * feedback {uid, content, createtime}；推送设置存在 users 行的 push_match / push_news / push_activity（默认 1）。
 * 读别的业务区的表：match_applies、activity_applies、orders（按 uid）、comments、replies、follows；
 * 赛事、活动（种子企业活动和 activities 表）按 ToursArea / EventsArea 的算法。
 */
public final class PersonalArea implements Area {

	/** appEditUserinfo 可改的资料键 */
	private static final List<String> EDITABLE = Arrays.asList("nickname", "idcard", "gender", "birthday",
			"detail_addr", "uname", "englishname", "countries", "bloodtype", "height", "weight", "email", "postcode",
			"contactperson", "contactpersontel", "interest", "sign");

	private Store st;

	@Override
	public void register(WoyaopaoServer s) {
		st = s.store;
		s.route("/app/getPersonalnum", req -> {
			String uid = uid(req.user());
			JsonObject data = new JsonObject();
			int matches = 0;
			for (JsonObject a : mine("match_applies", uid)) {
				matches += "cancelled".equals(str(a, "state")) ? 0 : 1;
			}
			data.addProperty("matchnum", matches);
			data.addProperty("applynum", mine("activity_applies", uid).size());
			data.addProperty("ordernum", mine("orders", uid).size());
			int unread = 0;
			for (JsonObject m : mine("messages", uid)) {
				unread += intOf(m, "isread") == 0 ? 1 : 0;
			}
			data.addProperty("msgNcount", unread);
			return Answer.ok(data);
		});
		s.route("/app/appEditUserinfo", req -> {
			JsonObject u = req.user();
			String key = req.get("key");
			String value = req.get("value").trim();
			if (!EDITABLE.contains(key)) {
				return Answer.fail("不能修改该项");
			}
			if (key.equals("nickname") && value.isEmpty()) {
				return Answer.fail("昵称不能为空");
			}
			if (key.equals("gender") && !value.equals("0") && !value.equals("1")) {
				return Answer.fail("性别不正确");
			}
			u.addProperty(key, value);
			return Answer.ok("修改成功", "");
		});
		s.route("/app/editLocation", req -> {
			JsonObject u = req.user();
			if (req.get("province").isEmpty()) {
				return Answer.fail("请选择所在地");
			}
			u.addProperty("province", req.get("province"));
			u.addProperty("city", req.get("city"));
			u.addProperty("county", req.get("county"));
			return Answer.ok("修改成功", "");
		});
		s.route("/app/uploadfiles", req -> {
			JsonObject u = req.user();
			Request.Upload f = req.files.get("userHead");
			if (f == null || f.data.length == 0) {
				return Answer.uploadFailed("没有收到头像文件");
			}
			String name = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".jpg";
			String path = st.saveFile("userhead_" + uid(u) + "_" + st.newId() + name, f.data);
			u.addProperty("userheadurl", path);
			return Answer.uploaded(path);
		});
		s.route("/app/mobileSelectSet", req -> {
			JsonObject u = req.user();
			JsonObject result = new JsonObject();
			for (String k : new String[] { "activity", "match", "news" }) {
				result.addProperty(k, u.has("push_" + k) ? u.get("push_" + k).getAsInt() : 1);
			}
			JsonObject data = new JsonObject();
			data.add("result", result);
			return Answer.ok(data);
		});
		s.route("/app/mobileSetstaus", req -> {
			JsonObject u = req.user();
			for (String k : new String[] { "activity", "match", "news" }) {
				u.addProperty("push_" + k, req.getInt(k, 1) == 0 ? 0 : 1);
			}
			return Answer.ok("设置成功", "");
		});
		s.route("/app/commitFeedBack", req -> {
			JsonObject u = req.user();
			String content = req.get("content").trim();
			if (content.length() <= 10) {
				return Answer.fail("反馈内容需多于10个字");
			}
			JsonObject f = new JsonObject();
			f.addProperty("uid", uid(u));
			f.addProperty("content", content);
			f.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
			st.table("feedback").add(f);
			return Answer.ok("提交成功", "");
		});
		s.route("/app/messageListM", req -> {
			List<JsonObject> list = mine("messages", uid(req.user()));
			JsonArray arr = new JsonArray();
			for (JsonObject m : req.page(newestFirst(list, "sendtime"))) {
				JsonObject row = new JsonObject();
				row.add("msglist", m);
				row.add("info", info(intOf(m, "modetype"), str(m, "modeid")));
				arr.add(row);
			}
			JsonObject data = new JsonObject();
			data.add("messagelist", arr);
			return Answer.ok(data);
		});
		s.route("/app/mobileMsgRead", req -> {
			for (JsonObject m : mine("messages", uid(req.user()))) {
				m.addProperty("isread", 1);
			}
			return Answer.ok("", "");
		});
		s.route("/app/commentByUid", req -> {
			String uid = uid(req.user());
			List<JsonObject> sent = new ArrayList<JsonObject>();
			for (JsonObject c : st.table("comments")) {
				if (str(c, "uid").equals(uid)) {
					sent.add(comms(c, str(c, "appraisecontent"), str(c, "appraisetime"), uid));
				}
			}
			return commslist(sent, req);
		});
		s.route("/app/receiveC", req -> {
			String uid = uid(req.user());
			List<JsonObject> got = new ArrayList<JsonObject>();
			// 别人对我发起的活动的评论
			for (JsonObject c : st.table("comments")) {
				String by = str(c, "uid");
				if (!by.equals(uid) && intOf(c, "type") == 2) {
					JsonObject a = EventsArea.find(st, str(c, "modeid"));
					if (a != null && str(a, "uid").equals(uid)) {
						got.add(comms(c, str(c, "appraisecontent"), str(c, "appraisetime"), by));
					}
				}
			}
			// 别人对我的评论的回复
			for (JsonObject r : st.table("replies")) {
				String by = str(r, "uid");
				JsonObject c = st.find("comments", "commentinfoid", str(r, "commid"));
				if (c != null && !by.equals(uid) && str(c, "uid").equals(uid)) {
					got.add(comms(c, str(r, "replaycontent"), str(r, "replytime"), by));
				}
			}
			return commslist(got, req);
		});
		s.route("/app/myfollowslist", req -> {
			String uid = req.get("uid");
			int mode = req.getInt("modetype", 1);
			JsonObject me = uid.isEmpty() ? null : req.user();
			List<JsonObject> follows = new ArrayList<JsonObject>();
			for (JsonObject f : me == null ? new ArrayList<JsonObject>() : st.table("follows")) {
				if (str(f, "uid").equals(uid(me)) && intOf(f, "mode") == mode) {
					follows.add(f);
				}
			}
			JsonArray arr = new JsonArray();
			for (JsonObject f : req.page(newestFirst(follows, "createtime"))) {
				JsonObject item = followed(mode, str(f, "modeid"), me);
				if (item != null) {
					arr.add(item);
				}
			}
			JsonObject data = new JsonObject();
			data.add(mode == 1 ? "matchlist" : mode == 2 ? "activitylist" : "newslist", arr);
			return Answer.ok(data);
		});
		s.route("/page/aboutus", req -> Reply.html("<html><head><meta charset=\"utf-8\"><title>关于公司</title></head>"
				+ "<body><h3>我要跑</h3><p>我要跑是为跑者服务的平台：资讯、活动、赛事报名、跑步记录。</p></body></html>"));
		s.route("/page/yinsi", req -> Reply.html("<html><head><meta charset=\"utf-8\"><title>隐私政策</title></head>"
				+ "<body><h3>隐私政策</h3><p>我们只为提供服务使用您的手机号、资料和跑步记录，不向第三方出售。</p></body></html>"));
	}

	private static String uid(JsonObject u) {
		return u.get("uid").getAsString();
	}

	private static int intOf(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 表中属于 uid 的行（别的业务区的表按 uid，没有时按 userid） */
	private List<JsonObject> mine(String table, String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : st.table(table)) {
			if (uid.equals(str(o, o.has("uid") ? "uid" : "userid"))) {
				list.add(o);
			}
		}
		return list;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> list, String timeKey) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(list);
		sorted.sort((a, b) -> str(b, timeKey).compareTo(str(a, timeKey)));
		return sorted;
	}


	/** 评论所对的赛事 / 活动 / 资讯：[{标题, file_path}]，找不到时为空数组 */
	private JsonArray info(int type, String modeid) {
		JsonArray arr = new JsonArray();
		JsonObject o = new JsonObject();
		if (type == 1) {
			JsonObject t = st.seedItem("tournaments", "matchinfoid", modeid);
			if (t == null) {
				return arr;
			}
			o.addProperty("matchname", str(t, "matchname"));
			o.addProperty("file_path", str(t, "pathbanner"));
		} else if (type == 2) {
			JsonObject a = EventsArea.find(st, modeid);
			if (a == null) {
				return arr;
			}
			o.addProperty("activitytitle", str(a, "activitytitle"));
			o.addProperty("file_path", str(a, "file_path"));
		} else {
			JsonObject n = st.seedItem("news", "newsinfoid", modeid);
			if (n == null) {
				return arr;
			}
			o.addProperty("newstitle", str(n, "newstitle"));
			o.addProperty("file_path", str(n, "newsinfourl"));
		}
		arr.add(o);
		return arr;
	}

	/** 评论列表的一行：comms 由 by（评论或回复的人）写的 content，info 为所评的对象 */
	private JsonObject comms(JsonObject c, String content, String time, String by) {
		JsonObject u = st.user(by);
		JsonObject comms = new JsonObject();
		comms.addProperty("appraisecontent", content);
		comms.addProperty("appraiserrname", u == null ? "" : str(u, "nickname"));
		comms.addProperty("appraisetime", time);
		comms.addProperty("commentinfoid", str(c, "commentinfoid"));
		comms.addProperty("userheadurl", u == null ? "" : str(u, "userheadurl"));
		comms.addProperty("userid", by);
		comms.addProperty("type", intOf(c, "type"));
		comms.addProperty("modeid", str(c, "modeid"));
		JsonObject row = new JsonObject();
		row.add("comms", comms);
		row.add("info", info(intOf(c, "type"), str(c, "modeid")));
		return row;
	}

	private static Reply commslist(List<JsonObject> rows, Request req) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		sorted.sort((a, b) -> str(b.getAsJsonObject("comms"), "appraisetime")
				.compareTo(str(a.getAsJsonObject("comms"), "appraisetime")));
		JsonArray arr = new JsonArray();
		for (JsonObject o : req.page(sorted)) {
			arr.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("commslist", arr);
		return Answer.ok(data);
	}

	/** 关注的对象，同赛事 / 活动 / 资讯列表的一行，已不存在时为 null */
	private JsonObject followed(int mode, String modeid, JsonObject me) {
		if (mode == 1) {
			JsonObject t = ToursArea.tour(st, modeid);
			if (t == null) {
				return null;
			}
			JsonObject item = t.deepCopy();
			item.addProperty("numtol", ToursArea.numtol(t));
			item.addProperty("num", ToursArea.num(st, t));
			item.addProperty("matchstate", ToursArea.matchstate(st, t));
			item.addProperty("applystates", ToursArea.applystates(t));
			item.addProperty("applyremark", TourEntryArea.entryOf(st, uid(me), modeid) != null ? 1 : 0);
			return item;
		}
		if (mode == 2) {
			JsonObject a = EventsArea.find(st, modeid);
			return a == null ? null : EventsArea.item(st, a, me);
		}
		JsonObject n = st.seedItem("news", "newsinfoid", modeid);
		if (n == null) {
			return null;
		}
		JsonObject item = n.deepCopy();
		int comcount = 0;
		int total = 0;
		for (JsonObject c : st.table("comments")) {
			comcount += intOf(c, "type") == 3 && str(c, "modeid").equals(modeid) ? 1 : 0;
		}
		for (JsonObject f : st.table("follows")) {
			total += intOf(f, "mode") == 3 && str(f, "modeid").equals(modeid) ? 1 : 0;
		}
		item.addProperty("comcount", comcount);
		item.addProperty("total", total);
		return item;
	}

}
