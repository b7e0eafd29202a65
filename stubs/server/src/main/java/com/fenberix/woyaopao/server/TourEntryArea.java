// Stand-in for the app's backend server (not served): tournament entries and teams: team list, team creation (its
// cover comes through the shared /app/uploadfiles_t), the entry form (seed "fields") and its image uploads, individual / captain / member entries, my
// tournaments, the entry hub, cancel, the entry letter PDF, resubmit, and the captain's review of members.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 报名区。表 teams {traminfoid, uid(队长), modeid, matchchargeid, teamname, teamdescription, file_path, createtime}；
 * 表 match_applies {matchapplyid, uid, modeid, matchchargeid, traminfoid("" = 个人), teammembertype(1 队长, 3 队员),
 * state, opinion, paystatus, draw, runtime?, 报名资料各键, fields{gid: 值}}。
 * state：submit 队员等待队长审核，ok 已通过，refused 未通过，returned 退回修改，cancelled 已取消。
 * paystatus：0（或没有）未支付，1 已支付（由支付区在支付成功后置 1）。draw：0 未抽签，1 中签，2 未中签（后台抽签）。
 * runtime：后台录入的完赛成绩（HH:mm:ss）。
 * 客户端显示的 status 由这些计算，见 status()。团队的 teamstatus：3 = 队长已报名（可加入），0 = 等待队长报名。
 */
public final class TourEntryArea implements Area {

