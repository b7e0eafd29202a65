/*
 * Drives the launcher's main screen against a server started per test. It covers tab switching and
 * back handling, the home tab's event grid, shortcuts, banner, tournament and goods taps, activity
 * recreation, and the error toasts for an unreadable reply and a stopped server. The tab on show
 * is found by reading MainActivity's private tab array by reflection, and each launch is checked
 * by taking the next started Intent. Events for the grid are written into the store before the
 * screen opens, and seeded banners and goods are read back to know what each tap should open.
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.ActiveInfoActivity;
import com.fenberix.woyaopao.activity.ActiveListActivity;
import com.fenberix.woyaopao.activity.CreateActiveActivity;
import com.fenberix.woyaopao.activity.HomeFragment;
import com.fenberix.woyaopao.activity.MainActivity;
import com.fenberix.woyaopao.activity.NewsinfoActivity;
import com.fenberix.woyaopao.activity.PersonalFragment;
import com.fenberix.woyaopao.activity.RunFragment;
import com.fenberix.woyaopao.activity.ShopActivity;
import com.fenberix.woyaopao.activity.ShopFragment;
import com.fenberix.woyaopao.activity.TournamentInfoActivity;
import com.fenberix.woyaopao.activity.TournamentListActivity;
import com.fenberix.woyaopao.activity.WantToSayListActivity;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.view.XListView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs A1, A2 (start, tabs, back) and B1-B4 (home tab) from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private WoyaopaoServer s;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** The tab fragment on show (MainActivity keeps its four tab fragments in "fragments"). */
	private Fragment shown() {
		// The tab on show is the one that is added and not hidden; null means none is.
		for (Fragment f : (Fragment[]) ReflectionHelpers.getField(main, "fragments")) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Seeds a minimal event. The home grid puts the newest created first and leaves out events
	 * whose end time has passed, as homeShowsEventsUsersCreatedAndRefreshes checks.
	 */
	private void addEvent(String id, String created, String end) {
		JsonObject a = new JsonObject();
		a.addProperty("activityinfoid", id);
		a.addProperty("activitytitle", "活动" + id);
		a.addProperty("file_path", "/upload/seed/ad.png");
		a.addProperty("activitycreatetime", created);
		a.addProperty("activityenddate", end);
		s.store.table("activities").add(a);
	}

	@Test
	public void tabsSwitchAndShopTakesBackFirst() {
		main = open(MainActivity.class, null);
		assertTrue(shown() instanceof HomeFragment);
		click(main, R.id.btn_container_shop);
		assertTrue(shown() instanceof ShopFragment);
		// The shop tab's web view must have loaded the shop's return URL.
		WebView web = (WebView) shown().getView().findViewById(R.id.webview);
		assertEquals(HttpManager.return_url_shop, Shadows.shadowOf(web).getLastLoadedUrl());
		main.onBackPressed(); // 商城不在首页: 先由商城网页后退
		assertFalse(main.isFinishing());
		// onPageFinished with a goods URL tells the shop tab which page is on show, and back is
		// decided from that page.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, s.base() + "/shop/goods?goods_id=g1");
		main.onBackPressed(); // 退回的商品页也不是首页: 再后退
		assertFalse(main.isFinishing());
		click(main, R.id.btn_container_run);
		assertTrue(shown() instanceof RunFragment);
		click(main, R.id.btn_container_setting);
		assertTrue(shown() instanceof PersonalFragment);
		click(main, R.id.btn_container_home);
		assertTrue(shown() instanceof HomeFragment);
		main.onBackPressed(); // 隐藏的商城不拦截
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsEventsUsersCreatedAndRefreshes() {
		// a2 ended long ago, so only a1 and a3 reach the grid, newest created first.
		addEvent("a1", "2026-01-01 10:00", "2099-01-01 10:00");
		addEvent("a2", "2026-01-02 10:00", "2000-01-01 10:00"); // 已结束: 不推荐
		addEvent("a3", "2026-01-03 10:00", "2099-01-01 10:00");
		main = open(MainActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0); // 最新创建的在前
		Intent i = next();
		assertEquals(ActiveInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("a3", i.getStringExtra("modeid"));
		// Adds a4 to a7. n is joined as a single digit, giving days 04 to 07, so this only works
		// while n stays below 10.
		for (int n = 4; n <= 7; n++) {
			addEvent("a" + n, "2026-02-0" + n + " 10:00", "2099-01-01 10:00");
		}
		((HomeFragment) shown()).onRefresh(); // 下拉刷新
		// Idling the main looper for 100 ms runs the refresh's posted work before settle. After
		// that six open events exist but the grid holds four, led by a7, the newest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestServer.settle();
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("a7", next().getStringExtra("modeid"));
	}

	@Test
	public void shortcutsOpenTheirScreens() {
		main = open(MainActivity.class, null);
		// ids and screens are parallel arrays: the k-th shortcut must open the k-th screen.
		int[] ids = { R.id.tournament, R.id.activitysignup, R.id.wanttosay, R.id.createactive };
		Class<?>[] screens = { TournamentListActivity.class, ActiveListActivity.class, WantToSayListActivity.class,
				CreateActiveActivity.class };
		for (int k = 0; k < ids.length; k++) {
			main.findViewById(ids[k]).performClick();
			assertEquals(screens[k].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void bannerTapOpensDetailByType() {
		main = open(MainActivity.class, null);
		// The banner pages sit two levels inside viewPager_menu, reached here by child index.
		ViewGroup pager = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.viewPager_menu)).getChildAt(0)).getChildAt(0);
		for (int b = 0; b < 2; b++) {
			// Each of the first two seeded banners is matched to its page by title, so no page
			// order is assumed.
			JsonObject banner = s.store.seed("banners").get(b).getAsJsonObject();
			for (int c = 0; c < pager.getChildCount(); c++) {
				View page = pager.getChildAt(c);
				if (((TextView) page.findViewById(R.id.bannertitle)).getText().toString().equals(banner.get("title").getAsString())) {
					page.performClick();
				}
			}
			Intent i = next();
			// Banners of mode type 3 open the news screen keyed by newsinfoid; any other type
			// opens the tournament screen keyed by modeid.
			boolean news = banner.get("modetype").getAsInt() == 3;
			assertEquals((news ? NewsinfoActivity.class : TournamentInfoActivity.class).getName(), i.getComponent().getClassName());
			assertEquals(banner.get("id").getAsString(), i.getStringExtra(news ? "newsinfoid" : "modeid"));
		}
	}

	@Test
	public void tourAndGoodsTapsOpenTheirScreens() {
		main = open(MainActivity.class, null);
		XListView list = (XListView) main.findViewById(R.id.listview);
		list.performItemClick(null, 1, 0); // 首页头部: 不是赛事
		assertNull(next());
		// Position 2 is the first tournament row after the headers, seeded as m101.
		list.performItemClick(null, 2, 0);
		Intent i = next();
		assertEquals(TournamentInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("m101", i.getStringExtra("modeid"));
		// The right-hand goods slot opens the second seeded goods item, with its wap path joined
		// to the server base.
		main.findViewById(R.id.shopcontentright).performClick();
		i = next();
		assertEquals(ShopActivity.class.getName(), i.getComponent().getClassName());
		String url = s.base() + s.store.seed("homeGoods").get(1).getAsJsonObject().get("goodsurlwap").getAsString();
		assertEquals(url, i.getStringExtra("url"));
		// Setting up the shop screen from that intent must load the same URL in its web view.
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, i).setup().get();
		assertEquals(url, Shadows.shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void recreatedMainShowsOneTab() {
		// recreate() rebuilds the activity from its saved state; the count below then checks how
		// many children of fragment_container are visible.
		main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		TestServer.settle();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fragment_container);
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown); // the restored home tab, no second one over it
	}

	@Test
	public void errorPageSaysParseErrorAndRefreshLoadsAgain() {
		// The address is changed only while the screen opens and restored in finally, so a failing
		// open cannot leave later requests or tests pointing at the wrong path.
		String base = HttpManager.m_serverAddress;
		HttpManager.m_serverAddress = s.base() + "/upload"; // 应答是错误页
		try {
			main = open(MainActivity.class, null);
		} finally {
			HttpManager.m_serverAddress = base;
		}
		assertEquals("解析错误", ShadowToast.getTextOfLatestToast());
		((HomeFragment) shown()).onRefresh();
		// After a pull-to-refresh with the address restored, the home goods load and shop_tv1
		// shows the first seeded goods title.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestServer.settle();
		JsonObject goods = s.store.seed("homeGoods").get(0).getAsJsonObject();
		assertEquals(goods.get("goodstitle").getAsString(), ((TextView) main.findViewById(R.id.shop_tv1)).getText().toString());
	}

	@Test
	public void serverDownShowsTimeout() throws Exception {
		// Stopping the server before the screen opens makes its first requests fail with the
		// timeout toast.
		s.stop();
		main = open(MainActivity.class, null);
		assertEquals("服务器响应超时!", ShadowToast.getTextOfLatestToast());
		// Restarted so tearDown has a running server to stop.
		s = TestServer.start();
	}
}
