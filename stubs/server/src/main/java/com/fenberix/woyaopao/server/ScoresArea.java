// Stand-in for the app's backend server (not served): a finisher's score card and the run-volume rankings of a
// tournament (individuals, teams, a team's members), computed from the runs table the run uploads fill.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 成绩区。成绩：match_applies 行的 runtime（后台录入的完赛用时 HH:mm:ss）；名次按同组别用时升序，
 * jibeiNum = 用时比他长的完赛者占其余完赛者的百分比。
 * 跑量：runs 表中 modetype=1、modeid=赛事的行 {uid, distance(公里), runtime(分钟)}，只计已通过报名的用户；
 * 个人榜只含个人报名，团队榜按团队合计，均按距离降序；没有跑量的不上榜（名次 0 = 尚未上传）。
 */
public final class ScoresArea implements Area {

	private Store store;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		s.route("/app/myMatchAppQueryChengji", req -> {
			String uid = req.user().get("uid").getAsString();
			JsonObject a = store.find("match_applies", "matchapplyid", req.get("matchapplyid"));
			if (a == null || !a.get("uid").getAsString().equals(uid)) {
				return Answer.fail("报名不存在");
			}
			if (!a.has("runtime")) {
				return Answer.fail("成绩尚未公布");
			}
			String mine = a.get("runtime").getAsString();
			int faster = 0, slower = 0, others = 0;
			for (JsonObject o : TourEntryArea.entries(store, null, a.get("matchchargeid").getAsString())) {
				if (o != a && o.has("runtime")) {
					int cmp = o.get("runtime").getAsString().compareTo(mine);
					faster += cmp < 0 ? 1 : 0;
					slower += cmp > 0 ? 1 : 0;
					others++;
				}
			}
			JsonObject t = ToursArea.tour(store, a.get("modeid").getAsString());
			JsonObject c = ToursArea.charge(store, a.get("matchchargeid").getAsString());
			JsonObject apply = new JsonObject();
			apply.add("projecttype", c.get("projecttype"));
			apply.addProperty("distance", c.has("distance") ? c.get("distance").getAsString() : "");
			apply.addProperty("runtime", mine);
			apply.addProperty("rankingnum", String.valueOf(faster + 1));
			apply.add("matchstarttime", t.get("matchstarttime"));
			JsonObject data = new JsonObject();
			data.addProperty("jibeiNum", String.valueOf(others == 0 ? 100 : slower * 100 / others));
			data.add("matchapply", apply);
			return Answer.ok(data);
		});
		s.route("/app/myMatchAppQueryUserRuns", req -> {
			String uid = req.user().get("uid").getAsString();
			String modeid = req.get("modeid");
			List<Total> ranked = rank(modeid, false);
			JsonArray list = new JsonArray();
			for (Total r : req.page(ranked)) {
				JsonObject u = store.user(r.id);
				JsonObject d = new JsonObject();
				d.addProperty("nickname", u != null && u.has("nickname") ? u.get("nickname").getAsString() : "");
				d.addProperty("uname", r.name);
				d.addProperty("file_path", r.head);
				d.addProperty("distance", String.format("%.2f", r.distance));
				d.addProperty("usetime", String.format("%.0f", r.minutes));
				list.add(d);
			}
			JsonObject data = new JsonObject();
			data.add("userrunslist", list);
			data.add("mapgeren", mineOf(ranked, uid, "sank"));
			data.addProperty("short_url", s.base() + "/page/match?matchinfoid=" + modeid);
			return Answer.ok(data);
		});
		s.route("/app/myMatchAppQueryTeamRuns", req -> {
			String uid = req.user().get("uid").getAsString();
			String modeid = req.get("modeid");
			List<Total> ranked = rank(modeid, true);
			JsonArray list = new JsonArray();
			for (Total r : req.page(ranked)) {
				list.add(team(r));
			}
			JsonObject data = new JsonObject();
			data.add("listTeam", list);
			JsonObject own = TourEntryArea.entryOf(store, uid, modeid);
			if (own != null && TourEntryArea.accepted(own) && !own.get("traminfoid").getAsString().isEmpty()) {
				String tid = own.get("traminfoid").getAsString();
				JsonObject top = null;
				for (int i = 0; i < ranked.size(); i++) {
					if (ranked.get(i).id.equals(tid)) {
						top = team(ranked.get(i));
						top.addProperty("rank", i + 1);
					}
				}
				if (top == null) {
					JsonObject t = store.find("teams", "traminfoid", tid);
					top = team(new Total(tid, t.get("teamname").getAsString(), t.get("file_path").getAsString()));
					top.addProperty("rank", 0);
				}
				top.addProperty("numteam", String.valueOf(ranked.size()));
				top.addProperty("userid", uid);
				data.add("topmap", top);
			} else {
				data.addProperty("topmap", "");
			}
			data.addProperty("short_url", s.base() + "/page/match?matchinfoid=" + modeid);
			return Answer.ok(data);
		});
		s.route("/app/myMatchAppTeamMemberRuns", req -> {
			String uid = req.user().get("uid").getAsString();
			String modeid = req.get("modeid");
			String tid = req.get("traminfoid");
			if (store.find("teams", "traminfoid", tid) == null) {
				return Answer.fail("团队不存在");
			}
			List<Total> ranked = rank(modeid, false, tid);
			JsonArray list = new JsonArray();
			for (Total r : req.page(ranked)) {
				JsonObject d = new JsonObject();
				d.addProperty("username", r.name);
				d.addProperty("file_path", r.head);
				d.addProperty("distance", String.format("%.2f", r.distance));
				d.addProperty("usetime", String.format("%.0f", r.minutes));
				list.add(d);
			}
			JsonObject data = new JsonObject();
			data.add("listApply", list);
			JsonObject own = TourEntryArea.entryOf(store, uid, modeid);
			if (own != null && own.get("traminfoid").getAsString().equals(tid)) {
				data.add("rankmp", mineOf(ranked, uid, "rank"));
			} else {
				data.addProperty("rankmp", "");
			}
			data.addProperty("short_url", s.base() + "/page/match?matchinfoid=" + modeid);
			return Answer.ok(data);
		});
	}

	/** 一个上榜者（用户或团队）的合计 */
	private static final class Total {
		final String id;
		final String name;
		final String head;
		double distance;
		double minutes;

		Total(String id, String name, String head) {
			this.id = id;
			this.name = name;
			this.head = head;
		}
	}

	private List<Total> rank(String modeid, boolean byTeam) {
		return rank(modeid, byTeam, null);
	}

	/** 按距离降序的合计；byTeam 时按团队合计，否则按人（traminfoid 不为 null 时只含该团队的队员，为 null 时只含个人报名） */
	private List<Total> rank(String modeid, boolean byTeam, String traminfoid) {
		Map<String, JsonObject> applies = new LinkedHashMap<String, JsonObject>();
		for (JsonObject a : TourEntryArea.entries(store, modeid, null)) {
			String tid = a.get("traminfoid").getAsString();
			if (TourEntryArea.accepted(a) && (byTeam ? !tid.isEmpty() : tid.equals(traminfoid == null ? "" : traminfoid))) {
				applies.put(a.get("uid").getAsString(), a);
			}
		}
		Map<String, Total> totals = new LinkedHashMap<String, Total>();
		for (JsonObject r : store.table("runs")) {
			JsonObject a = applies.get(str(r, "uid"));
			if (a == null || num(r, "modetype") != 1 || !str(r, "modeid").equals(modeid)) {
				continue;
			}
			String key = byTeam ? a.get("traminfoid").getAsString() : a.get("uid").getAsString();
			Total t = totals.get(key);
			if (t == null) {
				if (byTeam) {
					JsonObject team = store.find("teams", "traminfoid", key);
					t = new Total(key, team.get("teamname").getAsString(), team.get("file_path").getAsString());
				} else {
					JsonObject u = store.user(key);
					t = new Total(key, a.get("username").getAsString(),
							u != null && u.has("userheadurl") ? u.get("userheadurl").getAsString() : "");
				}
				totals.put(key, t);
			}
			t.distance += num(r, "distance");
			t.minutes += num(r, "runtime");
		}
		List<Total> list = new ArrayList<Total>(totals.values());
		list.removeIf(t -> t.distance <= 0);
		list.sort((x, y) -> Double.compare(y.distance, x.distance));
		return list;
	}

	/** 当前用户的名次对象：distance, usetime, numtotle, 名次（键 rankKey，0 = 尚未上传） */
	private static JsonObject mineOf(List<Total> ranked, String uid, String rankKey) {
		JsonObject d = new JsonObject();
		d.addProperty("distance", "0");
		d.addProperty("usetime", "0");
		d.addProperty(rankKey, 0);
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i).id.equals(uid)) {
				d.addProperty("distance", String.format("%.2f", ranked.get(i).distance));
				d.addProperty("usetime", String.format("%.0f", ranked.get(i).minutes));
				d.addProperty(rankKey, i + 1);
			}
		}
		d.addProperty("numtotle", ranked.size());
		return d;
	}

	private static JsonObject team(Total r) {
		JsonObject d = new JsonObject();
		d.addProperty("traminfoid", r.id);
		d.addProperty("teamname", r.name);
		d.addProperty("filepathteam", r.head);
		d.addProperty("distancetol", String.format("%.2f", r.distance));
		d.addProperty("usetimestol", String.format("%.0f", r.minutes));
		return d;
	}


	private static double num(JsonObject o, String k) {
		try {
			return Double.parseDouble(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
