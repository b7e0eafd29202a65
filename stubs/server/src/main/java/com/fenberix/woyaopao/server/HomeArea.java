// Stand-in for the app's backend server (not served): the home page data (/app/getHomedata): the seeded banners and
// home goods, the recommended tournaments (seed, isgroom = 1) with their entry counts, and the newest events users created.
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
 * 首页区。只读：种子 banners、homeGoods、tournaments；表 activities（EventsCreateArea 写入）和 match_applies（TourEntryArea 写入）。
 */
public final class HomeArea implements Area {

	/** 首页推荐活动个数 */
	static final int GROOM_ACTIVITIES = 4;

	@Override
	public void register(final WoyaopaoServer s) {
		final Store store = s.store;
		s.route("/app/getHomedata", req -> {
			JsonObject data = new JsonObject();
			data.add("newMatchs", store.seed("banners"));
			JsonArray goods = new JsonArray();
			for (JsonElement e : store.seed("homeGoods")) {
				JsonObject g = e.getAsJsonObject().deepCopy();
				// 商品页是网页，ShopActivity 直接打开，所以给完整地址；图片地址由客户端加 shop_http
				g.addProperty("goodsurlwap", s.base() + g.get("goodsurlwap").getAsString());
				goods.add(g);
			}
			data.add("goodslist", goods);
			data.add("groomActivity", groomActivity(store));
			data.add("groomMatch", groomMatch(store));
			return Answer.ok(data);
		});
	}

	/** 用户创建、尚未结束的活动，最新创建的在前 */
	private static JsonArray groomActivity(Store store) {
		String now = now("yyyy-MM-dd HH:mm");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : store.table("activities")) {
			String end = str(a, "activityenddate");
			if (end.isEmpty() || end.compareTo(now) > 0) {
				list.add(a);
			}
		}
		Collections.sort(list, (x, y) -> str(y, "activitycreatetime").compareTo(str(x, "activitycreatetime")));
		JsonArray ja = new JsonArray();
		for (JsonObject a : list.subList(0, Math.min(GROOM_ACTIVITIES, list.size()))) {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "activityinfoid", "activitytitle", "file_path" }) {
				o.addProperty(k, str(a, k));
			}
			ja.add(o);
		}
		return ja;
	}

	/** 推荐赛事：numtol = 各项目名额之和，neralynum = 已占名额（同 ToursArea.num） */
	private static JsonArray groomMatch(Store store) {
		JsonArray ja = new JsonArray();
		for (JsonElement e : store.seed("tournaments")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("isgroom").getAsInt() != 1) {
				continue;
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] { "matchname", "matchinfoid", "matchstarttime", "applystarttime", "applyendtime" }) {
				o.add(k, t.get(k));
			}
			o.add("file_path", t.get("pathbanner"));
			o.addProperty("numtol", ToursArea.numtol(t));
			o.addProperty("neralynum", ToursArea.num(store, t));
			ja.add(o);
		}
		return ja;
	}

}