	private static final String[] PROFILE = { "uname:username", "englishname:englishname", "birthday:birthday",
			"bloodtype:bloodtype", "countries:countries", "idcard:idcard", "email:email", "tel:telephone",
			"postcode:postcode", "contactperson:contactperson", "contactpersontel:contactpersontel",
			"province:province", "city:city", "county:area", "detail_addr:address" };
	private Store store;
	private WoyaopaoServer server;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		server = s;
		// 团队封面由共用的 /app/uploadfiles_t（活动创建区登记）存为 /upload/teaminfo_<teamid>.jpg
		s.route("/app/uploadfiles_d", req -> {
			Request.Upload f = req.file();
			if (f == null || f.data.length == 0) {
				return Answer.uploadFailed("没有上传文件");
			}
			return Answer.uploaded(store.saveFile(applyFile(req.get("matchapplyid"), req.get("group_r_field_id")), f.data));
		});
		s.route("/app/matchAppChooseTeam", req -> {
			ToursArea.tokenUser(req);
			String key = req.get("keyword").trim();
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject t : teams(store, req.get("matchchargeid"))) {
				if (key.isEmpty() || t.get("teamname").getAsString().contains(key)) {
					all.add(t);
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject t : req.page(all)) {
				JsonObject tour = ToursArea.tour(store, t.get("modeid").getAsString());
				int n = members(t.get("traminfoid").getAsString(), false).size();
				JsonObject d = new JsonObject();
				d.add("teamname", t.get("teamname"));
				d.add("file_path", t.get("file_path"));
				d.add("matchchargeid", t.get("matchchargeid"));
				d.add("matchinfoid", t.get("modeid"));
				d.add("traminfoid", t.get("traminfoid"));
				d.add("remark", t.get("teamdescription"));
				d.addProperty("neralynum", n);
				d.addProperty("overnum", teamSize(t) - n);
				d.add("isneeddraw", tour.get("isneeddraw"));
				d.addProperty("teamstatus", captainEntry(t) != null ? 3 : 0);
				list.add(d);
			}
			return Answer.ok(list);
		});
		s.route("/app/matchAppJoinTeamList", req -> {
			ToursArea.tokenUser(req);
			JsonObject t = store.find("teams", "traminfoid", req.get("traminfoid"));
			if (t == null) {
				return Answer.fail("团队不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonObject a : req.page(members(t.get("traminfoid").getAsString(), false))) {
				JsonObject d = new JsonObject();
				d.addProperty("file_path", head(a));
				for (String k : new String[] { "username", "telephone", "province", "city" }) {
					d.add(k, a.get(k));
				}
				list.add(d);
			}
			JsonObject captain = store.user(t.get("uid").getAsString());
			JsonObject info = new JsonObject();
			info.addProperty("username", captain != null && captain.has("nickname") ? captain.get("nickname").getAsString() : "");
			info.add("teamdescription", t.get("teamdescription"));
			JsonObject data = new JsonObject();
			data.add("matchapplylist", list);
			data.add("teaminfo", info);
			return Answer.ok(data);
		});
		s.route("/app/matchAppCreatTeamSave", req -> {
			JsonObject user = req.user();
			JsonObject c = ToursArea.charge(store, req.get("matchchargeid"));
			if (c == null || c.get("matchtype").getAsInt() != 1) {
				return Answer.fail("该组别不是团队赛");
			}
			String name = req.get("teamname").trim();
			if (name.isEmpty()) {
				return Answer.fail("请输入团队名称");
			}
			if (ToursArea.taken(store, c) >= c.get("matchnumber").getAsInt()) {
				return Answer.fail("团队数已满");
			}
			for (JsonObject t : teams(store, req.get("matchchargeid"))) {
				if (t.get("teamname").getAsString().equals(name)) {
					return Answer.fail("团队名称已存在");
				}
			}
			String cover = "/upload/teaminfo_" + req.get("teamid") + ".jpg";
			if (req.get("teamid").isEmpty() || store.file(cover) == null) {
				return Answer.fail("请设置封面!");
			}
			if (store.find("teams", "traminfoid", req.get("teamid")) != null) {
				return Answer.fail("团队编号无效");
			}
			JsonObject t = new JsonObject();
			t.addProperty("traminfoid", req.get("teamid"));
			t.add("uid", user.get("uid"));
			t.addProperty("modeid", req.get("modeid"));
			t.addProperty("matchchargeid", req.get("matchchargeid"));
			t.addProperty("teamname", name);
			t.addProperty("teamdescription", req.get("teamdescription").trim());
			t.addProperty("file_path", cover);
			t.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
			store.table("teams").add(t);
			return Answer.ok("团队创建成功", "");
		});
		s.route("/app/matchAppOnlyShow", req -> {
			req.user();
			JsonObject t = ToursArea.tour(store, req.get("modeid"));
			if (t == null) {
				return Answer.fail("赛事不存在");
			}
			JsonObject data = new JsonObject();
			data.add("flist", t.getAsJsonArray("fields"));
			return Answer.ok(data);
		});
		s.route("/app/matchAppOnlySave", req -> save(req, 0));
		s.route("/app/matchAppCreatApplySave", req -> save(req, 1));
		s.route("/app/matchAppJoinTeamSave", req -> save(req, 3));
		s.route("/app/myMatchAppUpdateShow", req -> {
			JsonObject a = mine(req);
			if (a == null) {
				return Answer.fail("报名不存在");
			}
			JsonObject audit = new JsonObject();
			audit.addProperty("opinion", a.has("opinion") ? a.get("opinion").getAsString() : "");
			JsonObject data = new JsonObject();
			data.add("flist", flist(a));
			data.add("auditMap", audit);
			data.add("matchapply", apply(a));
			return Answer.ok(data);
		});
		s.route("/app/myMatchAppDetail", req -> {
			JsonObject a = mine(req);
			if (a == null) {
				return Answer.fail("报名不存在");
			}
			JsonObject t = ToursArea.tour(store, a.get("modeid").getAsString());
			JsonObject info = new JsonObject();
			for (String k : new String[] { "matchname", "matchcreatertime", "matchstarttime", "matchendtime",
					"runracetype", "iscomaudit", "isnotuploadruns" }) {
				info.add(k, t.get(k));
			}
			info.add("pathrool", t.get("pathbanner"));
			info.addProperty("matchstate", ToursArea.matchstate(store, t));
			info.addProperty("isacess", 1);
			JsonObject c = ToursArea.charge(store, a.get("matchchargeid").getAsString());
			JsonObject charge = new JsonObject();
			for (String k : new String[] { "matchtype", "projecttype", "fee", "matchchargeid" }) {
				charge.add(k, c.get(k));
			}
			JsonObject data = new JsonObject();
			data.add("matchinfo", info);
			data.add("matchapply", apply(a));
			if (!a.get("traminfoid").getAsString().isEmpty()) {
				JsonObject team = new JsonObject();
				team.add("traminfoid", a.get("traminfoid"));
				data.add("teaminfo", team);
			}
			data.add("matchcharge", charge);
			data.add("flist", flist(a));
			return Answer.ok(data);
		});
		s.route("/app/cancleMatchapply", req -> {
			JsonObject a = mine(req);
			if (a == null || "cancelled".equals(a.get("state").getAsString())) {
				return Answer.fail("报名不存在");
			}
			if (paid(a)) {
				return Answer.fail("已支付的报名请联系客服取消");
			}
			if (a.get("teammembertype").getAsInt() == 1 && members(a.get("traminfoid").getAsString(), true).size() > 1) {
				return Answer.fail("团队还有队员，队长不能取消报名");
			}
			a.addProperty("state", "cancelled");
			return Answer.ok("取消报名成功", "");
		});
		s.route("/app/downPdfFile", req -> {
			JsonObject a = store.find("match_applies", "matchapplyid", req.get("matchapplyid"));
			if (a == null || !success(a)) {
				return Reply.notFound();
			}
			return Reply.bytes("application/pdf", letter(a));
		});
		s.route("/app/matchAppMyMatch", req -> myList(req, "listMyMatch", false));
		s.route("/app/matchAppWaitStart", req -> myList(req, "listWaitMatch", true));
		s.route("/app/myMatchAppAllMember", req -> memberList(req, false));
		s.route("/app/myMatchAppWaitMember", req -> memberList(req, true));
		s.route("/app/myMatchAppAuditDetail", req -> {
			JsonObject a = audited(req);
			if (a == null) {
				return Answer.fail("报名不存在");
			}
			JsonObject data = new JsonObject();
			data.add("matchapply", apply(a));
			data.add("flist", flist(a));
			return Answer.ok(data);
		});
		s.route("/app/myMatchAppAuditMember", req -> {
			JsonObject a = audited(req);
			if (a == null || !"submit".equals(a.get("state").getAsString())) {
				return Answer.fail("该队员不在待审核状态");
			}
			int flag = req.getInt("flag", -1);
			if (flag == 1) {
				JsonObject t = store.find("teams", "traminfoid", a.get("traminfoid").getAsString());
				if (members(t.get("traminfoid").getAsString(), false).size() >= teamSize(t)) {
					return Answer.fail("团队人数已满");
				}
				a.addProperty("state", "ok");
				message(a, "您的团队报名已通过队长审核");
			} else if (flag == 2) {
				a.addProperty("state", "refused");
				message(a, "您的团队报名未通过队长审核");
			} else if (flag == 0) {
				if (req.get("opinion").trim().isEmpty()) {
					return Answer.fail("请输入退回原因");
				}
				a.addProperty("state", "returned");
				a.addProperty("opinion", req.get("opinion").trim());
				message(a, "您的团队报名被队长退回修改：" + req.get("opinion").trim());
			} else {
				return Answer.fail("参数错误");
			}
			return Answer.ok("操作成功", "");
		});
	}

