// Stand-in for the app's backend server (not served): tournament (赛事) endpoints: the seeded tournaments with their
// categories (charges), list with banner, type and month filters, search, detail and its HTML page, and tournament
// comments (type 1 in the shared comments table) with the averages of their four star groups.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 赛事区。赛事和组别来自种子 tournaments（charges = 组别，fields = 报名表）。
 * 报名状态 applystates：1 报名中，2 报名已截止，3 等待报名（按今天与报名起止日期）；
 * 赛事状态 matchstate：1 报名中（含报名前），3 待抽签，4 待比赛，5 进行中，6 已结束，7 已完赛（有成绩录入）。
 * comments 表中 type=1 的行：roadStar 赛道、organStar 组织、givenStar 补给、serviseStar 服务；isaudit 1 = 待审核，不显示。
 */
public final class ToursArea implements Area {

	static final int TOUR = 1;
	private static final String[] STARS = { "roadStar", "organStar", "givenStar", "serviseStar" };
	private Store store;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		s.route("/app/queryMatchtype", req -> {
			JsonObject data = new JsonObject();
			data.add("matchtype", store.seed("matchTypes"));
			return Answer.ok(data);
		});
		s.route("/app/matchAppNewList", req -> {
			JsonObject user = tokenUser(req);
			String type = req.get("search_type");
			String month = req.get("search_time");
			List<JsonObject> all = new ArrayList<JsonObject>();
			JsonObject banner = null;
			for (JsonElement e : store.seed("tournaments")) {
				JsonObject t = e.getAsJsonObject();
				if (banner == null && t.get("isgroom").getAsInt() == 1) {
					banner = t;
				}
				if ((type.isEmpty() || type.equals(t.get("matchtype").getAsString()))
						&& (month.isEmpty() || t.get("matchstarttime").getAsString().startsWith(month))) {
					all.add(t);
				}
			}
			sortByStart(all);
			JsonObject data = new JsonObject();
			data.add("listNew", list(req.page(all), user));
			if (banner != null) {
				JsonObject b = new JsonObject();
				for (String k : new String[] { "matchinfoid", "matchname", "pathbanner", "matchstarttime", "matchaddress" }) {
					b.add(k, banner.get(k));
				}
				data.add("matchBanner", b);
			} else {
				data.addProperty("matchBanner", "");
			}
			return Answer.ok(data);
		});
		s.route("/app/searchTourlist", req -> {
			JsonObject user = tokenUser(req);
			String key = req.get("keyword").trim();
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : store.seed("tournaments")) {
				JsonObject t = e.getAsJsonObject();
				if (!key.isEmpty() && (t.get("matchname").getAsString().contains(key)
						|| t.get("matchaddress").getAsString().contains(key))) {
					all.add(t);
				}
			}
			sortByStart(all);
			JsonObject data = new JsonObject();
			data.add("listNew", list(req.page(all), user));
			return Answer.ok(data);
		});
		s.route("/app/matchAppDetails", req -> {
			JsonObject user = tokenUser(req);
			JsonObject t = tour(store, req.get("modeid"));
			if (t == null) {
				return Answer.fail("赛事不存在");
			}
			JsonObject info = item(t, user);
			info.addProperty("applystarttime", t.get("applystarttime").getAsString());
			info.addProperty("applyendtime", t.get("applyendtime").getAsString());
			info.addProperty("applysnum", info.get("num").getAsInt());
			JsonArray charges = new JsonArray();
			for (JsonElement e : t.getAsJsonArray("charges")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				String cid = c.get("matchchargeid").getAsString();
				int teams = TourEntryArea.teams(store, cid).size();
				boolean team = c.get("matchtype").getAsInt() == 1;
				c.addProperty("neralynumber", taken(store, c));
				c.addProperty("tramnum", team ? c.get("matchnumber").getAsInt() : 0);
				c.addProperty("teamnumofnow", teams);
				charges.add(c);
			}
			JsonObject data = new JsonObject();
			data.addProperty("isMyFollow", info.get("isMyFollow").getAsInt());
			data.addProperty("applyremark", info.get("applyremark").getAsInt());
			data.addProperty("short_url", s.base() + "/page/match?matchinfoid=" + t.get("matchinfoid").getAsString());
			data.add("map_matchinfo", info);
			data.add("list_matchcharge", charges);
			return Answer.ok(data);
		});
		s.route("/page/match", req -> {
			JsonObject t = tour(store, req.get("matchinfoid"));
			if (t == null) {
				return Reply.notFound();
			}
			return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + t.get("matchname").getAsString()
					+ "</title></head><body><h3>" + t.get("matchname").getAsString() + "</h3><p>"
					+ t.get("matchstarttime").getAsString() + " " + t.get("matchaddress").getAsString() + "</p>"
					+ t.get("matchscale").getAsString() + "</body></html>");
		});
		s.route("/app/comminfoAppAll", req -> {
			tokenUser(req);
			String modeid = req.get("modeid");
			List<JsonObject> all = new ArrayList<JsonObject>();
			double[] sum = new double[STARS.length];
			for (JsonObject c : store.table("comments")) {
				if (c.get("type").getAsInt() == TOUR && c.get("modeid").getAsString().equals(modeid)
						&& c.get("isaudit").getAsInt() == 0) {
					all.add(c);
					for (int i = 0; i < STARS.length; i++) {
						sum[i] += Double.parseDouble(c.get(STARS[i]).getAsString());
					}
				}
			}
			JsonObject average = new JsonObject();
			for (int i = 0; i < STARS.length; i++) {
				average.addProperty(STARS[i], all.isEmpty() ? "0.0" : String.format("%.1f", sum[i] / all.size()));
			}
			Collections.reverse(all);
			JsonArray list = new JsonArray();
			for (JsonObject c : req.page(all)) {
				JsonObject u = store.user(c.get("uid").getAsString());
				JsonObject item = new JsonObject();
				item.add("commentinfoid", c.get("commentinfoid"));
				item.add("appraisecontent", c.get("appraisecontent"));
				item.add("appraisetime", c.get("appraisetime"));
				item.add("userid", c.get("uid"));
				item.addProperty("appraiserrname", u != null && u.has("nickname") ? u.get("nickname").getAsString() : "");
				item.addProperty("userheadurl", u != null && u.has("userheadurl") ? u.get("userheadurl").getAsString() : "");
				list.add(item);
			}
			JsonObject data = new JsonObject();
			data.add("commslist", list);
			data.add("average", average);
			data.addProperty("commssize", all.size());
			return Answer.ok(data);
		});
		s.route("/app/addTourCommentinfo", req -> {
			JsonObject user = req.user();
			String uid = user.get("uid").getAsString();
			JsonObject t = tour(store, req.get("modeid"));
			if (t == null) {
				return Answer.fail("赛事不存在");
			}
			if (req.get("appraisecontent").trim().isEmpty()) {
				return Answer.fail("请输入评论内容!");
			}
			JsonObject c = new JsonObject();
			for (String k : STARS) {
				double v;
				try {
					v = Double.parseDouble(req.get(k));
				} catch (NumberFormatException e) {
					v = 0;
				}
				if (v < 1 || v > 5) {
					return Answer.fail("请为每一项打分!");
				}
				c.addProperty(k, String.format("%.1f", v));
			}
			if (TourEntryArea.entryOf(store, uid, t.get("matchinfoid").getAsString()) == null) {
				return Answer.fail("报名参赛后才能评价");
			}
			for (JsonObject o : store.table("comments")) {
				if (o.get("type").getAsInt() == TOUR && o.get("modeid").getAsString().equals(req.get("modeid"))
						&& o.get("uid").getAsString().equals(uid)) {
					return Answer.fail("您已评价过该赛事");
				}
			}
			c.addProperty("commentinfoid", store.newId());
			c.addProperty("uid", uid);
			c.addProperty("modeid", req.get("modeid"));
			c.addProperty("type", TOUR);
			c.addProperty("appraisecontent", req.get("appraisecontent").trim());
			c.addProperty("appraisetime", now("yyyy-MM-dd HH:mm:ss"));
			// 赛事要求评论审核（iscomaudit=1）时待审核，审核前不显示
			c.addProperty("isaudit", t.get("iscomaudit").getAsInt() == 1 ? 1 : 0);
			store.table("comments").add(c);
			return Answer.ok(c.get("isaudit").getAsInt() == 1 ? "评价成功，等待审核" : "评价成功", "");
		});
	}

	static JsonObject tour(Store store, String id) {
		return store.seedItem("tournaments", "matchinfoid", id);
	}

	/** 种子中的组别 */
	static JsonObject charge(Store store, String matchchargeid) {
		for (JsonElement e : store.seed("tournaments")) {
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("charges")) {
				if (c.getAsJsonObject().get("matchchargeid").getAsString().equals(matchchargeid)) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** 报名状态：1 报名中，2 已截止，3 等待报名 */
	static int applystates(JsonObject t) {
		String today = LocalDate.now().toString();
		if (today.compareTo(t.get("applystarttime").getAsString()) < 0) {
			return 3;
		}
		return today.compareTo(t.get("applyendtime").getAsString()) > 0 ? 2 : 1;
	}

	/** 赛事状态，见类说明 */
	static int matchstate(Store store, JsonObject t) {
		String now = LocalDateTime.now().toString().replace('T', ' ');
		if (applystates(t) != 2) {
			return 1;
		}
		if (now.compareTo(t.get("matchstarttime").getAsString()) < 0) {
			return t.get("isneeddraw").getAsInt() == 1 ? 3 : 4;
		}
		if (now.compareTo(t.get("matchendtime").getAsString()) < 0) {
			return 5;
		}
		for (JsonObject a : TourEntryArea.entries(store, t.get("matchinfoid").getAsString(), null)) {
			if (a.has("runtime")) {
				return 7;
			}
		}
		return 6;
	}

	private JsonArray list(List<JsonObject> tours, JsonObject user) {
		JsonArray ja = new JsonArray();
		for (JsonObject t : tours) {
			ja.add(item(t, user));
		}
		return ja;
	}

	/** 列表项 / 详情的 map_matchinfo：人数、名额、状态、当前用户的关注和报名 */
	private JsonObject item(JsonObject t, JsonObject user) {
		String id = t.get("matchinfoid").getAsString();
		JsonObject d = new JsonObject();
		for (String k : new String[] { "matchinfoid", "matchname", "matchstarttime", "matchcreatertime", "matchscale",
				"pathbanner", "matchcreaterpeople", "matchaddress", "isneeddraw", "matchtype" }) {
			d.add(k, t.get(k));
		}
		d.addProperty("numtol", numtol(t));
		d.addProperty("num", num(store, t));
		d.addProperty("matchstate", matchstate(store, t));
		d.addProperty("applystates", applystates(t));
		String uid = user == null ? "" : user.get("uid").getAsString();
		boolean follow = false;
		for (JsonObject f : store.table("follows")) {
			follow |= f.get("uid").getAsString().equals(uid) && f.get("modeid").getAsString().equals(id)
					&& f.get("mode").getAsInt() == TOUR;
		}
		d.addProperty("isMyFollow", follow ? 1 : 0);
		// applyremark：1 = 当前用户已报名
		d.addProperty("applyremark", TourEntryArea.entryOf(store, uid, id) != null ? 1 : 0);
		return d;
	}

	private static void sortByStart(List<JsonObject> all) {
		Collections.sort(all, (a, b) -> b.get("matchstarttime").getAsString().compareTo(a.get("matchstarttime").getAsString()));
	}

	/** 赛事的名额 numtol：各组别 matchnumber 之和（个人组按人，团队组按团队） */
	static int numtol(JsonObject t) {
		int numtol = 0;
		for (JsonElement c : t.getAsJsonArray("charges")) {
			numtol += c.getAsJsonObject().get("matchnumber").getAsInt();
		}
		return numtol;
	}

	/** 赛事已占的名额 num，与 numtol 同一单位 */
	static int num(Store store, JsonObject t) {
		int num = 0;
		for (JsonElement c : t.getAsJsonArray("charges")) {
			num += taken(store, c.getAsJsonObject());
		}
		return num;
	}

	/** 组别已占的名额。个人组：未取消、未被拒的报名人数；团队组：已建团队数（名额按团队计） */
	static int taken(Store store, JsonObject c) {
		String cid = c.get("matchchargeid").getAsString();
		if (c.get("matchtype").getAsInt() == 1) {
			return TourEntryArea.teams(store, cid).size();
		}
		int n = 0;
		for (JsonObject a : TourEntryArea.entries(store, null, cid)) {
			n += "refused".equals(a.get("state").getAsString()) ? 0 : 1;
		}
		return n;
	}

	static JsonObject tokenUser(Request req) {
		return req.get("oxhidetkn").isEmpty() && req.get("accesstoken").isEmpty() ? null : req.user();
	}

}
