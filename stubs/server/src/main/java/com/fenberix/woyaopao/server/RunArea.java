// Stand-in for the app's backend server (not served): recorded runs (跑步记录): upload of a track with its points,
// the month list with the month's totals and run days, one record's detail, delete, and the statistics page.
package com.fenberix.woyaopao.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 跑步记录区。表 tracks {rid, uid, startTime, endTime (毫秒), times (秒，app 传毫秒，这里换算), distance (米), calorie,
 * paces (毫秒/米), speed, highSpeed, altitude, track (app 上传的 TrackBean JSON 字符串), pointsNum (轨迹点数),
 * location, position, illegal}。同一用户同一开始时间的轨迹只存一次（重复上传答原来的 rid）。
 */
public final class RunArea implements Area {

	/** 每满一公里赠送的积分 */
	private static final int POINTS_PER_KM = 1;

	private Store store;

	@Override
	public void register(WoyaopaoServer s) {
		store = s.store;
		s.route("/app/uploadtrack", req -> {
			JsonObject user = req.user();
			String uid = user.get("uid").getAsString();
			double distance = num(req.get("distance"));
			JsonObject bean;
			try {
				bean = JsonParser.parseString(req.get("track")).getAsJsonObject();
			} catch (RuntimeException e) {
				return Answer.fail("轨迹数据有误");
			}
			int points = bean.has("trackPointList") ? bean.getAsJsonArray("trackPointList").size() : 0;
			if (points < 2 || distance < 5) {
				return Answer.fail("未记录到有效运动");
			}
			long start = (long) num(req.get("startTime"));
			JsonObject t = null;
			for (JsonObject o : tracks(uid)) {
				if (o.get("startTime").getAsLong() == start) {
					t = o;
				}
			}
			if (t == null) {
				t = new JsonObject();
				t.addProperty("rid", store.newId());
				t.addProperty("uid", uid);
				t.addProperty("startTime", start);
				t.addProperty("endTime", (long) num(req.get("endTime")));
				t.addProperty("times", (long) num(req.get("times")) / 1000);
				t.addProperty("distance", distance);
				t.addProperty("calorie", num(req.get("calorie")));
				t.addProperty("paces", num(req.get("paces")));
				t.addProperty("speed", num(req.get("speed")));
				t.addProperty("highSpeed", num(req.get("highSpeed")));
				t.addProperty("altitude", req.get("altitude"));
				t.addProperty("track", req.get("track"));
				t.addProperty("pointsNum", points);
				t.addProperty("location", req.get("location"));
				t.addProperty("position", req.get("position"));
				t.addProperty("illegal", req.get("illegal"));
				store.table("tracks").add(t);
				WoyaopaoServer.log("轨迹 " + t.get("rid").getAsString() + "：" + points + " 个点，" + distance + " 米");
			}
			JsonObject data = new JsonObject();
			data.addProperty("rid", t.get("rid").getAsString());
			data.addProperty("pointsNum", (int) (distance / 1000) * POINTS_PER_KM);
			return Answer.ok("上传成功", data);
		});
		s.route("/app/getRecordList", req -> {
			String uid = req.user().get("uid").getAsString();
			String month = req.get("yearmonth");
			SimpleDateFormat ym = new SimpleDateFormat("yyyy-MM");
			SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
			List<JsonObject> all = new ArrayList<JsonObject>();
			Set<String> days = new LinkedHashSet<String>();
			long hs = 0;
			double jl = 0;
			for (JsonObject t : tracks(uid)) {
				Date d = new Date(t.get("startTime").getAsLong());
				if (ym.format(d).equals(month)) {
					all.add(t);
					days.add(ymd.format(d));
					hs += t.get("times").getAsLong();
					jl += t.get("distance").getAsDouble();
				}
			}
			Collections.sort(all, (a, b) -> Long.compare(b.get("startTime").getAsLong(), a.get("startTime").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonObject t : req.page(all)) {
				JsonObject r = new JsonObject();
				r.addProperty("rid", t.get("rid").getAsString());
				r.addProperty("months", time(t.get("startTime").getAsLong()));
				r.addProperty("location", t.get("location").getAsString());
				r.addProperty("distance", (long) t.get("distance").getAsDouble());
				r.addProperty("paces", t.get("paces").getAsDouble());
				r.addProperty("times", t.get("times").getAsLong());
				r.addProperty("isfullyup", reported(t) ? 1 : 0);
				list.add(r);
			}
			JsonArray day = new JsonArray();
			for (String d : days) {
				JsonObject o = new JsonObject();
				o.addProperty("day", d);
				day.add(o);
			}
			JsonObject count = new JsonObject();
			count.addProperty("hs", hs);
			count.addProperty("jl", (long) jl);
			JsonObject data = new JsonObject();
			data.add("list", list);
			data.add("day", day);
			data.add("monthcount", count);
			return Answer.ok(data);
		});
		s.route("/app/trackdetail", req -> {
			JsonObject t = own(req);
			if (t == null) {
				return Answer.fail("记录不存在");
			}
			JsonObject d = new JsonObject();
			d.addProperty("track", t.get("track").getAsString());
			d.addProperty("distance", t.get("distance").getAsDouble());
			d.addProperty("calorie", t.get("calorie").getAsDouble());
			d.addProperty("times", t.get("times").getAsLong());
			d.addProperty("paces", t.get("paces").getAsDouble());
			d.addProperty("speed", t.get("speed").getAsDouble());
			d.addProperty("startTime", time(t.get("startTime").getAsLong()));
			d.addProperty("illegal", t.get("illegal").getAsString());
			JsonObject data = new JsonObject();
			data.add("recorddetail", d);
			return Answer.ok(data);
		});
		s.route("/app/trackdelete", req -> {
			JsonObject t = own(req);
			if (t == null) {
				return Answer.fail("记录不存在");
			}
			store.table("tracks").remove(t);
			return Answer.ok("删除成功", "");
		});
		s.route("/page/tongji", req -> {
			JsonObject user = req.optionalUser();
			if (user == null || !user.get("uid").getAsString().equals(req.get("userid"))) {
				return Reply.html("<html><body><h3>技术统计</h3><p>请先登录</p></body></html>");
			}
			List<JsonObject> all = tracks(user.get("uid").getAsString());
			long hs = 0;
			double jl = 0, best = 0;
			for (JsonObject t : all) {
				hs += t.get("times").getAsLong();
				jl += t.get("distance").getAsDouble();
				best = Math.max(best, t.get("distance").getAsDouble());
			}
			int reported = 0;
			for (JsonObject r : store.table("runs")) {
				if (r.get("uid").getAsString().equals(user.get("uid").getAsString())) {
					reported++;
				}
			}
			return Reply.html(String.format("<html><body><h3>技术统计</h3><ul><li>跑步次数：%d</li><li>总里程：%.2f公里</li>"
					+ "<li>总用时：%d小时%d分</li><li>最长一次：%.2f公里</li><li>上传跑量：%d次</li></ul></body></html>",
					all.size(), jl / 1000, hs / 3600, hs % 3600 / 60, best / 1000, reported));
		});
	}

	/** 用户的全部轨迹 */
	List<JsonObject> tracks(String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : store.table("tracks")) {
			if (t.get("uid").getAsString().equals(uid)) {
				list.add(t);
			}
		}
		return list;
	}

	/** 当前用户自己的 rid 记录，没有时为 null */
	private JsonObject own(Request req) {
		String uid = req.user().get("uid").getAsString();
		JsonObject t = store.find("tracks", "rid", req.get("rid"));
		return t != null && t.get("uid").getAsString().equals(uid) ? t : null;
	}

	/** 这条记录是否已作为跑量上传过 */
	private boolean reported(JsonObject t) {
		return store.find("runs", "rid", t.get("rid").getAsString()) != null;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
