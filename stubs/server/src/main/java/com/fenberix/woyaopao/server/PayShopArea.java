// Stand-in for the app's backend server (not served): payment and the web shop. Prepay orders (WeChat pay, Alipay)
// for a tournament entry (match_applies) or a shop order, the payment notices that the payment stand-ins send when
// (and only when) they report paid, the WeChat pay result query, and the shop's plain pages with the JavaScript
// bridge the app's shop screens use (window.android.DoSomething in, javascript:result(...) out).
package com.fenberix.woyaopao.server;

import static com.fenberix.woyaopao.server.Store.now;
import static com.fenberix.woyaopao.server.Store.str;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 支付和商城区。表 payments {out_trade_no, prepayid, paytype(w/a), uid, orderid, isshop, fee, total_fee(分),
 * begintime, state(NOTPAY/SUCCESS), time_end, transaction_id}；表 orders {order_id, member_id, uid, goods_id, name,
 * quantity, amount, createtime(秒), pay_status(未支付/已支付), s_url}。报名费付清时在 match_applies 行上置 paystatus=1。
 * 商城会员 member_id 由 /shop/login 存在网页 cookie 中，网页的脚本随请求带上。
 */
public final class PayShopArea implements Area {

	static final String PAID = "已支付";
	private Store store;
	private WoyaopaoServer server;

