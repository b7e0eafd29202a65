// Stand-in for the app's backend server (not served): mileage (跑量) reported to a joined event or tournament,
// from a recorded run (isauto=1 with its rid) or by hand with a photo (isauto=0), and the list of joined ones.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;
import static com.fenberix.woyaopao.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 跑量区。表 runs {runid, uid, modetype (1 赛事, 2 活动), modeid, distance (公里), runtime (分钟), date, rid, itemid,
 * filepath, isauto, createtime}；runphotos {itemid, uid, filepath}（手动上传的截图）。
 * 报名读 activity_applies / match_applies（按 uid 与 modeid，缺键时用 activityinfoid / matchinfoid），
 * 活动读 activities，赛事读种子 tournaments。
 */
public final class RunHistoryArea implements Area {

	private static final int TOUR = 1;
	private static final int ACTIVITY = 2;
	/** 手动上传的上限(公里)和最快配速(分钟/公里)，与上传跑量页的检查一致 */
	private static final double HAND_MAX_KM = 10;
	private static final double HAND_MIN_PACE = 4;

	private Store store;
	private WoyaopaoServer server;

	@Override
	public void register(WoyaopaoServer s) {
		store = s.store;
		server = s;
		s.route("/app/myApplys", req -> {
			String uid = req.user().get("uid").getAsString();
			String rid = req.get("rid");
			JsonArray list = new JsonArray();
			for (int type : new int[] { ACTIVITY, TOUR }) {
				for (JsonObject a : store.table(type == TOUR ? "match_applies" : "activity_applies")) {
					String modeid = modeid(a, type);
					if (!valid(a, uid) || event(type, modeid) == null) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("modetype", type);
					o.addProperty("t_id", modeid);
					o.addProperty("t_name", name(type, modeid));
					o.addProperty("sj", start(type, modeid));
					o.addProperty("userid", uid);
					o.addProperty("isuplode", !rid.isEmpty() && run(uid, type, modeid, rid) != null ? 1 : 0);
					list.add(o);
				}
			}
			return Answer.ok(list);
		});
		s.route("/app/uploadActiveRuns", req -> upload(req, ACTIVITY));
		s.route("/app/uploadTourRuns", req -> upload(req, TOUR));
		s.route("/app/uploadfiles_userruns", req -> {
			String uid = req.user().get("uid").getAsString();
			Request.Upload f = req.files.get("userruns_");
			if (f == null || f.data.length == 0 || req.get("itemid").isEmpty()) {
				return Answer.uploadFailed("请选择图片");
			}
			JsonObject p = new JsonObject();
			p.addProperty("itemid", req.get("itemid"));
			p.addProperty("uid", uid);
			p.addProperty("filepath", store.saveFile("userruns/" + req.get("itemid") + ".jpg", f.data));
			store.table("runphotos").add(p);
			return Answer.uploaded(p.get("filepath").getAsString());
		});
	}

	private Reply upload(Request req, int type) {
		String uid = req.user().get("uid").getAsString();
		String modeid = req.get("modeid");
		boolean auto = req.getInt("isauto", 0) == 1;
		String rid = auto ? req.get("rid") : "";
		if (!joined(uid, type, modeid)) {
			return Answer.fail("您未报名该" + (type == TOUR ? "赛事" : "活动"));
		}
		double km;
		int minutes;
		try {
			km = Double.parseDouble(req.get("distance").trim());
			minutes = Integer.parseInt(req.get("usetime").trim());
		} catch (NumberFormatException e) {
			return Answer.fail("请输入正确的跑量和用时");
		}
		if (km <= 0) {
			return Answer.fail("距离需大于0公里!");
		}
		String date = req.get("date");
		JsonObject event = event(type, modeid);
		String from = day(start(type, modeid)), to = day(str(event, type == TOUR ? "matchendtime" : "activityenddate"));
		if (date.length() != 10 || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
			return Answer.fail("跑步日期不在" + (type == TOUR ? "赛事" : "活动") + "时间内");
		}
		JsonObject photo = null;
		if (auto) {
			JsonObject t = store.find("tracks", "rid", rid);
			if (t == null || !uid.equals(str(t, "uid"))) {
				return Answer.fail("跑步记录不存在");
			}
			if (!str(t, "illegal").isEmpty()) {
				return Answer.fail("检测到本次记录配速异常!");
			}
			if (run(uid, type, modeid, rid) != null) {
				return Answer.fail("该记录已上传过");
			}
		} else {
			if (km > HAND_MAX_KM) {
				return Answer.fail("手动上传跑量不得超过10公里!");
			}
			if (minutes / km < HAND_MIN_PACE) {
				return Answer.fail("请上传正确的跑步记录!");
			}
			photo = store.find("runphotos", "itemid", req.get("itemid"));
			if (photo == null || !uid.equals(str(photo, "uid"))) {
				return Answer.fail("请添加图片!");
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("runid", store.newId());
		r.addProperty("uid", uid);
		r.addProperty("modetype", type);
		r.addProperty("modeid", modeid);
		r.addProperty("distance", km);
		r.addProperty("runtime", minutes);
		r.addProperty("date", date);
		r.addProperty("rid", rid);
		r.addProperty("itemid", req.get("itemid"));
		r.addProperty("filepath", photo == null ? "" : str(photo, "filepath"));
		r.addProperty("isauto", auto ? 1 : 0);
		r.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
		store.table("runs").add(r);
		JsonObject data = new JsonObject();
		data.addProperty("appAd", EventsSignupArea.ads(server, "runs").toString());
		data.addProperty("matchtype", type);
		return Answer.ok("上传成功", data);
	}

	private boolean joined(String uid, int type, String modeid) {
		for (JsonObject a : store.table(type == TOUR ? "match_applies" : "activity_applies")) {
			if (valid(a, uid) && modeid.equals(modeid(a, type))) {
				return event(type, modeid) != null;
			}
		}
		return false;
	}

	/** 这个用户有效的报名：活动已通过审核(operation 1)，赛事未取消、未被拒 */
	private static boolean valid(JsonObject apply, String uid) {
		String state = str(apply, "state");
		return uid.equals(str(apply, "uid")) && (!apply.has("operation") || apply.get("operation").getAsInt() == 1)
				&& !"cancelled".equals(state) && !"refused".equals(state);
	}

	/** 这个用户在这个项目上用这条记录报过的跑量 */
	private JsonObject run(String uid, int type, String modeid, String rid) {
		for (JsonObject r : store.table("runs")) {
			if (uid.equals(str(r, "uid")) && r.get("modetype").getAsInt() == type && modeid.equals(str(r, "modeid"))
					&& rid.equals(str(r, "rid"))) {
				return r;
			}
		}
		return null;
	}

	private JsonObject event(int type, String modeid) {
		return type == TOUR ? store.seedItem("tournaments", "matchinfoid", modeid)
				: store.find("activities", "activityinfoid", modeid);
	}

	private static String modeid(JsonObject apply, int type) {
		String id = str(apply, "modeid");
		return id.isEmpty() ? str(apply, type == TOUR ? "matchinfoid" : "activityinfoid") : id;
	}

	private String name(int type, String modeid) {
		JsonObject e = event(type, modeid);
		return type == TOUR ? str(e, "matchname") : str(e, "activitytitle");
	}

	private String start(int type, String modeid) {
		return str(event(type, modeid), type == TOUR ? "matchstarttime" : "activitystartdate");
	}

	private static String day(String time) {
		return time.length() >= 10 ? time.substring(0, 10) : "";
	}

}
