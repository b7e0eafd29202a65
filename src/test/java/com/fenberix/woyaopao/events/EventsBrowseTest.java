/*
 * Drives the event list, search, detail and review screens against a local WoyaopaoServer that is
 * started fresh for each test. The data comes from the store's seeded company events plus rows
 * added by userEvent and approvedMember. The helpers reach into the screens. adapter unwraps the
 * list's header wrapper to count data rows, and tab fetches a ViewPager page's view. loadMore runs
 * a delayed pull-up load, and pickPopup clicks a row of the latest popup. User actions go through
 * TestServer.click or settle so server replies are applied before the checks. Tests that stop the
 * server start it again so tearDown has one to stop.
 */
package com.fenberix.woyaopao.events;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static com.fenberix.woyaopao.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.ActiveInfoActivity;
import com.fenberix.woyaopao.activity.ActiveListActivity;
import com.fenberix.woyaopao.activity.AddActiveCommentActivity;
import com.fenberix.woyaopao.activity.AllActiveCommentActivity;
import com.fenberix.woyaopao.activity.SearchActiveActivity;
import com.fenberix.woyaopao.activity.ShareToSinaweibo;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.view.XListView;
import com.fenberix.woyaopao.view.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.TestWeChat;
import com.tencent.tauth.TestQQ;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F1-F4: event lists with filters and paging, search, detail with follow and share, reviews. */
@RunWith(RobolectricTestRunner.class)
public class EventsBrowseTest {
	private WoyaopaoServer s;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
		TestWeChat.reset();
		TestQQ.reset();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * XListView wraps its adapter in a HeaderViewListAdapter. The wrapped adapter counts only data
	 * rows, not header and footer views.
	 */
	private static BaseAdapter adapter(ListView lv) {
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static View tab(FragmentActivity a, int i) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
		// fragments. A page's fragment exists only after the pager has created it, which is why
		// tests select the page and settle first.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	/** Pull-up "load more": the screens post it half a second later. */
	private static void loadMore(XListView.IXListViewListener l) {
		l.onLoadMore();
		// This advances the main looper clock by 500 ms so the posted load runs. settle then waits
		// for the request it sends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestServer.settle();
	}

	private static void pickPopup(int position) {
		// Robolectric records the latest popup window the app showed. In these tests its row 0 is
		// the all-types entry, which brings back the full list.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView lv = (ListView) pop.findViewById(R.id.listview);
		// The view is null, so the screen's item listener must work from the position alone.
		lv.performItemClick(null, position, position);
		TestServer.settle();
	}

	/** An event a user made earlier (same keys as the create call stores), created minute n of a day. */
	private JsonObject userEvent(String id, String title, String type, int n) {
		// Copying seeded event e101 gives the new row every key the screens read. deepCopy keeps
		// the edits below off the seed.
		JsonObject a = s.store.seedItem("entActivities", "activityinfoid", "e101").deepCopy();
		a.addProperty("activityinfoid", id);
		a.addProperty("activitytitle", title);
		a.addProperty("activitytype", type);
		// The minute is zero-padded (n=5 gives "10:05"), so a larger n means a later creation
		// time, and lists that put the newest first start at the highest n.
		a.addProperty("activitycreatetime", String.format("2026-02-01 10:%02d", n));
		// ent=false puts the event on the personal tab.
		a.addProperty("ent", false);
		s.store.table("activities").add(a);
		return a;
	}

	/**
	 * Adds an activity_applies row for u with operation 1. This makes u a member whose review is
	 * accepted in approvedMemberReviewsWithStars.
	 */
	private void approvedMember(JsonObject u, String modeid) {
		JsonObject p = new JsonObject();
		p.add("uid", u.get("uid"));
		p.addProperty("modeid", modeid);
		p.addProperty("activityappyid", s.store.newId());
		p.addProperty("operation", 1);
		s.store.table("activity_applies").add(p);
	}

	/** F1: company tab with its hot event, the type popup, the month wheel, a follow from a row, a row opening the detail. */
	@Test
	public void companyTabFiltersByTypeAndMonth() {
		JsonObject u = TestServer.login(s, "13900000011", "跑友甲");
		ActiveListActivity l = open(ActiveListActivity.class, new Intent());
		View company = tab(l, 0);
		ListView lv = (ListView) company.findViewById(R.id.listview);
		BaseAdapter ad = adapter(lv);
		assertEquals("企业跑团东钱湖十公里挑战", text(company, R.id.titletv));
		assertEquals(1, ad.getCount()); // the hot event is shown in the header only
		View row = ad.getView(0, null, lv);
		assertEquals("2025企业公益健康跑", text(row, R.id.active_name));
		assertEquals("活动结束", text(row, R.id.joinbtn));
		assertEquals("2025-03-20", text(row, R.id.signendtime));
		// A follow from the row sets the row's count to 1 and stores a follows row with mode 2 for
		// the logged-in uid.
		click(row.findViewById(R.id.guanzhuview));
		assertEquals("1", text(row, R.id.guanzhuitv));
		assertEquals(2, s.store.table("follows").get(0).get("mode").getAsInt());
		assertEquals(u.get("uid").getAsString(), s.store.table("follows").get(0).get("uid").getAsString());

		click(company.findViewById(R.id.choosetype));
		// Popup row 1 selects a type that leaves no company event in the list. Row 0 then brings
		// back all types.
		pickPopup(1);
		assertEquals("企业跑团", text(company, R.id.activetype_tv));
		assertEquals(0, ad.getCount());
		click(company.findViewById(R.id.choosetype));
		pickPopup(0);
		assertEquals(1, ad.getCount());

		click(company.findViewById(R.id.choosedate));
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(2031 - 1990);
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(0);
		click(wheel.findViewById(R.id.sure));
		assertEquals("2031-01", text(company, R.id.date_tv));
		assertEquals(0, ad.getCount()); // only e101 starts in January 2031, and it is the hot event

		// With no data rows left, position 1 falls on a header view, and the hot-event header
		// there opens e101.
		lv.performItemClick(null, 1, 1);
		assertEquals("e101", shadowOf(l).getNextStartedActivity().getStringExtra("modeid"));
	}

	/** F1: personal tab pages by 10; a new type filter starts at its own first page. */
	@Test
	public void personalTabPagesAndNewFilterStartsOver() {
		// Makes 22 events: p0–p10 of one type and p11–p21 of the other. That is more than two
		// pages of 10 in all, and 11 of each type.
		for (int n = 0; n < 22; n++) {
			userEvent("p" + n, (n < 11 ? "约跑" : "夜跑") + n, n < 11 ? "约跑" : "夜跑", n);
		}
		ActiveListActivity l = open(ActiveListActivity.class, new Intent());
		((ViewPager) l.findViewById(R.id.pager)).setCurrentItem(1);
		TestServer.settle();
		View personal = tab(l, 1);
		ListView lv = (ListView) personal.findViewById(R.id.listview);
		BaseAdapter ad = adapter(lv);
		assertEquals("约跑0", text(personal, R.id.titletv));
		assertEquals(10, ad.getCount());
		// The newest event (n=21) comes first.
		assertEquals("夜跑21", text(ad.getView(0, null, lv), R.id.active_name));
		loadMore((XListView.IXListViewListener) l.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1"));
		// Load more appends the second page of 10.
		assertEquals(20, ad.getCount());

		click(personal.findViewById(R.id.choosetype));
		pickPopup(1); // 约跑: a full first page
		// Without a reset to page 1, this type would show 11 rows or stay at 20.
		assertEquals(10, ad.getCount());
		click(personal.findViewById(R.id.choosetype));
		pickPopup(2); // 夜跑
		assertEquals(10, ad.getCount());
		for (int i = 0; i < 10; i++) {
			assertTrue(text(ad.getView(i, null, lv), R.id.active_name).startsWith("夜跑"));
		}
		// Position 2 is the first data row after the tab's two header views. That is p21, the
		// newest event of the selected type.
		lv.performItemClick(null, 2, 2);
		assertEquals("p21", shadowOf(l).getNextStartedActivity().getStringExtra("modeid"));
	}

	/** F1: with no event made yet, the personal tab keeps its type and month filter bar. */
	@Test
	public void emptyPersonalTabKeepsItsFilterBar() {
		ActiveListActivity l = open(ActiveListActivity.class, new Intent());
		((ViewPager) l.findViewById(R.id.pager)).setCurrentItem(1);
		TestServer.settle();
		// Both header views stay in place with no data rows.
		assertEquals(2, ((ListView) tab(l, 1).findViewById(R.id.listview)).getHeaderViewsCount());
	}

	/** F1: after load more and a type, 全部 again starts over from the first page, on both tabs. */
	@Test
	public void filterBackToAllStartsOverOnBothTabs() {
		for (int n = 0; n < 24; n++) {
			// Even n go to the company tab and odd n to the personal tab, 12 each, so every tab
			// has a second page to load.
			userEvent("p" + n, "夜跑" + n, "夜跑", n).addProperty("ent", n % 2 == 0);
		}
		ActiveListActivity l = open(ActiveListActivity.class, new Intent());
		for (int t = 0; t < 2; t++) {
			((ViewPager) l.findViewById(R.id.pager)).setCurrentItem(t);
			TestServer.settle();
			View tab = tab(l, t);
			BaseAdapter ad = adapter((ListView) tab.findViewById(R.id.listview));
			loadMore((XListView.IXListViewListener) l.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + t));
			click(tab.findViewById(R.id.choosetype));
			pickPopup(1);
			click(tab.findViewById(R.id.choosetype));
			pickPopup(0);
			// After load more, another type and back to all, each tab shows only its first page of
			// 10 again.
			assertEquals(10, ad.getCount());
		}
	}

	/** F2: search by keyword, load more, a new keyword starts over. */
	@Test
	public void searchPagesAndNewKeywordStartsOver() {
		// Eleven events match the keyword: 10 on the first page and 1 more after load more.
		for (int n = 0; n < 11; n++) {
			userEvent("p" + n, "东湖夜跑" + n, "夜跑", n);
		}
		SearchActiveActivity a = open(SearchActiveActivity.class, new Intent());
		EditText q = (EditText) a.findViewById(R.id.query);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		click(a.findViewById(R.id.searchbtn));
		assertEquals("输入搜索内容！", ShadowToast.getTextOfLatestToast());
		q.setText("夜跑");
		click(a.findViewById(R.id.searchbtn));
		assertEquals(10, adapter(lv).getCount());
		// SearchActiveActivity itself is the pull-up listener.
		loadMore(a);
		assertEquals(11, adapter(lv).getCount());
		q.setText("企业");
		click(a.findViewById(R.id.searchbtn));
		// The new keyword starts again from the first page and matches only seeded events.
		assertEquals(2, adapter(lv).getCount());
		lv.performItemClick(null, 1, 1);
		assertEquals("e101", shadowOf(a).getNextStartedActivity().getStringExtra("modeid"));
	}

	private GridView shareGrid(Activity a) {
		// Each click opens a new share dialog, so the grid is fetched again before every share.
		click(a.findViewById(R.id.titlebar_btn_right2));
		return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
	}

	/** F3: detail tabs (basic info, HTML detail), follow from the detail, share to WeChat, QQ and Weibo. */
	@Test
	public void detailFollowAndShare() {
		TestServer.login(s, "13900000012", "跑友乙");
		ActiveInfoActivity a = open(ActiveInfoActivity.class, new Intent().putExtra("modeid", "e101"));
		View basic = tab(a, 0);
		assertEquals("0人/不限", text(basic, R.id.active_num));
		assertEquals("浙江省宁波市鄞州区东钱湖环湖步道", text(basic, R.id.active_addrtv));
		assertEquals("关注", text(basic, R.id.guanzhutv));
		click(basic.findViewById(R.id.guanzhu));
		assertEquals("已关注", text(basic, R.id.guanzhutv));
		assertEquals("e101", s.store.table("follows").get(0).get("modeid").getAsString());
		// A second tap removes the follow row.
		click(basic.findViewById(R.id.guanzhu));
		assertTrue(s.store.table("follows").isEmpty());
		WebView web = (WebView) tab(a, 1).findViewById(R.id.webview);
		// The detail tab gets its HTML through loadDataWithBaseURL, not through a URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("企业跑团组队参加"));

		// The shared link is the server base plus the activity page path with the event's modeid.
		String url = s.base() + "/page/activity?modeid=e101";
		GridView g = shareGrid(a);
		assertEquals(4, g.getAdapter().getCount());
		TestWeChat.install("code1");
		// Grid position 0 shares to a WeChat session.
		g.performItemClick(null, 0, 0);
		SendMessageToWX.Req req = TestWeChat.shared.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("企业跑团东钱湖十公里挑战", req.message.title);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		TestQQ.signIn("qq1", "tok", "Q", "", "男");
		// Grid position 3 shares through QQ. The toast arrives only after the QQ callback, hence
		// the settle.
		shareGrid(a).performItemClick(null, 3, 3);
		TestServer.settle();
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(url, TestQQ.shared.get(0).getString("targetUrl"));
		// Grid position 2 hands the link to the ShareToSinaweibo screen.
		shareGrid(a).performItemClick(null, 2, 2);
		Intent wi = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareToSinaweibo.class.getName(), wi.getComponent().getClassName());
		assertEquals(url, wi.getStringExtra("shareurl"));
	}

