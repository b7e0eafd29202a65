// Stand-in for the app's backend server (not served): event (活动) sign-up endpoints: the sign-up form (fixed fields
// plus the event's own), sign up (waiting for approval where the event audits sign-ups), my sign-ups and the ones not
// yet started, one sign-up's detail and state, and cancel; the ads handed out after a sign-up or upload, and their
// plain page /page/ad.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;
import static com.fenberix.woyaopao.server.Store.str;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 活动报名。表 activity_applies：{activityappyid（客户端生成）, modeid, uid, applypeoplename, gender(1 男 0 女), age,
 * email, tel, applytime, operation(0 待审核、1 通过、2 未通过), dtbd:[{fieldid, fieldname, field_value}]}；取消即删除。
 */
public final class EventsSignupArea implements Area {

	private Store store;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		s.route("/page/ad", req -> {
			JsonObject ad = store.seedItem("ads", "adid", req.get("adid"));
			if (ad == null) {
				return Reply.notFound();
			}
			return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + str(ad, "title") + "</title></head><body><h1>"
					+ str(ad, "title") + "</h1><img src=\"" + str(ad, "file_path") + "\" width=\"100%\"/></body></html>");
		});
		s.route("/app/applyDynamicForm", req -> {
			req.user();
			JsonObject a = EventsArea.find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			JsonArray dtbd = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("fields")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject d = new JsonObject();
				d.add("fieldname", f.get("fieldname"));
				d.add("fieldtype", f.get("fieldtype"));
				d.add("group_r_field_id", f.get("fieldid"));
				d.add("isrequired", f.get("isrequired"));
				// 单选、多选的选项：创建时写在 defaultvalue 里，用逗号、顿号或空格分隔
				JsonArray lists = new JsonArray();
				for (String o : str(f, "defaultvalue").split("[,，、;；\\s]+")) {
					if (!o.isEmpty()) {
						lists.add(o);
					}
				}
				d.addProperty("lists", lists.size() == 0 ? "" : lists.toString());
				dtbd.add(d);
			}
			JsonObject data = new JsonObject();
			data.add("dtbd", dtbd);
			return Answer.ok(data);
		});
		s.route("/app/addActivityMembers", req -> {
			JsonObject user = req.user();
			String uid = user.get("uid").getAsString();
			JsonObject a = EventsArea.find(store, req.get("modeid"));
			if (a == null) {
				return Answer.fail("活动不存在");
			}
			int status = EventsArea.status(a);
			if (status != 3 && status != 5) {
				return Answer.fail(status == 6 ? "活动已结束" : "当前不在报名时间内");
			}
			if (applyOf(store, uid, a.get("activityinfoid").getAsString()) != null) {
				return Answer.fail("您已报名该活动");
			}
			int max = a.get("activitypeoplenumber").getAsInt();
			if (max > 0 && EventsArea.enlist(store, a) >= max) {
				return Answer.fail("报名人数已满");
			}
			String id = req.get("activityappyid");
			if (id.isEmpty() || store.find("activity_applies", "activityappyid", id) != null) {
				return Answer.fail("报名编号无效");
			}
			if (req.get("applypeoplename").trim().isEmpty() || !req.get("gender").matches("[01]")) {
				return Answer.fail("请填写姓名和性别");
			}
			JsonArray dtbd = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("fields")) {
				JsonObject f = e.getAsJsonObject();
				String value = req.get("field_values_" + f.get("fieldid").getAsString()).trim();
				if (value.isEmpty() && f.get("isrequired").getAsInt() == 1) {
					return Answer.fail(f.get("fieldname").getAsString() + "为必填项!");
				}
				JsonObject d = new JsonObject();
				d.add("fieldid", f.get("fieldid"));
				d.add("fieldname", f.get("fieldname"));
				d.addProperty("field_value", value);
				dtbd.add(d);
			}
			JsonObject p = new JsonObject();
			p.addProperty("activityappyid", id);
			p.add("modeid", a.get("activityinfoid"));
			p.addProperty("uid", uid);
			p.addProperty("applypeoplename", req.get("applypeoplename").trim());
			p.addProperty("gender", Integer.parseInt(req.get("gender")));
			p.addProperty("age", req.get("age").trim());
			p.addProperty("email", req.get("email").trim());
			p.addProperty("tel", str(user, "tel"));
			p.addProperty("applytime", now("yyyy-MM-dd HH:mm"));
			p.addProperty("operation", a.get("isapplyaudited").getAsInt() == 1 ? 0 : 1);
			p.add("dtbd", dtbd);
			store.table("activity_applies").add(p);
			JsonObject data = new JsonObject();
			data.add("appAd", ads(s, "activity"));
			return Answer.ok(p.get("operation").getAsInt() == 0 ? "提交报名申请成功" : "报名成功", data);
		});
		s.route("/app/applyactivitylist", req -> {
			JsonObject data = new JsonObject();
			data.add("activitylist", EventsArea.items(store, req.page(mine(req.user(), false)), req.user()));
			return Answer.ok(data);
		});
		s.route("/app/getWillActivityList", req -> {
			JsonObject data = new JsonObject();
			data.add("list", EventsArea.items(store, req.page(mine(req.user(), true)), req.user()));
			return Answer.ok(data);
		});
		s.route("/app/getActivityDetail", req -> {
			JsonObject user = req.user();
			JsonObject p = store.find("activity_applies", "activityappyid", req.get("activityappyid"));
			if (p == null || !p.get("uid").getAsString().equals(user.get("uid").getAsString())) {
				return Answer.fail("没有报名信息");
			}
			JsonObject a = EventsArea.find(store, p.get("modeid").getAsString());
			JsonObject info = new JsonObject();
			for (String k : new String[] { "activitytitle", "activitycreatetime", "activitystartdate",
					"activityenddate", "isnotuploadruns", "isapplyaudited", "isrunactivity", "file_path" }) {
				info.add(k, a.get(k));
			}
			info.addProperty("activitystatus", EventsArea.status(a));
			info.addProperty("iscomaudit", "1".equals(str(a, "iscomaudit")) ? 1 : 0);
			// isacess 1：可以评价（报名已通过）
			info.addProperty("isacess", p.get("operation").getAsInt() == 1 ? 1 : 0);
			info.add("operation", p.get("operation"));
			info.add("uname", p.get("applypeoplename"));
			for (String k : new String[] { "tel", "age", "gender", "email", "activityappyid" }) {
				info.add(k, p.get(k));
			}
			info.add("activitycreatorid", a.get("uid"));
			JsonObject data = new JsonObject();
			data.add("info", info);
			data.add("dtbd", p.get("dtbd"));
			return Answer.ok(data);
		});
		s.route("/app/cancleactivityapply", req -> {
			JsonObject user = req.user();
			JsonObject p = store.find("activity_applies", "activityappyid", req.get("activityappyid"));
			if (p == null || !p.get("uid").getAsString().equals(user.get("uid").getAsString())) {
				return Answer.fail("没有报名信息");
			}
			if (EventsArea.status(EventsArea.find(store, p.get("modeid").getAsString())) >= 5) {
				return Answer.fail("活动已开始，不能取消报名");
			}
			store.table("activity_applies").remove(p);
			return Answer.ok("取消成功", "");
		});
	}

	/** 用户对活动的报名，没有时为 null */
	static JsonObject applyOf(Store store, String uid, String modeid) {
		for (JsonObject p : store.table("activity_applies")) {
			if (p.get("uid").getAsString().equals(uid) && p.get("modeid").getAsString().equals(modeid)) {
				return p;
			}
		}
		return null;
	}

	/** 用户报名的活动，新报名在前；notStarted 时只要未开始的 */
	private List<JsonObject> mine(JsonObject user, boolean notStarted) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : store.table("activity_applies")) {
			JsonObject a = EventsArea.find(store, p.get("modeid").getAsString());
			if (p.get("uid").getAsString().equals(user.get("uid").getAsString()) && a != null
					&& (!notStarted || EventsArea.status(a) < 5)) {
				list.add(0, a);
			}
		}
		return list;
	}

	/** 种子中投放在 place（activity 活动报名，match 赛事报名，runs 跑量上传）的广告：adurl 加上服务器地址，file_path 图片 */
	static JsonArray ads(WoyaopaoServer s, String place) {
		JsonArray ads = new JsonArray();
		for (JsonElement e : s.store.seed("ads")) {
			if (place.equals(str(e.getAsJsonObject(), "place"))) {
				JsonObject ad = new JsonObject();
				ad.addProperty("adurl", s.base() + e.getAsJsonObject().get("adurl").getAsString());
				ad.add("file_path", e.getAsJsonObject().get("file_path"));
				ads.add(ad);
			}
		}
		return ads;
	}
}