	@Override
	public void register(final WoyaopaoServer s) {
		store = s.store;
		server = s;
		s.route("/app/launchWeChatPrePay", req -> prepay(req, "w"));
		s.route("/app/launchAliPayPrePay", req -> prepay(req, "a"));
		// 支付宝的异步通知（支付宝替身付款成功时发来）
		s.route("/app/alipayNotify", req -> {
			JsonObject p = store.find("payments", "out_trade_no", req.get("out_trade_no"));
			if (p != null && "TRADE_SUCCESS".equals(req.get("trade_status"))) {
				paid(p);
			}
			return text(p != null ? "success" : "fail");
		});
		// 微信支付的结果通知（微信替身付款成功时发来）
		s.route("/wx/pay/notify", req -> {
			JsonObject p = store.find("payments", "prepayid", req.get("prepayid"));
			if (p != null) {
				paid(p);
			}
			return text("<xml><return_code>" + (p != null ? "SUCCESS" : "FAIL") + "</return_code></xml>");
		});
		s.route("/app/wechatPayResult", req -> {
			JsonObject p = store.find("payments", "out_trade_no", req.get("out_trade_no"));
			if (p == null || !p.get("orderid").getAsString().equals(req.get("order_id"))) {
				return Answer.fail("订单不存在");
			}
			JsonObject result = new JsonObject();
			result.addProperty("trade_state", p.get("state").getAsString());
			result.add("total_fee", p.get("total_fee"));
			result.addProperty("time_end", str(p, "time_end"));
			result.addProperty("transaction_id", str(p, "transaction_id"));
			JsonObject data = new JsonObject();
			data.addProperty("trade_state", "SUCCESS".equals(p.get("state").getAsString()));
			data.add("result", result);
			return Answer.ok(data);
		});
		s.route("/shop/login", req -> page("商城", "<p>正在进入商城…</p><script>document.cookie='member_id='"
				+ "+encodeURIComponent('" + js(req.get("member_id")) + "')+';path=/';location.replace('"
				+ js(req.get("url").isEmpty() ? s.base() + "/shop/index" : req.get("url")) + "');</script>"));
		s.route("/shop/index", req -> {
			StringBuilder sb = new StringBuilder("<p><a href=\"/shop/orders\">我的订单</a></p><ul>");
			for (JsonElement e : store.seed("shopGoods")) {
				JsonObject g = e.getAsJsonObject();
				sb.append("<li><a href=\"/shop/goods?goods_id=").append(g.get("goods_id").getAsString()).append("\"><img src=\"")
						.append(g.get("s_url").getAsString()).append("\" width=\"80\"/>").append(g.get("name").getAsString())
						.append("</a> ¥").append(g.get("price").getAsString()).append("</li>");
			}
			return page("外跑商城", sb.append("</ul>").toString());
		});
		s.route("/shop/goods", req -> {
			JsonObject g = store.seedItem("shopGoods", "goods_id", req.get("goods_id"));
			if (g == null) {
				return page("商城", "<p>商品不存在</p>");
			}
			String id = g.get("goods_id").getAsString();
			return page(g.get("name").getAsString(), "<img src=\"" + g.get("s_url").getAsString() + "\" width=\"200\"/><h3>"
					+ g.get("name").getAsString() + "</h3><p>" + g.get("brief").getAsString() + "</p><p>¥"
					+ g.get("price").getAsString() + "</p><p>数量 <input id=\"q\" type=\"number\" value=\"1\" min=\"1\"/></p>"
					+ "<button onclick=\"buy('" + id + "')\">立即购买</button><p id=\"msg\"></p>");
		});
		// 网页脚本下单：答 {order_id, cur_money, quantity}，网页交给 window.android.DoSomething
		s.route("/shop/order", req -> {
			JsonObject g = store.seedItem("shopGoods", "goods_id", req.get("goods_id"));
			int quantity = req.getInt("quantity", 0);
			if (g == null) {
				return Answer.fail("商品不存在");
			}
			if (quantity < 1) {
				return Answer.fail("购买数量有误");
			}
			BigDecimal amount = new BigDecimal(g.get("price").getAsString()).multiply(new BigDecimal(quantity));
			JsonObject o = new JsonObject();
			o.addProperty("order_id", "S" + store.newId());
			o.addProperty("member_id", req.get("member_id"));
			o.addProperty("uid", "");
			o.addProperty("goods_id", g.get("goods_id").getAsString());
			o.addProperty("name", g.get("name").getAsString());
			o.addProperty("quantity", quantity);
			o.addProperty("amount", amount.setScale(2).toPlainString());
			o.addProperty("createtime", System.currentTimeMillis() / 1000);
			o.addProperty("pay_status", "未支付");
			o.add("s_url", g.get("s_url"));
			store.table("orders").add(o);
			JsonObject data = new JsonObject();
			data.add("order_id", o.get("order_id"));
			data.add("cur_money", o.get("amount"));
			data.addProperty("quantity", quantity);
			return Answer.ok(data);
		});
		s.route("/shop/orders", req -> page("我的订单", "<div id=\"list\"></div><script>var m=member();"
				+ "if(!m){document.getElementById('list').innerHTML='<p>登录商城后查看订单</p>';}else{"
				+ "var x=new XMLHttpRequest();x.open('GET','/shop/orderlist?member_id='+encodeURIComponent(m),false);x.send();"
				+ "var d=JSON.parse(x.responseText).data,h='';for(var i=0;i<d.length;i++){h+='<p>'+d[i].order_id+' '+d[i].name"
				+ "+' x'+d[i].quantity+' ¥'+d[i].amount+' '+d[i].pay_status+'</p>';}"
				+ "document.getElementById('list').innerHTML=h||'<p>暂无订单</p>';}</script>"));
		s.route("/shop/orderlist", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : store.table("orders")) {
				if (!req.get("member_id").isEmpty() && req.get("member_id").equals(o.get("member_id").getAsString())) {
					list.add(o);
				}
			}
			Collections.sort(list, (x, y) -> Long.compare(y.get("createtime").getAsLong(), x.get("createtime").getAsLong()));
			JsonArray ja = new JsonArray();
			for (JsonObject o : list) {
				ja.add(o);
			}
			return Answer.ok(ja);
		});
	}

	/** 预支付：订单号 orderid 是报名的 matchapplyid，或（isshop=1）商城订单号；金额须与存储的应付金额相同 */
	private Reply prepay(Request req, String paytype) {
		JsonObject user = store.user(req.get("userid"));
		if (user == null) {
			throw new Request.LoginExpired();
		}
		String uid = user.get("uid").getAsString();
		boolean shop = "1".equals(req.get("isshop"));
		String orderid = req.get("orderid");
		JsonObject target = store.find(shop ? "orders" : "match_applies", shop ? "order_id" : "matchapplyid", orderid);
		if (target == null || !(str(target, "uid").isEmpty() && shop || str(target, "uid").equals(uid))) {
			return Answer.fail("订单不存在");
		}
		if (shop ? PAID.equals(str(target, "pay_status")) : "1".equals(str(target, "paystatus"))) {
			return Answer.fail("订单已支付，请勿重复支付");
		}
		String due = shop ? str(target, "amount") : chargeFee(str(target, "matchchargeid"));
		if (due == null) {
			return Answer.fail("报名项目不存在");
		}
		BigDecimal fee;
		try {
			fee = new BigDecimal(req.get("fee").trim());
		} catch (NumberFormatException e) {
			fee = null;
		}
		if (fee == null || fee.compareTo(new BigDecimal(due)) != 0 || fee.signum() <= 0) {
			return Answer.fail("支付金额有误");
		}
		if (shop) {
			target.addProperty("uid", uid);
		}
		JsonObject p = new JsonObject();
		p.addProperty("out_trade_no", "T" + store.newId());
		p.addProperty("prepayid", "wx" + Store.newToken());
		p.addProperty("paytype", paytype);
		p.addProperty("uid", uid);
		p.addProperty("orderid", orderid);
		p.addProperty("isshop", shop);
		p.addProperty("fee", due);
		p.addProperty("total_fee", new BigDecimal(due).movePointRight(2).intValue());
		p.addProperty("begintime", now("yyyy-MM-dd HH:mm:ss"));
		p.addProperty("state", "NOTPAY");
		store.table("payments").add(p);
		String body = req.get("body");
		if ("a".equals(paytype)) {
			String order = "partner=\"woyaopao\"&seller_id=\"pay@woyaopao\"&out_trade_no=\"" + p.get("out_trade_no").getAsString()
					+ "\"&subject=\"" + body + "\"&body=\"" + body + "\"&total_fee=\"" + due + "\"&notify_url=\""
					+ server.base() + "/app/alipayNotify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
					+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			return Answer.ok(order + "&sign=\"" + sign(order) + "\"&sign_type=\"RSA\"");
		}
		JsonObject data = new JsonObject();
		data.addProperty("partnerid", "woyaopao");
		data.add("prepayid", p.get("prepayid"));
		data.addProperty("noncestr", Store.newToken());
		data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		data.addProperty("sign", sign(p.get("prepayid").getAsString() + data.get("noncestr").getAsString()));
		data.add("out_trade_no", p.get("out_trade_no"));
		return Answer.ok(data);
	}

	/** 付款成功：记下支付单，标记报名已付（paystatus=1）或商城订单已支付 */
	private void paid(JsonObject p) {
		if ("SUCCESS".equals(p.get("state").getAsString())) {
			return;
		}
		p.addProperty("state", "SUCCESS");
		p.addProperty("time_end", now("yyyyMMddHHmmss"));
		p.addProperty("transaction_id", "42" + store.newId());
		String orderid = p.get("orderid").getAsString();
		if (p.get("isshop").getAsBoolean()) {
			store.find("orders", "order_id", orderid).addProperty("pay_status", PAID);
		} else {
			JsonObject apply = store.find("match_applies", "matchapplyid", orderid);
			if (apply != null) {
				apply.addProperty("paystatus", 1);
			}
		}
		WoyaopaoServer.log("已付款 " + p.get("out_trade_no").getAsString() + " 订单 " + orderid);
	}

	/** 种子赛事中报名项目的报名费，没有时为 null */
	private String chargeFee(String matchchargeid) {
		for (JsonElement t : store.seed("tournaments")) {
			for (JsonElement c : t.getAsJsonObject().getAsJsonArray("charges")) {
				if (c.getAsJsonObject().get("matchchargeid").getAsString().equals(matchchargeid)) {
					return c.getAsJsonObject().get("fee").getAsString();
				}
			}
		}
		return null;
	}

	/** 商城网页：带公用脚本 member()（会员号，取自 cookie）、buy()（下单后交给 App 支付）、result()（App 回报支付结果） */
	private static Reply page(String title, String body) {
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>"
				+ "window.handler=window.handler||{show:function(){}};"
				+ "function member(){var m=document.cookie.match(/(?:^|; )member_id=([^;]*)/);return m?decodeURIComponent(m[1]):'';}"
				+ "function buy(id){var q=document.getElementById('q').value,x=new XMLHttpRequest();"
				+ "x.open('POST','/shop/order?goods_id='+id+'&quantity='+q+'&member_id='+encodeURIComponent(member()),false);x.send();"
				+ "var o=JSON.parse(x.responseText);if(o.status!=1){alert(o.msg);return;}"
				+ "if(window.android){window.android.DoSomething(JSON.stringify(o.data));}else{alert('请在我要跑App中支付');}}"
				+ "function result(r){var e=document.getElementById('msg');if(e){e.innerHTML=r.result_code=='SUCCESS'?"
				+ "'支付成功，订单 '+r.order_bn+'，金额 ¥'+r.cur_money:'支付未完成，订单 '+r.order_bn;}}"
				+ "</script></head><body><h2>" + title + "</h2>" + body + "</body></html>");
	}

	private static Reply text(String s) {
		return Reply.bytes("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The signature is the string's hash code in upper-case hex, not the RSA signature that
	 * sign_type="RSA" declares to Alipay.
	 */
	private static String sign(String s) {
		return Integer.toHexString(s.hashCode()).toUpperCase();
	}

	private static String js(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}


}
