// Stand-in for the app's backend server (not served): event (活动) endpoints for organisers: cover upload (also the team
// cover of the tour flow), create an event with its own sign-up fields, the events a user created, the organiser page,
// members and their sign-up forms, the applicants waiting for approval, approve or reject, and the members' run ranking.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;
import static com.fenberix.woyaopao.server.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 活动区（发起与组织）。表 activities：一行一个用户创建的活动，键同 urlmobliesendActive 的参数，另有 uid（创建者）、
 * activitycreatetime、file_path（封面）、fields（自定义报名项 [{fieldid, fieldname, fieldtype, defaultvalue, isrequired}]）。
 * 跑量排名读 RunHistoryArea 写的 runs 表 {uid, modetype 2, modeid, distance(公里), runtime(分钟)}。
 * 审核结果给报名人留一条消息（PersonalArea 的 messages 表，modetype 2）。
 */
public final class EventsCreateArea implements Area {

	private static final String[] KEYS = { "activityinfoid", "activitytitle", "remark", "activitytype",
			"activitydescription", "activityapplystartdate", "activityapplyenddate", "activitystartdate",
			"activityenddate", "linkphone", "toprovince", "tocity", "toarea", "toplace", "uname" };
	private static final String[] INTS = { "isrunactivity", "isapplyaudited", "rankingmode", "activitypeoplenumber",
			"isonline", "isnotuploadruns" };
	private Store store;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		// 活动封面（activityinfo_）和战队封面（teaminfo_）：保存为 /upload/<prefix><id>.jpg
		s.route("/app/uploadfiles_t", req -> {
			Request.Upload f = req.file();
			if (f == null || f.data.length == 0) {
				return Answer.uploadFailed("没有上传文件");
			}
			return Answer.uploaded(store.saveFile(req.get("prefix") + req.get("id") + ".jpg", f.data));
		});
		s.route("/app/mobliesendActive", req -> {
			JsonObject user = req.user();
			String id = req.get("activityinfoid");
			String cover = "/upload/activityinfo_" + id + ".jpg";
			if (id.isEmpty() || EventsArea.find(store, id) != null) {
				return Answer.fail("活动编号无效");
			}
			if (store.file(cover) == null) {
				return Answer.fail("请上传活动封面图片!");
			}
			JsonObject a = new JsonObject();
			for (String k : KEYS) {
				a.addProperty(k, req.get(k).trim());
			}
			for (String k : INTS) {
				a.addProperty(k, req.getInt(k, 0));
			}
			if (a.get("activitytitle").getAsString().isEmpty() || !a.get("activitystartdate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")
					|| !a.get("activityenddate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")
					|| !a.get("activityapplystartdate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d")
					|| !a.get("activityapplyenddate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d")) {
				return Answer.fail("活动信息不完整");
			}
			JsonArray fields;
			try {
				fields = req.get("fields").isEmpty() ? new JsonArray() : JsonParser.parseString(req.get("fields")).getAsJsonArray();
			} catch (RuntimeException e) {
				return Answer.fail("报名项格式错误");
			}
			a.add("fields", fields);
			a.add("uid", user.get("uid"));
			a.addProperty("activitycreator", str(user, "nickname").isEmpty() ? req.get("nickname")
					: str(user, "nickname"));
			a.addProperty("activitycreatetime", now("yyyy-MM-dd HH:mm"));
			a.addProperty("file_path", cover);
			a.addProperty("ent", false);
			store.table("activities").add(a);
			return Answer.ok("活动创建成功", "");
		});
		s.route("/app/mylaunchactivelist", req -> {
			JsonObject user = req.user();
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject a : store.table("activities")) {
				if (a.get("uid").getAsString().equals(user.get("uid").getAsString())) {
					mine.add(0, a);
				}
			}
			JsonObject data = new JsonObject();
			data.add("list", EventsArea.items(store, req.page(mine), user));
			return Answer.ok(data);
		});
		s.route("/app/sendActivityDetail", req -> {
			JsonObject user = req.user();
			JsonObject a = EventsArea.find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			JsonObject info = EventsArea.item(store, a, user);
			info.add("isrunactivity", a.get("isrunactivity"));
			JsonObject data = new JsonObject();
			data.add("info", info);
			return Answer.ok(data);
		});
		s.route("/app/getActivityAllMembers", req -> {
			req.user();
			JsonObject a = EventsArea.find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonObject p : req.page(applies(a, 1))) {
				JsonObject u = store.user(p.get("uid").getAsString());
				JsonObject m = new JsonObject();
				m.add("uid", p.get("uid"));
				m.addProperty("nickname", str(u, "nickname"));
				m.addProperty("file_path", str(u, "userheadurl"));
				m.add("applytime", p.get("applytime"));
				m.add("uname", p.get("applypeoplename"));
				list.add(m);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			return Answer.ok(data);
		});
		// 成员的报名表：uid 为被查看的成员
		s.route("/app/getApplyInfo", req -> {
			req.user();
			JsonObject p = EventsSignupArea.applyOf(store, req.get("uid"), req.get("modeid"));
			if (p == null) {
				return Answer.fail("没有报名信息");
			}
			JsonObject info = form(p);
			info.add("applypeoplename", p.get("applypeoplename"));
			JsonObject data = new JsonObject();
			data.add("info", info);
			data.add("dtbd", p.get("dtbd"));
			return Answer.ok(data);
		});
		s.route("/app/showApplyActivityPersons", req -> {
			JsonObject a = own(req);
			if (a == null) {
				return Answer.fail("只有活动发起人可以审核报名");
			}
			JsonArray list = new JsonArray();
			for (JsonObject p : req.page(applies(a, 0))) {
				JsonObject u = store.user(p.get("uid").getAsString());
				JsonObject m = new JsonObject();
				m.add("uid", p.get("uid"));
				m.add("uname", p.get("applypeoplename"));
				m.addProperty("file_path", str(u, "userheadurl"));
				m.add("applytime", p.get("applytime"));
				m.add("activityappyid", p.get("activityappyid"));
				m.add("activityid", p.get("modeid"));
				list.add(m);
			}
			JsonObject data = new JsonObject();
			data.add("info", list);
			return Answer.ok(data);
		});
		s.route("/app/getApplyUserInfo", req -> {
			if (own(req) == null) {
				return Answer.fail("只有活动发起人可以审核报名");
			}
			JsonObject p = store.find("activity_applies", "activityappyid", req.get("activityappyid"));
			if (p == null || !p.get("uid").getAsString().equals(req.get("applypeopleid"))) {
				return Answer.fail("没有报名信息");
			}
			JsonObject info = form(p);
			info.add("uname", p.get("applypeoplename"));
			JsonObject data = new JsonObject();
			data.add("info", info);
			data.add("dtbd", p.get("dtbd"));
			return Answer.ok(data);
		});
		s.route("/app/activityapplypersonAudit", req -> {
			JsonObject a = own(req);
			if (a == null) {
				return Answer.fail("只有活动发起人可以审核报名");
			}
			JsonObject p = store.find("activity_applies", "activityappyid", req.get("activityappyid"));
			int flag = req.getInt("flag", 0);
			if (p == null || !p.get("modeid").getAsString().equals(req.get("modeid"))
					|| !p.get("uid").getAsString().equals(req.get("applypeopleid"))) {
				return Answer.fail("没有报名信息");
			}
			if (flag != 1 && flag != 2) {
				return Answer.fail("审核结果无效");
			}
			if (p.get("operation").getAsInt() != 0) {
				return Answer.fail("该报名已审核");
			}
			p.addProperty("operation", flag);
			JsonObject m = new JsonObject();
			m.addProperty("messageinfoid", store.newId());
			m.add("uid", p.get("uid"));
			m.addProperty("title", flag == 1 ? "报名审核通过" : "报名审核未通过");
			m.addProperty("context", "您报名的活动“" + a.get("activitytitle").getAsString() + "”"
					+ (flag == 1 ? "已审核通过" : "未通过审核"));
			m.addProperty("modetype", EventsArea.ACTIVITY);
			m.add("modeid", a.get("activityinfoid"));
			m.addProperty("sendtime", now("yyyy-MM-dd HH:mm:ss"));
			m.addProperty("userheadurl", str(req.user(), "userheadurl"));
			m.addProperty("isread", 0);
			store.table("messages").add(m);
			return Answer.ok("操作成功", "");
		});
		s.route("/app/activeMemberRunnum", req -> {
			JsonObject user = req.user();
			JsonObject a = EventsArea.find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			// 每个通过的成员的总跑量和总用时，按跑量排名（没有跑量的不排名）
			List<double[]> totals = new ArrayList<double[]>();
			List<JsonObject> members = applies(a, 1);
			for (int i = 0; i < members.size(); i++) {
				double km = 0;
				double min = 0;
				boolean ran = false;
				for (JsonObject r : store.table("runs")) {
					if (r.get("modetype").getAsInt() == EventsArea.ACTIVITY
							&& r.get("modeid").getAsString().equals(a.get("activityinfoid").getAsString())
							&& r.get("uid").getAsString().equals(members.get(i).get("uid").getAsString())) {
						km += r.get("distance").getAsDouble();
						min += r.get("runtime").getAsDouble();
						ran = true;
					}
				}
				if (ran) {
					totals.add(new double[] { km, min, i });
				}
			}
			Collections.sort(totals, (x, y) -> Double.compare(y[0], x[0]));
			JsonArray list = new JsonArray();
			JsonObject paiming = new JsonObject();
			paiming.add("applynum", a.get("activitypeoplenumber")); // 活动人数上限，-1 不限
			paiming.addProperty("pm", 0);
			for (int i = 0; i < totals.size(); i++) {
				double[] t = totals.get(i);
				JsonObject p = members.get((int) t[2]);
				if (p.get("uid").getAsString().equals(user.get("uid").getAsString())) {
					paiming.addProperty("pm", i + 1);
					paiming.addProperty("zpl", t[0]);
					paiming.addProperty("zhs", String.valueOf(Math.round(t[1])));
				}
			}
			for (double[] t : req.page(totals)) {
				JsonObject p = members.get((int) t[2]);
				JsonObject u = store.user(p.get("uid").getAsString());
				JsonObject m = new JsonObject();
				m.addProperty("nickname", str(u, "nickname"));
				m.addProperty("file_path", str(u, "userheadurl"));
				m.add("uname", p.get("applypeoplename"));
				m.addProperty("distance", String.format("%.2f", t[0]));
				m.addProperty("usetime", String.valueOf(Math.round(t[1])));
				list.add(m);
			}
			JsonObject data = new JsonObject();
			data.add("userrunslist", list);
			data.addProperty("shorturl", s.base() + "/page/activity?modeid=" + a.get("activityinfoid").getAsString());
			data.add("paiming", paiming);
			return Answer.ok(data);
		});
	}

	/** 活动的报名，operation 为 0 待审核、1 通过 */
	private List<JsonObject> applies(JsonObject a, int operation) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : store.table("activity_applies")) {
			if (p.get("modeid").getAsString().equals(a.get("activityinfoid").getAsString())
					&& p.get("operation").getAsInt() == operation) {
				list.add(p);
			}
		}
		return list;
	}

	/** 当前用户创建的活动 modeid，不是时为 null */
	private JsonObject own(Request req) {
		JsonObject user = req.user();
		JsonObject a = EventsArea.find(store, req.get("modeid"));
		return a != null && a.get("uid").getAsString().equals(user.get("uid").getAsString()) ? a : null;
	}

	private static JsonObject form(JsonObject p) {
		JsonObject info = new JsonObject();
		for (String k : new String[] { "tel", "age", "gender", "email" }) {
			info.add(k, p.get(k));
		}
		return info;
	}
}
