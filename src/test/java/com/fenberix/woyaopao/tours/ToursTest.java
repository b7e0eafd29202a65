/*
 * Robolectric tests that drive the tournament screens against an in-process test server, which is
 * started before each test and stopped after it. Each test seeds backend rows by adding JSON
 * objects to the server's store tables while holding the store's lock. It then opens activities
 * and asserts on view text, started intents, dialogs and toasts. Tests whose result arrives
 * asynchronously call TestServer.settle() before asserting. The helpers intent, entry, team and
 * run build the intents and store rows that the tests share.
 */
package com.fenberix.woyaopao.tours;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static com.fenberix.woyaopao.TestServer.rows;
import static com.fenberix.woyaopao.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.AddTourCommentActivity;
import com.fenberix.woyaopao.activity.ChooseTourTeamActivity;
import com.fenberix.woyaopao.activity.ChooseTourTypeActivity;
import com.fenberix.woyaopao.activity.PersonalMoreActivity;
import com.fenberix.woyaopao.activity.QueryScoreActivity;
import com.fenberix.woyaopao.activity.SearchTourListActivity;
import com.fenberix.woyaopao.activity.TourSignUpActivity;
import com.fenberix.woyaopao.activity.TournamentInfoActivity;
import com.fenberix.woyaopao.activity.TournamentListActivity;
import com.fenberix.woyaopao.activity.ViewTeamMemberRuninfoActivity;
import com.fenberix.woyaopao.activity.ViewTourTeamRunnumActivty;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.view.wheelview.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.tauth.TestQQ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToursTest {
	/**
	 * Server for the running test, replaced in setUp before every test.
	 */
	private WoyaopaoServer s;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failing ones included, so no test leaves its server
		// running.
		s.stop();
	}

	/**
	 * Builds an explicit intent for activity c, with kv read as alternating key and value pairs.
	 * For example, intent(X, "modeid", "m101") puts the extra modeid=m101. An odd count of strings
	 * throws at kv[k + 1]: with three strings, k=2 reads kv[3].
	 */
	static Intent intent(Class<?> c, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < kv.length; k += 2) {
			i.putExtra(kv[k], kv[k + 1]);
		}
		return i;
	}

	/** 一行报名（后台状态），用于计数和排名规则 */
	static JsonObject entry(WoyaopaoServer s, String uid, String modeid, String chargeid, String team, int type) {
		// The row gets a fresh id from newId and state "ok", and the row object is returned so
		// callers can change its state afterwards, as the refused and submit cases below do.
		JsonObject a = new JsonObject();
		// The id allocation and the table insert happen under the same store lock that every other
		// store change in these tests takes.
		synchronized (s.store) {
			a.addProperty("matchapplyid", s.store.newId());
			a.addProperty("uid", uid);
			a.addProperty("modeid", modeid);
			a.addProperty("matchchargeid", chargeid);
			a.addProperty("traminfoid", team);
			a.addProperty("teammembertype", type);
			a.addProperty("state", "ok");
			a.addProperty("username", "跑者" + uid);
			a.add("fields", new JsonObject());
			s.store.table("match_applies").add(a);
		}
		return a;
	}

	/** 列表第 n 行（含头部）的视图中 id 的文字 */
	static String rowText(ListView lv, int n, int id) {
		// A ListView with headers wraps its adapter, so n counts header rows too; passing null
		// makes getView build a new row view.
		return text(lv.getAdapter().getView(n, null, lv), id);
	}

	@Test
	public void listShowsBannerCountsMyEntryAndFiltersByMonth() {
		JsonObject me = TestServer.login(s, "13900000001", "小明");
		// My own entry on m102, individual (no team, member type 0), so that row should show 已报名.
		entry(s, me.get("uid").getAsString(), "m102", "mc201", "", 0);
		TournamentListActivity a = open(TournamentListActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// 头部：下拉刷新头 + 推荐赛事 banner（m101，不在行中）
		assertEquals("2027宁波国际马拉松", ((TextView) a.findViewById(R.id.bannertitle)).getText().toString());
		// The header count covers the pull-refresh header and the banner, so every row position
		// below is offset by first.
		int first = lv.getHeaderViewsCount();
		// Only three rows, because the banner tournament m101 is not repeated as a row.
		assertEquals(3, rows(lv));
		assertEquals("2027东钱湖半程马拉松", rowText(lv, first, R.id.title));
		// My single entry against a capacity of 3000.
		assertEquals("1/3000", rowText(lv, first, R.id.numtv));
		assertEquals("已报名", rowText(lv, first, R.id.joinbtn));
		assertEquals("报名截至", rowText(lv, first + 2, R.id.joinbtn));
		// 点行进入详情
		lv.performItemClick(lv, first, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("m102", next.getStringExtra("modeid"));
		// 月份筛选：选 2027-03 后按“确定”
		a.findViewById(R.id.choosetime).performClick();
		// Year wheel items start at 1990, so index 37 is 2027, and month index 2 is March because
		// the month wheel counts from zero.
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(2027 - 1990);
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(2);
		click(d.findViewById(R.id.sure));
		// Only the March 2027 tournament survives the filter.
		assertEquals(1, rows(lv));
		assertEquals("我要跑·春季百公里跑量赛", rowText(lv, first, R.id.title));
	}

	/** Places count as the categories do (teams by team, a refused entry holds none); full only when all are taken. */
	@Test
	public void placesCountAsTheCategoriesDo() {
		synchronized (s.store) {
			// Gives every category of m103 a capacity of 2, so the total across its two categories
			// is 4.
			for (JsonElement c : s.store.seedItem("tournaments", "matchinfoid", "m103").getAsJsonArray("charges")) {
				c.getAsJsonObject().addProperty("matchnumber", 2);
			}
		}
		// Traced count: u1 counts 1, refused u2 counts 0, and u3 and u4 in team t1 count as one
		// place, giving 2/4.
		entry(s, "u1", "m103", "mc301", "", 0);
		entry(s, "u2", "m103", "mc301", "", 0).addProperty("state", "refused");
		team("t1", "飞毛腿");
		entry(s, "u3", "m103", "mc302", "t1", 1);
		entry(s, "u4", "m103", "mc302", "t1", 3);
		ListView lv = (ListView) open(TournamentListActivity.class, null).findViewById(R.id.listview);
		// m103 is the second row after the headers.
		int row = lv.getHeaderViewsCount() + 1;
		assertEquals("我要跑·春季百公里跑量赛", rowText(lv, row, R.id.title));
		assertEquals("2/4", rowText(lv, row, R.id.numtv));
		assertEquals("立即报名", rowText(lv, row, R.id.joinbtn));
		Intent d = intent(TournamentInfoActivity.class, "modeid", "m103");
		assertEquals("立即报名", text(open(TournamentInfoActivity.class, d), R.id.buttombtn));
		// u5 takes the second individual place and t2 is a second team, so each category is at 2
		// of 2.
		entry(s, "u5", "m103", "mc301", "", 0);
		team("t2", "慢跑团");
		// The detail is reopened so it reloads the counts from the server.
		assertEquals("报名已满", text(open(TournamentInfoActivity.class, d), R.id.buttombtn));
	}

	@Test
	public void searchMatchesNameAndShowsCapacity() {
		SearchTourListActivity a = open(SearchTourListActivity.class, null);
		((EditText) a.findViewById(R.id.query)).setText("越野");
		click(a, R.id.searchbtn);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		int first = lv.getHeaderViewsCount();
		assertEquals(1, rows(lv));
		// No entries yet, against a capacity of 800.
		assertEquals("0/800", rowText(lv, first, R.id.numtv));
	}

	@Test
	public void detailOpensCategoriesAndIndividualGoesToForm() {
		TestServer.login(s, "13900000002", "小红");
		TournamentInfoActivity a = open(TournamentInfoActivity.class, intent(TournamentInfoActivity.class, "modeid", "m101"));
		TextView btn = (TextView) a.findViewById(R.id.buttombtn);
		assertEquals("立即报名", btn.getText().toString());
		btn.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The entry button leads to the category chooser, not straight to a form.
		assertEquals(ChooseTourTypeActivity.class.getName(), i.getComponent().getClassName());
		ChooseTourTypeActivity c = open(ChooseTourTypeActivity.class, i);
		ListView lv = (ListView) c.findViewById(R.id.listview);
		// Row 0 is the individual category mc101, which opens the sign-up form.
		lv.performItemClick(lv, 0, 0);
		Intent f = shadowOf(c).getNextStartedActivity();
		assertEquals(TourSignUpActivity.class.getName(), f.getComponent().getClassName());
		assertEquals("mc101", f.getStringExtra("matchchargeid"));
		// 团队组 → 选择团队
		lv.performItemClick(lv, 2, 2);
		Intent t = shadowOf(c).getNextStartedActivity();
		assertEquals(ChooseTourTeamActivity.class.getName(), t.getComponent().getClassName());
		assertEquals("mc103", t.getStringExtra("matchchargeid"));
		assertEquals(200, t.getIntExtra("tramnum", 0));
	}

	@Test
	public void detailSharesToQQ() {
		// Clears the shares recorded by earlier tests so index 0 below is this test's share.
		TestQQ.reset();
		TournamentInfoActivity a = open(TournamentInfoActivity.class, intent(TournamentInfoActivity.class, "modeid", "m101"));
		a.findViewById(R.id.titlebar_btn_right2).performClick();
		GridView g = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// The share dialog offers four targets, and position 3 is QQ.
		assertEquals(4, g.getAdapter().getCount());
		// The fake QQ account is signed in before the target is picked, so the share can go
		// through.
		TestQQ.signIn("qq1", "tok", "Q", "", "男");
		g.performItemClick(null, 3, 3);
		TestServer.settle();
		// The shared link is the server base plus the match page for m101.
		assertEquals(s.base() + "/page/match?matchinfoid=m101", TestQQ.shared.get(0).getString("targetUrl"));
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followAnsweredAfterLeavingTheDetail() {
		TestServer.login(s, "13900000003", "小跑");
		// Built through a controller instead of open so the test can drive the lifecycle itself.
		ActivityController<TournamentInfoActivity> c = Robolectric.buildActivity(TournamentInfoActivity.class,
				intent(TournamentInfoActivity.class, "modeid", "m101")).setup();
		TestServer.settle();
		c.get().findViewById(R.id.guanzhuimg).performClick();
		c.pause().stop().destroy(); // 应答之前离开
		// The follow still being stored shows the request is not dropped when its activity goes
		// away.
		TestServer.settle();
		assertEquals("m101", s.store.table("follows").get(0).get("modeid").getAsString());
	}

	@Test
	public void detailOfClosedTournamentCannotBeEntered() {
		// m104's entry period is over.
		TournamentInfoActivity a = open(TournamentInfoActivity.class, intent(TournamentInfoActivity.class, "modeid", "m104"));
		assertEquals("报名截至", ((TextView) a.findViewById(R.id.buttombtn)).getText().toString());
	}

	@Test
	public void commentNeedsAnEntryAndAllStarsThenCountsInAverages() {
		JsonObject me = TestServer.login(s, "13900000003", "阿强");
		Intent i = intent(AddTourCommentActivity.class, "modeid", "m104", "title", "越野赛");
		AddTourCommentActivity a = open(AddTourCommentActivity.class, i);
		((EditText) a.findViewById(R.id.mycomment)).setText("赛道很美");
		// One star per group: road 4, organisation 5, supplies 3, service 4.
		for (int id : new int[] { R.id.saidao_4, R.id.tourzuzhi_5, R.id.buji_3, R.id.fuwu_4 }) {
			((CheckBox) a.findViewById(id)).performClick();
		}
		click(a, R.id.titlebar_btn_right);
		assertEquals("报名参赛后才能评价", ShadowToast.getTextOfLatestToast());
		// The entry is added while the comment screen stays open, and the same screen submits
		// again.
		entry(s, me.get("uid").getAsString(), "m104", "mc401", "", 0);
		click(a, R.id.titlebar_btn_right);
		assertEquals("评价成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		JsonObject c = s.store.table("comments").get(0);
		// Stars are stored as decimals, so 4 is read back as "4.0".
		assertEquals("4.0", c.get("roadStar").getAsString());
		assertEquals("3.0", c.get("givenStar").getAsString());
		assertEquals(1, c.get("type").getAsInt());
	}

	@Test
	public void expiredLoginOnDetailAsksToLogInAgain() {
		JsonObject me = TestServer.login(s, "13900000004", "老王");
		synchronized (s.store) {
			// Issuing new tokens leaves the app holding expired ones.
			s.store.newTokens(me);
		}
		open(TournamentInfoActivity.class, intent(TournamentInfoActivity.class, "modeid", "m101"));
		assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void teamRankingRowOpensThatTeamsMembers() {
		JsonObject me = TestServer.login(s, "13900000005", "小队长");
		String uid = me.get("uid").getAsString();
		team("t1", "飞毛腿");
		team("t2", "慢跑团");
		// Team t1 has u1 and u2, while my entry in t2 is still awaiting approval.
		entry(s, "u1", "m103", "mc302", "t1", 1);
		entry(s, "u2", "m103", "mc302", "t1", 2);
		JsonObject mine = entry(s, uid, "m103", "mc302", "t2", 1);
		mine.addProperty("state", "submit"); // 尚未通过：没有本队头部
		// Distances total 40 km for t1 against 25 km for t2, so t1 ranks first.
		run(s, "u1", 30, 150);
		run(s, "u2", 10, 60);
		run(s, uid, 25, 140);
		Intent i = intent(ViewTourTeamRunnumActivty.class, "modeid", "m103", "tourtitle", "跑量赛");
		ViewTourTeamRunnumActivty a = open(ViewTourTeamRunnumActivty.class, i);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// A single header means there is no own-team header while my entry is not approved.
		assertEquals(1, lv.getHeaderViewsCount());
		assertEquals("飞毛腿", rowText(lv, 1, R.id.name));
		lv.performItemClick(lv, 1, 1);
		Intent m = shadowOf(a).getNextStartedActivity();
		assertEquals("t1", m.getStringExtra("traminfoid"));
		ViewTeamMemberRuninfoActivity v = open(ViewTeamMemberRuninfoActivity.class, m);
		ListView ml = (ListView) v.findViewById(R.id.listview);
		// The count subtracts the one header and the footers, leaving t1's two members.
		assertEquals(2, ml.getAdapter().getCount() - 1 - ml.getFooterViewsCount());
		assertEquals("跑者u1", rowText(ml, 1, R.id.name));
		// 通过后：本队头部（排名 2/2），点头部进入本队
		mine.addProperty("state", "ok");
		// The activity is reopened so it reloads with my entry now approved.
		a = open(ViewTourTeamRunnumActivty.class, i);
		lv = (ListView) a.findViewById(R.id.listview);
		assertEquals("目前排名:2/2", ((TextView) a.findViewById(R.id.ranktv)).getText().toString());
		// Position 1 is now my team's header, so the click opens t2 rather than the top row.
		lv.performItemClick(lv, 1, 1);
		assertEquals("t2", shadowOf(a).getNextStartedActivity().getStringExtra("traminfoid"));
	}

	@Test
	public void queryScoreOpensFromMoreWithSearchBarAndNoResultsYet() {
		PersonalMoreActivity p = open(PersonalMoreActivity.class, null);
		p.findViewById(R.id.queryscore).performClick();
		QueryScoreActivity q = open(QueryScoreActivity.class, shadowOf(p).getNextStartedActivity());
		assertEquals("成绩查询", ((TextView) q.findViewById(R.id.titlebar_title)).getText().toString());
		ListView lv = (ListView) q.findViewById(R.id.listview);
		// Two header views and no result rows before any search.
		assertEquals(2, lv.getHeaderViewsCount());
		assertEquals(0, lv.getAdapter().getCount() - 2 - lv.getFooterViewsCount());
	}

	private void team(String id, String name) {
		// Team row in the m103 team category mc302, with an empty picture path.
		JsonObject t = new JsonObject();
		t.addProperty("traminfoid", id);
		t.addProperty("modeid", "m103");
		t.addProperty("matchchargeid", "mc302");
		t.addProperty("teamname", name);
		t.addProperty("file_path", "");
		synchronized (s.store) {
			s.store.table("teams").add(t);
		}
	}

	/** 一条跑量（m103，后台状态），用于跑量排名 */
	static void run(WoyaopaoServer s, String uid, double km, double minutes) {
		// One run on m103, with distance in kilometres and runtime in minutes; modetype is fixed
		// at 1.
		JsonObject r = new JsonObject();
		r.addProperty("uid", uid);
		r.addProperty("modetype", 1);
		r.addProperty("modeid", "m103");
		r.addProperty("distance", km);
		r.addProperty("runtime", minutes);
		synchronized (s.store) {
			s.store.table("runs").add(r);
		}
	}
}