	// ---------------- 供赛事区、成绩区使用 ----------------

	/** 未取消的报名；modeid 或 matchchargeid 为 null 时不按它筛选 */
	static List<JsonObject> entries(Store store, String modeid, String matchchargeid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : store.table("match_applies")) {
			if (!"cancelled".equals(a.get("state").getAsString())
					&& (modeid == null || a.get("modeid").getAsString().equals(modeid))
					&& (matchchargeid == null || a.get("matchchargeid").getAsString().equals(matchchargeid))) {
				list.add(a);
			}
		}
		return list;
	}

	/** 用户在赛事中未取消的报名，没有时为 null */
	static JsonObject entryOf(Store store, String uid, String modeid) {
		for (JsonObject a : entries(store, modeid, null)) {
			if (a.get("uid").getAsString().equals(uid)) {
				return a;
			}
		}
		return null;
	}

	/** 组别下的团队 */
	static List<JsonObject> teams(Store store, String matchchargeid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : store.table("teams")) {
			if (t.get("matchchargeid").getAsString().equals(matchchargeid)) {
				list.add(t);
			}
		}
		return list;
	}

	/** 已通过的报名（参加排名、成绩） */
	static boolean accepted(JsonObject a) {
		return "ok".equals(a.get("state").getAsString());
	}

	/** 客户端显示的报名状态。个人：0 待审核 1 未通过 2 退回 3 待抽签 4 未中签 5 待支付 6 成功 7 完赛 8 删除；团队：见 SignUpTourInfoActivity */
	static int status(Store store, JsonObject a) {
		boolean team = !a.get("traminfoid").getAsString().isEmpty();
		String state = a.get("state").getAsString();
		int draw = a.has("draw") ? a.get("draw").getAsInt() : 0;
		JsonObject t = ToursArea.tour(store, a.get("modeid").getAsString());
		int st;
		if ("cancelled".equals(state)) {
			st = 8;
		} else if ("submit".equals(state)) {
			return 0;
		} else if ("refused".equals(state)) {
			return 1;
		} else if ("returned".equals(state)) {
			st = 2;
		} else if (t.get("isneeddraw").getAsInt() == 1 && draw != 1) {
			st = draw == 2 ? 4 : 3;
		} else if (!paid(a) && Double.parseDouble(ToursArea.charge(store, a.get("matchchargeid").getAsString()).get("fee").getAsString()) > 0) {
			st = 5;
		} else if (a.has("runtime")) {
			st = 7;
		} else {
			st = 6;
		}
		return team ? st + 2 : st;
	}

	// ---------------- 内部 ----------------

	/** 报名表图片字段上传后保存的文件名 */
	private static String applyFile(String matchapplyid, String gid) {
		return "apply_" + matchapplyid + "_" + gid + ".jpg";
	}

	/** 报名保存；type 0 个人，1 创建团队的队长，3 加入团队的队员。已有同一 matchapplyid 的退回报名时为重新提交 */
	private Reply save(Request req, int type) {
		JsonObject user = req.user();
		String uid = user.get("uid").getAsString();
		JsonObject old = store.find("match_applies", "matchapplyid", req.get("matchapplyid"));
		if (old != null && (!old.get("uid").getAsString().equals(uid) || !"returned".equals(old.get("state").getAsString()))) {
			return Answer.fail("报名信息不可修改");
		}
		String modeid = old != null ? old.get("modeid").getAsString() : req.get("modeid");
		JsonObject t = ToursArea.tour(store, modeid);
		JsonObject c = ToursArea.charge(store, old != null ? old.get("matchchargeid").getAsString() : req.get("matchchargeid"));
		if (t == null || c == null) {
			return Answer.fail("赛事不存在");
		}
		if (old == null) {
			if (ToursArea.applystates(t) != 1) {
				return Answer.fail("不在报名时间内");
			}
			if (entryOf(store, uid, modeid) != null) {
				return Answer.fail("您已报名该赛事");
			}
			if ((c.get("matchtype").getAsInt() == 1) != (type != 0)) {
				return Answer.fail("报名方式与组别不符");
			}
			if (type == 0 && t.get("isneeddraw").getAsInt() == 0
					&& ToursArea.taken(store, c) >= c.get("matchnumber").getAsInt()) {
				return Answer.fail("报名人数已满");
			}
		}
		JsonObject team = null;
		if (old == null && type != 0) {
			team = store.find("teams", "traminfoid", req.get("traminfoid"));
			if (team == null || !team.get("matchchargeid").getAsString().equals(c.get("matchchargeid").getAsString())) {
				return Answer.fail("团队不存在");
			}
			if (type == 1 && (!team.get("uid").getAsString().equals(uid) || captainEntry(team) != null)) {
				return Answer.fail("只有团队创建者可以队长身份报名");
			}
			if (type == 3 && (captainEntry(team) == null || members(team.get("traminfoid").getAsString(), false).size() >= teamSize(team))) {
				return Answer.fail("该团队暂不能加入");
			}
		}
		JsonObject a = old != null ? old : new JsonObject();
		for (String k : new String[] { "uname", "tel", "countries", "birthday", "idcard", "email", "contactperson", "contactpersontel" }) {
			if (req.get(k).trim().isEmpty()) {
				return Answer.fail("请填写完整的报名信息");
			}
		}
		JsonObject fields = new JsonObject();
		for (JsonElement e : t.getAsJsonArray("fields")) {
			JsonObject f = e.getAsJsonObject();
			String gid = f.get("group_r_field_id").getAsString();
			boolean image = "图片".equals(f.get("fieldtype").getAsString());
			String img = "/upload/" + applyFile(req.get("matchapplyid"), gid);
			String v = image ? (store.file(img) == null ? "" : img) : req.get("field_values_" + gid).trim();
			if (f.get("isrequired").getAsInt() == 1 && v.isEmpty()) {
				return Answer.fail(f.get("fieldname").getAsString() + (image ? "请上传图片" : "为必填项"));
			}
			fields.addProperty(gid, v);
		}
		for (String p : PROFILE) {
			String[] kv = p.split(":");
			a.addProperty(kv[1], req.get(kv[0]).trim());
		}
		a.addProperty("sex", req.getInt("gender", 1));
		a.addProperty("cardtype", req.getInt("cardtype", 0));
		a.add("fields", fields);
		a.addProperty("matchapplydate", now("yyyy-MM-dd HH:mm:ss"));
		if (old == null) {
			a.addProperty("matchapplyid", req.get("matchapplyid").isEmpty() ? store.newId() : req.get("matchapplyid"));
			a.addProperty("uid", uid);
			a.addProperty("modeid", modeid);
			a.addProperty("matchchargeid", c.get("matchchargeid").getAsString());
			a.addProperty("traminfoid", team == null ? "" : team.get("traminfoid").getAsString());
			a.addProperty("teammembertype", type);
			a.addProperty("paystatus", 0);
			a.addProperty("draw", 0);
			store.table("match_applies").add(a);
		}
		// 队员的报名（含退回后重交）等队长审核；个人和队长直接通过（本替身没有后台审核）
		a.addProperty("state", a.get("teammembertype").getAsInt() == 3 ? "submit" : "ok");
		a.remove("opinion");
		JsonObject data = new JsonObject();
		data.add("appAd", EventsSignupArea.ads(server, "match"));
		return Answer.ok("报名成功", data);
	}

	/** 给报名者的审核消息（个人中心的消息列表） */
	private void message(JsonObject a, String context) {
		JsonObject m = new JsonObject();
		m.addProperty("messageinfoid", store.newId());
		m.add("uid", a.get("uid"));
		m.addProperty("title", "赛事报名审核");
		m.addProperty("context", context);
		m.addProperty("modetype", 1);
		m.add("modeid", a.get("modeid"));
		m.addProperty("sendtime", now("yyyy-MM-dd HH:mm:ss"));
		m.addProperty("isread", 0);
		store.table("messages").add(m);
	}

	/** 当前用户自己的报名 */
	private JsonObject mine(Request req) {
		String uid = req.user().get("uid").getAsString();
		JsonObject a = store.find("match_applies", "matchapplyid", req.get("matchapplyid"));
		return a != null && a.get("uid").getAsString().equals(uid) ? a : null;
	}

	/** 当前用户（队长）所带团队的队员报名 */
	private JsonObject audited(Request req) {
		String uid = req.user().get("uid").getAsString();
		JsonObject a = store.find("match_applies", "matchapplyid", req.get("matchapplyid"));
		if (a == null || a.get("traminfoid").getAsString().isEmpty()) {
			return null;
		}
		JsonObject t = store.find("teams", "traminfoid", a.get("traminfoid").getAsString());
		return t != null && t.get("uid").getAsString().equals(uid) ? a : null;
	}

	private JsonObject captainEntry(JsonObject team) {
		for (JsonObject a : members(team.get("traminfoid").getAsString(), true)) {
			if (a.get("teammembertype").getAsInt() == 1) {
				return a;
			}
		}
		return null;
	}

	/** 团队的报名：withWaiting 为 true 时含等待审核的，否则只含已通过的 */
	private List<JsonObject> members(String traminfoid, boolean withWaiting) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : store.table("match_applies")) {
			String st = a.get("state").getAsString();
			if (a.get("traminfoid").getAsString().equals(traminfoid) && ("ok".equals(st) || withWaiting && "submit".equals(st))) {
				list.add(a);
			}
		}
		return list;
	}

	private int teamSize(JsonObject team) {
		return ToursArea.charge(store, team.get("matchchargeid").getAsString()).get("teampersonnum").getAsInt();
	}

	private static boolean paid(JsonObject a) {
		return a.has("paystatus") && a.get("paystatus").getAsInt() == 1;
	}

	private boolean success(JsonObject a) {
		int st = status(store, a);
		return a.get("traminfoid").getAsString().isEmpty() ? st == 6 || st == 7 : st == 8 || st == 9;
	}

	private String head(JsonObject a) {
		JsonObject u = store.user(a.get("uid").getAsString());
		return u != null && u.has("userheadurl") ? u.get("userheadurl").getAsString() : "";
	}

	/** 报名的 matchapply 对象：资料、状态 */
	private JsonObject apply(JsonObject a) {
		JsonObject d = new JsonObject();
		for (String p : PROFILE) {
			String k = p.split(":")[1];
			d.add(k, a.get(k));
		}
		for (String k : new String[] { "matchapplyid", "teammembertype", "sex", "cardtype", "matchapplydate" }) {
			d.add(k, a.get(k));
		}
		d.addProperty("status", status(store, a));
		return d;
	}

	/** 报名表动态字段及其填写值（图片为 file_path） */
	private JsonArray flist(JsonObject a) {
		JsonArray list = new JsonArray();
		JsonObject values = a.getAsJsonObject("fields");
		for (JsonElement e : ToursArea.tour(store, a.get("modeid").getAsString()).getAsJsonArray("fields")) {
			JsonObject f = e.getAsJsonObject().deepCopy();
			String v = values.has(f.get("group_r_field_id").getAsString()) ? values.get(f.get("group_r_field_id").getAsString()).getAsString() : "";
			f.addProperty("图片".equals(f.get("fieldtype").getAsString()) ? "file_path" : "field_value", v);
			list.add(f);
		}
		return list;
	}

	private Reply myList(Request req, String key, boolean waitStart) {
		String uid = req.user().get("uid").getAsString();
		String now = LocalDateTime.now().toString().replace('T', ' ');
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : store.table("match_applies")) {
			JsonObject t = ToursArea.tour(store, a.get("modeid").getAsString());
			if (a.get("uid").getAsString().equals(uid) && !"cancelled".equals(a.get("state").getAsString())
					&& (!waitStart || success(a) && now.compareTo(t.get("matchstarttime").getAsString()) < 0)) {
				all.add(a);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject a : req.page(all)) {
			JsonObject t = ToursArea.tour(store, a.get("modeid").getAsString());
			JsonObject d = new JsonObject();
			d.add("matchapplyid", a.get("matchapplyid"));
			for (String k : new String[] { "matchinfoid", "matchname", "matchstarttime", "pathbanner" }) {
				d.add(k, t.get(k));
			}
			d.addProperty("matchstate", ToursArea.matchstate(store, t));
			list.add(d);
		}
		JsonObject data = new JsonObject();
		data.add(key, list);
		return Answer.ok(data);
	}

	private Reply memberList(Request req, boolean waiting) {
		String uid = req.user().get("uid").getAsString();
		JsonObject t = store.find("teams", "traminfoid", req.get("traminfoid"));
		if (t == null || waiting && !t.get("uid").getAsString().equals(uid)) {
			return Answer.fail("团队不存在");
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : members(t.get("traminfoid").getAsString(), true)) {
			if ("submit".equals(a.get("state").getAsString()) == waiting) {
				all.add(a);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject a : req.page(all)) {
			JsonObject d = new JsonObject();
			for (String k : new String[] { "username", "matchapplydate", "teammembertype", "matchapplyid", "uid" }) {
				d.add(k, a.get(k));
			}
			d.add("matchid", a.get("modeid"));
			d.addProperty("file_path", head(a));
			list.add(d);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		if (!waiting) {
			JsonObject team = new JsonObject();
			team.add("teamname", t.get("teamname"));
			team.add("teamdescription", t.get("teamdescription"));
			team.add("filepath", t.get("file_path"));
			team.addProperty("neralynumber", String.valueOf(members(t.get("traminfoid").getAsString(), false).size()));
			team.addProperty("teampersonnum", String.valueOf(teamSize(t)));
			data.add("team", team);
		}
		return Answer.ok(data);
	}

	/** 参赛确认函：一页 PDF（Helvetica，只写 ASCII 内容） */
	private byte[] letter(JsonObject a) {
		JsonObject t = ToursArea.tour(store, a.get("modeid").getAsString());
		String text = "BT /F1 14 Tf 60 760 Td (Entry confirmation) Tj 0 -24 Td (Entry no. " + a.get("matchapplyid").getAsString()
				+ ") Tj 0 -20 Td (Event " + t.get("matchinfoid").getAsString() + "  start " + t.get("matchstarttime").getAsString()
				+ ") Tj 0 -20 Td (Category " + a.get("matchchargeid").getAsString() + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) {
			sb.append(String.format("%010d 00000 n \n", o));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

}
