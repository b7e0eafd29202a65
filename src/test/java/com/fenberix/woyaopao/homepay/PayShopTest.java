/*
 * Robolectric tests cover paying a match entry fee with Alipay or WeChat, and the shop tab, shop
 * order and WeChat payment, against a WoyaopaoServer started for each test. setUp resets the
 * WeChat and Alipay test switches and logs in a user. entry() creates an entry through the
 * server's HTTP endpoint, and toPay() reaches ToPayActivity the way the entry detail screen does.
 * Tests then check the entry's paystatus in the store, the toasts and the activities started.
 * PayTask.setPaidForTest and TestWeChat.setPaid decide whether the next payment succeeds, so each
 * test sets them before the click it is testing.
 */
package com.fenberix.woyaopao.homepay;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.AliPayResultActivity;
import com.fenberix.woyaopao.activity.LoginActivity;
import com.fenberix.woyaopao.activity.MainActivity;
import com.fenberix.woyaopao.activity.ShopActivity;
import com.fenberix.woyaopao.activity.SignUpTourInfoActivity;
import com.fenberix.woyaopao.activity.ToPayActivity;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.TestWeChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs K1 (pay an entry fee) and K2 (shop tab, shop order, WeChat pay) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayShopTest {
	private WoyaopaoServer s;
	/**
	 * Logged-in user row; its uid, oxhidetkn and member_id go into request URLs and are compared
	 * with stored orders.
	 */
	private JsonObject user;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
		TestWeChat.reset();
		// Alipay payments fail until a test switches this to true.
		PayTask.setPaidForTest(false);
		user = TestServer.login(s, "13800000001", "跑友");
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** An entry to m103's individual group (fee 30), made through the server's own entry endpoint. */
	private JsonObject entry() {
		// Posted through HttpManager with every field in the query string and a null body, so the
		// entry is made by the server's own endpoint rather than by writing the table.
		String r = HttpManager.doPost(s.base() + "/app/matchAppOnlySave?uid=" + user.get("uid").getAsString() + "&oxhidetkn="
				+ user.get("oxhidetkn").getAsString() + "&modeid=m103&matchchargeid=mc301&uname=张三&tel=13800000001&countries=中国"
				+ "&birthday=1990-01-01&idcard=110101199001011234&email=a@b.cn&contactperson=李四&contactpersontel=13900000000", null);
		// The raw reply is the assertion message, so a failed status shows what the server said.
		assertEquals(r, 1, JsonParser.parseString(r).getAsJsonObject().get("status").getAsInt());
		// Returns the first match_applies row, which relies on this entry being the table's only
		// row.
		return s.store.table("match_applies").get(0);
	}

	private int paystatus(JsonObject a) {
		// In these tests 0 means unpaid and 1 means paid.
		return a.get("paystatus").getAsInt();
	}

	/** ToPayActivity as SignUpTourInfoActivity starts it ("立即支付"). */
	private ActivityController<ToPayActivity> toPay(JsonObject a) {
		// The intent names SignUpTourInfoActivity with the entry's modeid and matchapplyid, so its
		// status label reflects this entry.
		Intent i = new Intent(App.app, SignUpTourInfoActivity.class).putExtra("modeid", "m103")
				.putExtra("matchapplyid", a.get("matchapplyid").getAsString());
		SignUpTourInfoActivity info = open(SignUpTourInfoActivity.class, i);
		TextView state = (TextView) info.findViewById(R.id.signupstatetv);
		// 立即支付 ("pay now") is the label of an unpaid entry; clicking it starts ToPayActivity,
		// whose fee extra must be the group's fee of 30.
		assertEquals("立即支付", state.getText().toString());
		state.performClick();
		Intent pay = shadowOf(info).getNextStartedActivity();
		assertEquals("30", pay.getStringExtra("fee"));
		// Returns the controller rather than the activity so a test can pause and resume the pay
		// screen.
		return Robolectric.buildActivity(ToPayActivity.class, pay).setup();
	}

	@Test
	public void alipayUnpaidThenPaid() {
		JsonObject a = entry();
		ToPayActivity pay = toPay(a).get();
		click(pay, R.id.toalipay);
		// With Alipay set to fail, the screen shows 支付失败 ("payment failed") and the entry stays
		// unpaid.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, paystatus(a));
		PayTask.setPaidForTest(true);
		click(pay, R.id.toalipay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A successful payment starts AliPayResultActivity, and the server has marked the entry
		// paid.
		Intent result = shadowOf(pay).getNextStartedActivity();
		assertEquals(AliPayResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, paystatus(a));
		AliPayResultActivity done = Robolectric.buildActivity(AliPayResultActivity.class, result).setup().get();
		click(done, R.id.backlist); // 返回列表: 结果页也关闭
		assertTrue(done.isFinishing());
		click(pay, R.id.toalipay); // 已付: 服务器不再开预支付单
		assertEquals("订单已支付，请勿重复支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatNotInstalledCancelledThenPaid() {
		JsonObject a = entry();
		ActivityController<ToPayActivity> c = toPay(a);
		ToPayActivity pay = c.get();
		click(pay, R.id.towechatpay); // 没有微信: 无应答
		// Nothing was started on the app context, because WeChat is not installed.
		assertNull(shadowOf(App.app).getNextStartedActivity());
		TestWeChat.install("code");
		click(pay, R.id.towechatpay);
		// WeChat is installed but payment is not set to succeed, so the pay entry activity reports
		// a cancel and finishes, and the entry stays unpaid.
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(App.app).getNextStartedActivity()).setup().get();
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
		assertEquals(0, paystatus(a));
		TestWeChat.setPaid(true);
		click(pay, R.id.towechatpay);
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(App.app).getNextStartedActivity()).setup();
		assertEquals(1, paystatus(a));
		// The static flag is cleared first, so the assert below proves that this resume set it.
		SignUpTourInfoActivity.isrefresh = false;
		c.pause().resume(); // 回到支付页: 读到支付结果
		assertTrue(pay.isFinishing());
		assertTrue(SignUpTourInfoActivity.isrefresh);
	}

	@Test
	public void prepayChecksFeeAndLogin() {
		// The fee of 1 sent in the intent does not match the server's fee for this entry, so the
		// server refuses to create the payment.
		JsonObject a = entry();
		Intent i = new Intent(App.app, ToPayActivity.class).putExtra("title", "跑量赛").putExtra("projecttype", "个人跑量赛")
				.putExtra("fee", "1").putExtra("matchapplyid", a.get("matchapplyid").getAsString());
		ToPayActivity pay = Robolectric.buildActivity(ToPayActivity.class, i).setup().get();
		click(pay, R.id.toalipay);
		assertEquals("支付金额有误", ShadowToast.getTextOfLatestToast());
		// Saves a login with uid 999, which has no account on the server, so the next request is
		// answered as an expired login.
		new SP(App.app).saveLoginMessage(1, "999", "x", "x", "13800000009", "123456", "无此人");
		i.putExtra("fee", "30");
		pay = Robolectric.buildActivity(ToPayActivity.class, i).setup().get();
		click(pay, R.id.towechatpay);
		assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refused request changed the entry's payment state.
		assertEquals(0, paystatus(a));
	}

	@Test
	public void shopOrderPaidWithWeChat() throws Exception {
		// Logs in through the login screen so SP holds this user before MainActivity opens the
		// shop tab.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login, R.id.login_btn);
		String member = user.get("member_id").getAsString();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.settle();
		click(c.get(), R.id.btn_container_shop);
		WebView web = (WebView) c.get().findViewById(R.id.webview);
		// The shop URL carries the member id and the return URL as query parameters.
		String shop = HttpManager.url_shop + "?member_id=" + member + "&url=" + HttpManager.return_url_shop;
		assertEquals(shop, shadowOf(web).getLastLoadedUrl());
		// 商城以外的网页交给系统打开, 不在有支付接口的本页打开
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/goods");
		// An outside link does not change the WebView's URL; it goes to a started activity whose
		// data is that link.
		assertEquals(shop, shadowOf(web).getLastLoadedUrl());
		assertEquals("https://example.com/goods", shadowOf(c.get()).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HttpManager.return_url_shop);
		// The return URL stays inside the WebView.
		assertEquals(HttpManager.return_url_shop, shadowOf(web).getLastLoadedUrl());
		// The shop page's script sets the member id from the URL parameter.
		assertTrue(HttpManager.doGet(shop, null).contains("member_id='+encodeURIComponent('" + member + "')"));
		String index = HttpManager.doGet(HttpManager.return_url_shop, null);
		// The index page must list the name of every seeded shop product.
		for (int g = 0; g < s.store.seed("shopGoods").size(); g++) {
			assertTrue(index.contains(s.store.seed("shopGoods").get(g).getAsJsonObject().get("name").getAsString()));
		}
		// The product page calls the app through window.android.DoSomething.
		assertTrue(HttpManager.doGet(s.base() + "/shop/goods?goods_id=g1", null).contains("window.android.DoSomething"));
		// 商品页的脚本: 以 cookie 中的会员号下单, 再把订单交给 App
		String r = HttpManager.doPost(s.base() + "/shop/order?goods_id=g1&quantity=2&member_id=" + member, null);
		// The reply's data object is the order, with a total as a two-decimal string and an
		// order_id that the test follows through the payment.
		JsonObject order = JsonParser.parseString(r).getAsJsonObject().getAsJsonObject("data");
		assertEquals("178.00", order.get("cur_money").getAsString());
		// The bridge object is registered under the name "android", the same name the page script
		// uses.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		TestWeChat.install("code");
		TestWeChat.setPaid(true);
		// The bridge method is called by reflection on the object the WebView holds, the way the
		// page's script reaches it.
		java.lang.reflect.Method call = bridge.getClass().getMethod("DoSomething", String.class);
		call.setAccessible(true); // 如 WebView 调用 @JavascriptInterface 方法
		call.invoke(bridge, order.toString());
		TestServer.settle();
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(App.app).getNextStartedActivity()).setup();
		c.pause().resume(); // 回到商城: 查询支付结果, 交给网页的 result()
		TestServer.settle();
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
		String js = shadowOf(web).getLastLoadedUrl();
		// The page gets the result through a javascript: URL that calls result() with SUCCESS and
		// this order's id.
		assertTrue(js, js.startsWith("javascript:result(") && js.contains("SUCCESS") && js.contains(order.get("order_id").getAsString()));
		JsonObject row = s.store.find("orders", "order_id", order.get("order_id").getAsString());
		// The stored order is marked 已支付 ("paid") and belongs to the logged-in user's uid.
		assertEquals("已支付", row.get("pay_status").getAsString());
		assertEquals(user.get("uid").getAsString(), row.get("uid").getAsString());
		// 我的 → 我的订单: 以本人会员号进入商城的订单页
		click(c.get(), R.id.btn_container_setting);
		click(c.get(), R.id.order_layout);
		// The next started intent opens ShopActivity, which must load the shop with the same
		// member id and the order page as its return URL.
		ShopActivity orders = TestServer.open(ShopActivity.class, shadowOf(c.get()).getNextStartedActivity());
		assertEquals(HttpManager.url_shop + "?member_id=" + member + "&url=" + HttpManager.order_url,
				shadowOf((WebView) orders.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(HttpManager.doGet(s.base() + "/shop/orderlist?member_id=" + member, null).contains(row.get("order_id").getAsString()));
		// A second user has a different member id, and their order list must not contain the first
		// user's order.
		String other = TestServer.login(s, "13800000002", "别人").get("member_id").getAsString();
		assertFalse(other.equals(member));
		assertFalse(HttpManager.doGet(s.base() + "/shop/orderlist?member_id=" + other, null).contains(row.get("order_id").getAsString()));
	}
}
