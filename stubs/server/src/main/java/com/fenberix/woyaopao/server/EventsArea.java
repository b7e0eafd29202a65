// Stand-in for the app's backend server (not served): event (活动) endpoints for browsing: event types, the company
// list (seed entActivities) and the personal list (events users created, table activities) with hot event, type and
// month filters and paging, keyword search, detail with the user's follow and sign-up state, its share page, and event
// comments (type 2 in the shared comments table) with the averages of their three star groups.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;
import static com.fenberix.woyaopao.server.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 活动区（浏览）。企业活动来自种子 entActivities，个人活动是用户创建的（表 activities，EventsCreateArea 写入）。
 * 活动状态 activitystatus：2 未开始报名，3 报名中，4 报名结束，5 进行中，6 已结束（按当前时间与报名、活动起止时间）。
 * 报名表 activity_applies（EventsSignupArea）：operation 0 待审核、1 通过、2 未通过。
 * comments 表中 type=2 的行：typestar 活动、organstar 组织、servstar 服务；isaudit 1 = 待审核，不显示。
 */
public final class EventsArea implements Area {

	static final int ACTIVITY = 2;
	private static final String[] STARS = { "typestar", "organstar", "servstar" };
	private static final String[] LIST_KEYS = { "activityinfoid", "activitytitle", "activitycreatetime",
			"activitycreator", "activityapplystartdate", "activityapplyenddate", "activitystartdate", "activityenddate",
			"file_path", "toprovince", "tocity", "toarea", "toplace", "isapplyaudited", "isonline",
			"activitypeoplenumber", "activitytype" };
	private Store store;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		s.route("/app/getactivityType", req -> Answer.ok(store.seed("activityTypes")));
		s.route("/app/getentOrperactivityType", req -> Answer.ok(store.seed("entActivityTypes")));
		s.route("/app/entOrperactivitylist", req -> list(req, true));
		s.route("/app/activitylist", req -> list(req, false));
		s.route("/app/searchActivelist", req -> {
			JsonObject user = ToursArea.tokenUser(req);
			String key = req.get("keyword").trim();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject a : all(store)) {
				if (!key.isEmpty() && a.get("activitytitle").getAsString().contains(key)) {
					found.add(a);
				}
			}
			sortByCreate(found);
			JsonObject data = new JsonObject();
			data.add("list", items(store, req.page(found), user));
			return Answer.ok(data);
		});
		s.route("/app/viewActivity", req -> {
			JsonObject user = ToursArea.tokenUser(req);
			JsonObject a = find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			JsonObject info = item(store, a, user);
			for (String k : new String[] { "activitydescription", "remark", "activitytype" }) {
				info.add(k, a.get(k));
			}
			info.addProperty("activityaddress", address(a));
			info.addProperty("smailpic", a.get("file_path").getAsString());
			// registertype：1 = 当前用户已报名
			info.addProperty("registertype", info.get("applyed").getAsInt());
			JsonObject data = new JsonObject();
			data.addProperty("followed", info.get("followstatus").getAsInt());
			data.addProperty("shorturl", s.base() + "/page/activity?modeid=" + a.get("activityinfoid").getAsString());
			data.add("info", info);
			return Answer.ok(data);
		});
		s.route("/page/activity", req -> {
			JsonObject a = find(store, req.get("modeid"));
			if (a == null) {
				return Reply.notFound();
			}
			return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + a.get("activitytitle").getAsString()
					+ "</title></head><body><h1>" + a.get("activitytitle").getAsString() + "</h1><p>"
					+ a.get("activitystartdate").getAsString() + " " + address(a) + "</p>"
					+ a.get("activitydescription").getAsString() + "</body></html>");
		});
		s.route("/app/activecomminfos", req -> {
			JsonObject a = find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			List<JsonObject> shown = new ArrayList<JsonObject>();
			for (JsonObject c : store.table("comments")) {
				if (c.get("type").getAsInt() == ACTIVITY && c.get("modeid").getAsString().equals(req.get("modeid"))
						&& c.get("isaudit").getAsInt() == 0) {
					shown.add(0, c);
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject c : req.page(shown)) {
				JsonObject u = store.user(c.get("uid").getAsString());
				JsonObject comms = new JsonObject();
				comms.add("commentinfoid", c.get("commentinfoid"));
				comms.add("appraisecontent", c.get("appraisecontent"));
				comms.add("appraisetime", c.get("appraisetime"));
				comms.add("userid", c.get("uid"));
				comms.addProperty("appraiserrname", str(u, "nickname"));
				comms.addProperty("userheadurl", str(u, "userheadurl"));
				JsonObject o = new JsonObject();
				o.add("comms", comms);
				list.add(o);
			}
			JsonObject average = new JsonObject();
			for (String k : STARS) {
				double sum = 0;
				for (JsonObject c : shown) {
					sum += c.get(k).getAsDouble();
				}
				// 平均分取整到星级（"1.0".."5.0"，无评价 "0.0"）：客户端按整星点亮
				average.addProperty(k, String.format("%.1f", shown.isEmpty() ? 0.0 : Math.round(sum / shown.size()) * 1.0));
			}
			JsonObject data = new JsonObject();
			data.add("commslist", list);
			data.add("average", average);
			data.addProperty("commssize", shown.size());
			return Answer.ok(data);
		});
		s.route("/app/addActiveCommentinfo", req -> {
			JsonObject user = req.user();
			String uid = user.get("uid").getAsString();
			JsonObject a = find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			String text = req.get("appraisecontent").trim();
			if (text.isEmpty()) {
				return Answer.fail("请输入评价内容");
			}
			JsonObject apply = EventsSignupArea.applyOf(store, uid, a.get("activityinfoid").getAsString());
			if (!uid.equals(a.get("uid").getAsString()) && (apply == null || apply.get("operation").getAsInt() != 1)) {
				return Answer.fail("报名通过的成员才能评价");
			}
			JsonObject c = new JsonObject();
			c.addProperty("commentinfoid", store.newId());
			c.addProperty("uid", uid);
			c.add("modeid", a.get("activityinfoid"));
			c.addProperty("type", ACTIVITY);
			c.addProperty("appraisecontent", text);
			c.addProperty("appraisetime", now("yyyy-MM-dd HH:mm:ss"));
			for (String k : STARS) {
				// 客户端发 "1.0".."5.0"
				double star;
				try {
					star = Double.parseDouble(req.get(k));
				} catch (NumberFormatException e) {
					return Answer.fail("请为活动打分");
				}
				c.addProperty(k, (int) Math.max(1, Math.min(5, Math.round(star))));
			}
			// 评价需审核的活动（活动自身 iscomaudit=1）评论待审核，审核前不显示
			c.addProperty("isaudit", "1".equals(str(a, "iscomaudit")) ? 1 : 0);
			store.table("comments").add(c);
			return Answer.ok(c.get("isaudit").getAsInt() == 1 ? "评价成功，等待审核" : "评价成功", "");
		});
	}

	private Reply list(Request req, boolean ent) {
		JsonObject user = ToursArea.tokenUser(req);
		String type = req.get("search_type");
		String month = req.get("search_date");
		List<JsonObject> kind = new ArrayList<JsonObject>();
		for (JsonObject a : all(store)) {
			if (a.get("ent").getAsBoolean() == ent) {
				kind.add(a);
			}
		}
		// 热门活动：报名人数最多的未结束活动，都已结束时取最新的一个（不受筛选影响；有活动就有热门）
		JsonObject hot = null;
		for (JsonObject a : kind) {
			if (status(a) != 6 && (hot == null || enlist(store, a) > enlist(store, hot))) {
				hot = a;
			}
		}
		if (hot == null && !kind.isEmpty()) {
			sortByCreate(kind);
			hot = kind.get(0);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject a : kind) {
			if ((type.isEmpty() || type.equals(a.get("activitytype").getAsString()))
					&& (month.isEmpty() || a.get("activitystartdate").getAsString().startsWith(month))) {
				found.add(a);
			}
		}
		sortByCreate(found);
		JsonArray hots = new JsonArray();
		if (hot != null) {
			JsonObject h = new JsonObject();
			for (String k : new String[] { "activityinfoid", "activitystartdate", "activitytitle", "file_path" }) {
				h.add(k, hot.get(k));
			}
			hots.add(h);
		}
		JsonObject data = new JsonObject();
		data.add("hot", hots);
		data.add("list", items(store, req.page(found), user));
		return Answer.ok(data);
	}

	// ---------------- 供活动各区使用 ----------------

	/** 全部活动：企业活动（种子，ent=true）和用户创建的活动（ent=false） */
	static List<JsonObject> all(Store store) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : store.seed("entActivities")) {
			JsonObject a = e.getAsJsonObject();
			a.addProperty("ent", true);
			all.add(a);
		}
		all.addAll(store.table("activities"));
		return all;
	}

	static JsonObject find(Store store, String id) {
		for (JsonObject a : all(store)) {
			if (a.get("activityinfoid").getAsString().equals(id)) {
				return a;
			}
		}
		return null;
	}

	static int status(JsonObject a) {
		String now = now("yyyy-MM-dd HH:mm");
		String today = now.substring(0, 10);
		if (now.compareTo(a.get("activityenddate").getAsString()) >= 0) {
			return 6;
		}
		if (now.compareTo(a.get("activitystartdate").getAsString()) >= 0) {
			return 5;
		}
		if (today.compareTo(a.get("activityapplyenddate").getAsString()) > 0) {
			return 4;
		}
		return today.compareTo(a.get("activityapplystartdate").getAsString()) >= 0 ? 3 : 2;
	}

	/** 报名人数（待审核和已通过的） */
	static int enlist(Store store, JsonObject a) {
		int n = 0;
		for (JsonObject p : store.table("activity_applies")) {
			n += p.get("modeid").getAsString().equals(a.get("activityinfoid").getAsString())
					&& p.get("operation").getAsInt() != 2 ? 1 : 0;
		}
		return n;
	}

	static JsonArray items(Store store, List<JsonObject> actives, JsonObject user) {
		JsonArray ja = new JsonArray();
		for (JsonObject a : actives) {
			ja.add(item(store, a, user));
		}
		return ja;
	}

	/** 列表项：状态、报名人数、关注数和当前用户的关注、报名（applyed 1 = 已报名） */
	static JsonObject item(Store store, JsonObject a, JsonObject user) {
		String id = a.get("activityinfoid").getAsString();
		JsonObject d = new JsonObject();
		for (String k : LIST_KEYS) {
			d.add(k, a.get(k));
		}
		d.addProperty("activityaddress", address(a));
		d.addProperty("activitystatus", status(a));
		d.addProperty("enlistnum", enlist(store, a));
		String uid = user == null ? "" : user.get("uid").getAsString();
		int follownum = 0;
		int followstatus = 0;
		for (JsonObject f : store.table("follows")) {
			if (f.get("modeid").getAsString().equals(id) && f.get("mode").getAsInt() == ACTIVITY) {
				follownum++;
				followstatus |= f.get("uid").getAsString().equals(uid) ? 1 : 0;
			}
		}
		d.addProperty("follownum", follownum);
		d.addProperty("followstatus", followstatus);
		JsonObject apply = EventsSignupArea.applyOf(store, uid, id);
		d.addProperty("applyed", apply != null ? 1 : 0);
		d.addProperty("activityappyid", apply != null ? apply.get("activityappyid").getAsString() : "");
		return d;
	}

	static String address(JsonObject a) {
		return a.get("toprovince").getAsString() + a.get("tocity").getAsString() + a.get("toarea").getAsString()
				+ a.get("toplace").getAsString();
	}



	private static void sortByCreate(List<JsonObject> all) {
		Collections.sort(all, (x, y) -> y.get("activitycreatetime").getAsString()
				.compareTo(x.get("activitycreatetime").getAsString()));
	}
}