	/** The review screen as SignUpActiveInfoActivity starts it. */
	private static AddActiveCommentActivity review(String modeid, String text) {
		// iscomaudit is 0 in every call, so any held review comes from the server's event data.
		AddActiveCommentActivity c = open(AddActiveCommentActivity.class, new Intent()
				.putExtra("modeid", modeid).putExtra("type", 2).putExtra("title", "t").putExtra("iscomaudit", 0));
		// The first submit has no stars chosen and must be refused with the type-rating prompt.
		click(c.findViewById(R.id.titlebar_btn_right));
		assertEquals("请为活动类型打分!", ShadowToast.getTextOfLatestToast());
		// Picks star 4 of activetype, 5 of zuzhi and 3 of fuwu. With a single review the tab
		// averages show these values as 4.0 and 5.0.
		c.findViewById(R.id.activetype_4).performClick();
		c.findViewById(R.id.zuzhi_5).performClick();
		c.findViewById(R.id.fuwu_3).performClick();
		((EditText) c.findViewById(R.id.mycomment)).setText(text);
		click(c.findViewById(R.id.titlebar_btn_right));
		return c;
	}

	/** F4: only approved members review; the review shows with its stars in the comment tab and in all comments. */
	@Test
	public void approvedMemberReviewsWithStars() {
		JsonObject u = TestServer.login(s, "13900000013", "跑友丙");
		review("e101", "环湖跑道风景很好，组织有序");
		// u has no approved sign-up yet, so the review is refused and nothing is stored.
		assertEquals("报名通过的成员才能评价", ShadowToast.getTextOfLatestToast());
		assertTrue(s.store.table("comments").isEmpty());
		approvedMember(u, "e101");
		AddActiveCommentActivity c = review("e101", "环湖跑道风景很好，组织有序");
		assertEquals("评价成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		JsonObject row = s.store.table("comments").get(0);
		// The comment type 2 comes from the intent's type extra.
		assertEquals(2, row.get("type").getAsInt());
		assertEquals(4, row.get("typestar").getAsInt());
		// the organiser reviews without a sign-up
		userEvent("p1", "东湖夜跑", "夜跑", 1).add("uid", u.get("uid"));
		review("p1", "自己组织的活动，大家都很满意");
		assertEquals("评价成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, s.store.table("comments").size());

		ActiveInfoActivity a = open(ActiveInfoActivity.class, new Intent().putExtra("modeid", "e101"));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		TestServer.settle();
		View tab = tab(a, 2);
		ListView lv = (ListView) tab.findViewById(R.id.listview);
		// Only e101's review is listed; the p1 review belongs to another event.
		assertEquals(1, adapter(lv).getCount());
		assertEquals("4.0", text(tab, R.id.typevaluetv));
		assertEquals("5.0", text(tab, R.id.organvaluetv));
		assertTrue(((CheckBox) tab.findViewById(R.id.activetype_4)).isChecked());
		assertFalse(((CheckBox) tab.findViewById(R.id.activetype_5)).isChecked());

		AllActiveCommentActivity all = open(AllActiveCommentActivity.class,
				new Intent().putExtra("modeid", "e101"));
		ListView alv = (ListView) all.findViewById(R.id.listview);
		assertEquals(1, adapter(alv).getCount());
		assertTrue(((CheckBox) all.findViewById(R.id.fuwu_3)).isChecked());
		assertFalse(((CheckBox) all.findViewById(R.id.fuwu_4)).isChecked());
	}

	/** F4: an event with iscomaudit=1 holds reviews until approved; an expired login is answered with its dialog. */
	@Test
	public void auditedEventHoldsReviewAndExpiredLoginIsAnswered() {
		JsonObject u = TestServer.login(s, "13900000014", "跑友丁");
		approvedMember(u, "e102");
		review("e102", "线上公益跑很有意义，明年还来");
		// e102 holds the review with isaudit 1 even though the extra was 0.
		assertEquals(1, s.store.table("comments").get(0).get("isaudit").getAsInt());
		ActiveInfoActivity a = open(ActiveInfoActivity.class, new Intent().putExtra("modeid", "e102"));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		TestServer.settle();
		// Held reviews are not listed in the comment tab.
		assertEquals(0, adapter((ListView) tab(a, 2).findViewById(R.id.listview)).getCount());

		synchronized (s.store) {
			// newTokens gives u new tokens, so the login saved on the device no longer matches.
			s.store.newTokens(u);
		}
		review("e102", "再来一条超过十个字的评价内容");
		// The request with the stale token stores nothing.
		assertEquals(1, s.store.table("comments").size());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("登录已过期"));
	}

	@Test
	public void failedRequestShowsTimeout() throws Exception {
		// With the server stopped, the detail screen's first request fails and shows the timeout
		// toast.
		s.stop();
		open(ActiveInfoActivity.class, new Intent().putExtra("modeid", "e101"));
		assertEquals("服务器响应超时!", ShadowToast.getTextOfLatestToast());
		s = TestServer.start();
	}
}
