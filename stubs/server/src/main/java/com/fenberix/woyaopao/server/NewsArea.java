// Stand-in for the app's backend server (not served): news (跑者说) endpoints: news types and news from the seed,
// the news page as HTML, follows of all modes (/app/getmyfollow), news comments (type 3) and their replies.
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;
import static com.fenberix.woyaopao.server.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 资讯区。表：follows {uid, modeid, mode, createtime}；comments {commentinfoid, uid, modeid, type=3, appraisecontent,
 * appraisetime, isaudit(1 = 待审核，不显示)}；replies {rid, commid, uid, replaycontent, replytime}；
 * newsviews {newsinfoid, uid}（每次打开资讯一行，浏览数 = 种子 viewnum + 行数）。分页 page 从 0 开始。
 */
public final class NewsArea implements Area {

	private static final int NEWS = 3;
	private Store store;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		s.route("/app/newsType", req -> Answer.ok(store.seed("newsTypes")));
		s.route("/app/selectNewsinfoApp", req -> {
			JsonObject user = tokenUser(req);
			String type = req.get("newstype");
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : store.seed("news")) {
				JsonObject n = e.getAsJsonObject();
				if (type.isEmpty() || type.equals(n.get("newstype").getAsString())) {
					all.add(n);
				}
			}
			Collections.sort(all, (a, b) -> b.get("createtime").getAsString().compareTo(a.get("createtime").getAsString()));
			JsonArray list = new JsonArray();
			for (JsonObject n : req.page(all)) {
				list.add(news(n, user));
			}
			JsonObject data = new JsonObject();
			data.add("newsinfolist", list);
			return Answer.ok(data);
		});
		s.route("/app/selectNewsinfo", req -> {
			JsonObject user = tokenUser(req);
			JsonObject n = store.seedItem("news", "newsinfoid", req.get("newsinfoid"));
			if (n == null) {
				return Answer.fail("资讯不存在");
			}
			JsonObject view = new JsonObject();
			view.addProperty("newsinfoid", req.get("newsinfoid"));
			view.addProperty("uid", user == null ? "" : user.get("uid").getAsString());
			store.table("newsviews").add(view);
			JsonObject d = news(n, user);
			d.addProperty("isaudit", n.get("isaudit").getAsInt());
			JsonArray detail = new JsonArray();
			detail.add(d);
			JsonObject data = new JsonObject();
			data.addProperty("shorturl", s.base() + "/page/news?newsinfoid=" + req.get("newsinfoid"));
			data.add("newsdetail", detail);
			return Answer.ok(data);
		});
		s.route("/page/news", req -> {
			JsonObject n = store.seedItem("news", "newsinfoid", req.get("newsinfoid"));
			if (n == null) {
				return Reply.notFound();
			}
			return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + n.get("newstitle").getAsString()
					+ "</title></head><body><h3>" + n.get("newstitle").getAsString() + "</h3>"
					+ n.get("newscontent").getAsString() + "</body></html>");
		});
		s.route("/app/getmyfollow", req -> {
			JsonObject user = req.user();
			String uid = user.get("uid").getAsString();
			String modeid = req.get("modeid");
			int mode = req.getInt("modetype", 0);
			if (mode == NEWS && store.seedItem("news", "newsinfoid", modeid) == null) {
				return Answer.fail("资讯不存在");
			}
			JsonObject mine = null;
			for (JsonObject f : store.table("follows")) {
				if (f.get("uid").getAsString().equals(uid) && f.get("modeid").getAsString().equals(modeid)
						&& f.get("mode").getAsInt() == mode) {
					mine = f;
				}
			}
			if (mine != null) {
				store.table("follows").remove(mine);
			} else {
				JsonObject f = new JsonObject();
				f.addProperty("uid", uid);
				f.addProperty("modeid", modeid);
				f.addProperty("mode", mode);
				f.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
				store.table("follows").add(f);
			}
			JsonObject flag = new JsonObject();
			flag.addProperty("followstatus", mine == null ? 1 : 0);
			flag.addProperty("total", followers(modeid, mode));
			JsonObject data = new JsonObject();
			data.add("flag", flag);
			data.addProperty("modeid", modeid);
			return Answer.ok(mine == null ? "关注成功" : "已取消关注", data);
		});
		s.route("/app/commentByModeid", req -> {
			tokenUser(req);
			List<JsonObject> all = comments(req.get("modeid"));
			Collections.reverse(all);
			JsonArray list = new JsonArray();
			for (JsonObject c : req.page(all)) {
				JsonObject item = new JsonObject();
				item.add("comms", comment(c));
				list.add(item);
			}
			JsonObject data = new JsonObject();
			data.add("commslist", list);
			data.addProperty("commssize", all.size());
			return Answer.ok(data);
		});
		s.route("/app/addCommentinfo", req -> {
			JsonObject user = req.user();
			JsonObject n = store.seedItem("news", "newsinfoid", req.get("modeid"));
			if (n == null) {
				return Answer.fail("资讯不存在");
			}
			if (req.get("appraisecontent").trim().isEmpty()) {
				return Answer.fail("请输入评论内容!");
			}
			// 需审核的资讯（资讯自身 isaudit=1）或客户端要求审核时，评论待审核，审核前不显示
			boolean audit = req.getInt("isaudit", 0) == 1 || n.get("isaudit").getAsInt() == 1;
			JsonObject c = new JsonObject();
			c.addProperty("commentinfoid", store.newId());
			c.addProperty("uid", user.get("uid").getAsString());
			c.addProperty("modeid", req.get("modeid"));
			c.addProperty("type", req.getInt("type", NEWS));
			c.addProperty("appraisecontent", req.get("appraisecontent"));
			c.addProperty("appraisetime", now("yyyy-MM-dd HH:mm:ss"));
			c.addProperty("isaudit", audit ? 1 : 0);
			store.table("comments").add(c);
			return Answer.ok(audit ? "评论成功，审核后显示" : "评论成功", comment(c));
		});
		s.route("/app/commentByCommid", req -> {
			req.user();
			JsonObject c = store.find("comments", "commentinfoid", req.get("commid"));
			if (c == null) {
				return Answer.fail("评论不存在");
			}
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject r : store.table("replies")) {
				if (r.get("commid").getAsString().equals(req.get("commid"))) {
					all.add(r);
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject r : req.page(all)) {
				list.add(reply(r));
			}
			JsonObject data = new JsonObject();
			data.add("comm", comment(c));
			data.add("replaylist", list);
			return Answer.ok(data);
		});
		s.route("/app/replayByComid", req -> {
			JsonObject user = req.user();
			if (store.find("comments", "commentinfoid", req.get("commid")) == null) {
				return Answer.fail("评论不存在");
			}
			if (req.get("replaycontent").trim().isEmpty()) {
				return Answer.fail("请输入回复内容!");
			}
			JsonObject r = new JsonObject();
			r.addProperty("rid", store.newId());
			r.addProperty("commid", req.get("commid"));
			r.addProperty("uid", user.get("uid").getAsString());
			r.addProperty("replaycontent", req.get("replaycontent"));
			r.addProperty("replytime", now("yyyy-MM-dd HH:mm:ss"));
			store.table("replies").add(r);
			return Answer.ok("回复成功", reply(r));
		});
	}

	/** 带令牌时的用户（令牌无效抛 LoginExpired），未带令牌为 null */
	private static JsonObject tokenUser(Request req) {
		return req.get("oxhidetkn").isEmpty() ? null : req.user();
	}


	/** 资讯的列表项，followstatus 按当前用户 */
	private JsonObject news(JsonObject n, JsonObject user) {
		String id = n.get("newsinfoid").getAsString();
		JsonObject d = new JsonObject();
		for (String k : new String[] { "newsinfoid", "newstitle", "author", "userheadUrl", "newsinfourl", "createtime",
				"remark", "newscontent" }) {
			d.addProperty(k, n.get(k).getAsString());
		}
		d.addProperty("isacess", n.get("isacess").getAsInt());
		int views = 0;
		for (JsonObject v : store.table("newsviews")) {
			views += v.get("newsinfoid").getAsString().equals(id) ? 1 : 0;
		}
		d.addProperty("viewnum", n.get("viewnum").getAsInt() + views);
		d.addProperty("comcount", comments(id).size());
		d.addProperty("total", followers(id, NEWS));
		int status = 0;
		for (JsonObject f : store.table("follows")) {
			if (user != null && f.get("mode").getAsInt() == NEWS && f.get("modeid").getAsString().equals(id)
					&& f.get("uid").getAsString().equals(user.get("uid").getAsString())) {
				status = 1;
			}
		}
		d.addProperty("followstatus", status);
		return d;
	}

	private int followers(String modeid, int mode) {
		int n = 0;
		for (JsonObject f : store.table("follows")) {
			n += f.get("mode").getAsInt() == mode && f.get("modeid").getAsString().equals(modeid) ? 1 : 0;
		}
		return n;
	}

	/** 资讯已显示（审核通过）的评论，按时间先后 */
	private List<JsonObject> comments(String modeid) {
		List<JsonObject> list = new ArrayList<JsonObject>(store.table("comments"));
		for (Iterator<JsonObject> it = list.iterator(); it.hasNext();) {
			JsonObject c = it.next();
			if (c.get("type").getAsInt() != NEWS || !c.get("modeid").getAsString().equals(modeid)
					|| c.get("isaudit").getAsInt() == 1) {
				it.remove();
			}
		}
		return list;
	}

	private JsonObject comment(JsonObject c) {
		JsonObject u = store.user(c.get("uid").getAsString());
		JsonObject d = new JsonObject();
		d.addProperty("commentinfoid", c.get("commentinfoid").getAsString());
		d.addProperty("appraisecontent", c.get("appraisecontent").getAsString());
		d.addProperty("appraisetime", c.get("appraisetime").getAsString());
		d.addProperty("appraiserrname", str(u, "nickname"));
		d.addProperty("userheadurl", str(u, "userheadurl"));
		d.addProperty("userid", c.get("uid").getAsString());
		return d;
	}

	private JsonObject reply(JsonObject r) {
		JsonObject u = store.user(r.get("uid").getAsString());
		JsonObject d = new JsonObject();
		d.addProperty("rid", r.get("rid").getAsString());
		d.addProperty("replaycontent", r.get("replaycontent").getAsString());
		d.addProperty("replytime", r.get("replytime").getAsString());
		d.addProperty("replyername", str(u, "nickname"));
		d.addProperty("file_path", str(u, "userheadurl"));
		return d;
	}


}
