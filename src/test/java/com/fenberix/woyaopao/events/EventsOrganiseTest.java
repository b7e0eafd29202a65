/*
 * Drives the organiser and member sides of an event through the app's screens. Each test has the
 * organiser create an event with EventsTest.createEvent and posts sign-ups straight to the server.
 * It then opens list, detail, audit and ranking screens and checks both what they show and what
 * the server store holds afterwards. Navigation is followed by reading the Intent each screen
 * started and opening the next screen with it, so screens are driven one after another rather than
 * through a back stack. Event dates are rewritten in the stored record to put an event before,
 * during or after its run, and as() switches decide whose view each screen gets.
 */
package com.fenberix.woyaopao.events;

import static com.fenberix.woyaopao.TestServer.as;
import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static com.fenberix.woyaopao.TestServer.rows;
import static com.fenberix.woyaopao.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.ActiveMemberActivity;
import com.fenberix.woyaopao.activity.ActiveRunnumActivty;
import com.fenberix.woyaopao.activity.AddActiveCommentActivity;
import com.fenberix.woyaopao.activity.CreateActiveActivity;
import com.fenberix.woyaopao.activity.LaunchActiveInfoActivity;
import com.fenberix.woyaopao.activity.MainActivity;
import com.fenberix.woyaopao.activity.MyLaunchActiveActivity;
import com.fenberix.woyaopao.activity.MySignUpActiveActivity;
import com.fenberix.woyaopao.activity.ShareToSinaweibo;
import com.fenberix.woyaopao.activity.SignUpActiveInfoActivity;
import com.fenberix.woyaopao.activity.UploadRunTrackActivity;
import com.fenberix.woyaopao.activity.VerifyMemberActivity;
import com.fenberix.woyaopao.activity.WaitToBeginActivelistActivity;
import com.fenberix.woyaopao.activity.WaitToVerifyActiveMemberActivity;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G2-G4 (organiser) and H2-H3 (my sign-ups) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsOrganiseTest {
	private WoyaopaoServer s;
	/**
	 * Organiser's login record, set by organise(). Tests switch back to it with as(boss) after
	 * acting as other users, so organise() must run first.
	 */
	private JsonObject boss;

	@Before
	public void setUp() throws Exception {
		// Started before each test and stopped after it, so each test talks to its own server
		// instance.
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** The organiser creates an event in the app; run: a running event where anyone may report runs. */
	private JsonObject organise(boolean audited, boolean run) throws Exception {
		// Logging in here makes the organiser the current user, so the created event belongs to
		// this uid, as EventsTest checks for its own create.
		boss = TestServer.login(s, "13900000001", "阿跑");
		CreateActiveActivity c = EventsTest.createEvent("东湖夜跑", audited);
		if (run) {
			// Clicked only for running events. myRankInRunningEventAndShare and the run-reporting
			// test depend on the event being of this kind.
			c.findViewById(R.id.radiobtnrun).performClick();
			c.findViewById(R.id.radiobtnnouploadrun).performClick();
		}
		click(c, R.id.createbtn);
		assertEquals("活动创建成功", ShadowToast.getTextOfLatestToast());
		// Row 0 is taken as the new event. That holds only while the activities table was empty
		// before this call; calling organise() twice in one test would return the first event
		// again.
		return s.store.table("activities").get(0);
	}

	/** u signs up for a through the server (the sign-up screen is H1's test); returns the stored sign-up. */
	private JsonObject signUp(JsonObject u, JsonObject a, String name) {
		// The sign-up id is made here and appended to the URL so the stored row can be looked up
		// by it afterwards.
		String id = CommonUtils.getUUID();
		// The fixed values after the name fill the remaining form fields; the member-list dialog
		// later shows the "1" as the gender row. The body is null, so everything travels in the
		// query string.
		String r = HttpManager.doPost(HttpManager.urladdActivityMembers(a.get("activityinfoid").getAsString(),
				u.get("uid").getAsString(), name, "1", "30", "a@b.cn", u.get("oxhidetkn").getAsString(),
				u.get("accesstoken").getAsString()) + "&activityappyid=" + id, null);
		// Passing r as the message puts the server's whole reply in the failure output when status
		// 1 is absent.
		assertTrue(r, r.contains("\"status\":1"));
		return s.store.find("activity_applies", "activityappyid", id);
	}

	/** Moves the event's dates: days from today of its start and end. */
	private static void dates(JsonObject a, int start, int end) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 86400000L is the number of milliseconds in a day. The long literal keeps the product
		// from overflowing int: 25 days would be 2,160,000,000, past Integer.MAX_VALUE. dates(a,
		// -1, 1) gives yesterday and tomorrow at the current clock time, so the event is in
		// progress now.
		a.addProperty("activitystartdate", f.format(new Date(System.currentTimeMillis() + start * 86400000L)));
		a.addProperty("activityenddate", f.format(new Date(System.currentTimeMillis() + end * 86400000L)));
	}

	private static Intent next(Activity a) {
		// Robolectric hands back and removes the oldest recorded start, so each call sees a launch
		// only once; null means nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Row i (0 = the first after headers) of a list, as its adapter makes it. */
	private static View row(ListView lv, int i) {
		// Positions count header views, so with one header row(lv, 0) asks the adapter for
		// position 1. A fresh view is built on each call, not the one on screen.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static View footer(ListView lv) {
		// The last adapter position, which is the footer when the list has one; the approve,
		// reject and cancel buttons are looked up in this view.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static SignUpActiveInfoActivity detail(JsonObject p) {
		// The detail screen needs both the event id and the member's sign-up id, taken here from
		// the stored sign-up.
		return open(SignUpActiveInfoActivity.class, new Intent().putExtra("modeid", p.get("modeid").getAsString())
				.putExtra("activityappyid", p.get("activityappyid").getAsString()));
	}

	@Test
	public void organiserApprovesApplicantAndSeesMembersForms() throws Exception {
		// Audited event, so a fresh sign-up is stored with operation 0 until the organiser
		// decides. This test expects 1 after approval, and the next test expects 2 after
		// rejection.
		JsonObject a = organise(true, false);
		JsonObject member = TestServer.login(s, "13900000002", "小李");
		JsonObject p = signUp(member, a, "李明");
		assertEquals(0, p.get("operation").getAsInt());
		// Switch the app back to the organiser before opening the organiser's own list.
		as(boss);

		MyLaunchActiveActivity mine = open(MyLaunchActiveActivity.class, new Intent());
		((ListView) mine.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// Position 1, the first row after the list's header, is the event just created, and its id
		// must travel on as modeid.
		Intent i = next(mine);
		assertEquals(a.get("activityinfoid").getAsString(), i.getStringExtra("modeid"));
		LaunchActiveInfoActivity launch = open(LaunchActiveInfoActivity.class, i);
		assertEquals("东湖夜跑", text(launch, R.id.title));
		assertEquals("未开始", text(launch, R.id.btn_state));

		click(launch, R.id.waittoverify);
		// Built with a controller rather than open() so the same screen can be paused and resumed
		// later to load its waiting list again.
		ActivityController<WaitToVerifyActiveMemberActivity> wc = Robolectric
				.buildActivity(WaitToVerifyActiveMemberActivity.class, next(launch)).setup();
		TestServer.settle();
		WaitToVerifyActiveMemberActivity wait = wc.get();
		ListView lv = (ListView) wait.findViewById(R.id.listview);
		View r = row(lv, 0);
		assertEquals("李明", text(r, R.id.member_name));
		// right_btn on a waiting row opens the audit screen, passing the sign-up id and the
		// applicant's uid.
		r.findViewById(R.id.right_btn).performClick();
		i = next(wait);
		assertEquals(p.get("activityappyid").getAsString(), i.getStringExtra("activityappyid"));
		assertEquals(member.get("uid").getAsString(), i.getStringExtra("memberid"));
		VerifyMemberActivity verify = open(VerifyMemberActivity.class, i);
		ListView form = (ListView) verify.findViewById(R.id.listview);
		// The audit form lists the applicant's entries in order: the name in row 0, and in row 1
		// the phone number from the member's login record.
		assertEquals("李明", text(row(form, 0), R.id.content));
		assertEquals(member.get("tel").getAsString(), text(row(form, 1), R.id.content));
		// Approve button in the form footer. The screen finishes and the stored sign-up moves from
		// 0 to 1.
		click(footer(form).findViewById(R.id.verify_tg_btn));
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(verify.isFinishing());
		assertEquals(1, p.get("operation").getAsInt());
		// Approval also writes a message to the applicant, unread, of mode type 2 and naming the
		// event.
		JsonObject msg = s.store.find("messages", "uid", member.get("uid").getAsString());
		assertEquals(2, msg.get("modetype").getAsInt());
		assertEquals(0, msg.get("isread").getAsInt());
		assertTrue(msg.get("context").getAsString().contains("东湖夜跑"));

		// the waiting list is empty on return; the member list shows the member and the form
		wc.pause().resume();
		// settle comes after the resume so the waiting list's reload has answered before its rows
		// are counted.
		TestServer.settle();
		assertEquals(0, rows(lv));
		click(launch, R.id.allmember);
		ActiveMemberActivity members = open(ActiveMemberActivity.class, next(launch));
		ListView ml = (ListView) members.findViewById(R.id.listview);
		// Tapping the member opens a dialog with that member's filled form in its own listview:
		// the name, then the gender.
		ml.performItemClick(null, 1, 0);
		TestServer.settle();
		ListView dl = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals("李明", text(row(dl, 0), R.id.content));
		assertEquals("男", text(row(dl, 1), R.id.content));
	}

	@Test
	public void onlyTheOrganiserMayAuditAndRejectedMemberSeesIt() throws Exception {
		JsonObject a = organise(true, false);
		JsonObject member = TestServer.login(s, "13900000002", "小李");
		JsonObject p = signUp(member, a, "李明");
		// The intent the waiting list would build, assembled by hand so that a user other than the
		// organiser can open the audit screen directly.
		Intent i = new Intent().putExtra("activityappyid", p.get("activityappyid").getAsString())
				.putExtra("modeid", a.get("activityinfoid").getAsString())
				.putExtra("memberid", member.get("uid").getAsString());
		// Logging in a third user makes them the current user. The audit screen must refuse them
		// both when it opens and on the approve click, leaving operation at 0.
		TestServer.login(s, "13900000003", "路人");
		VerifyMemberActivity v = open(VerifyMemberActivity.class, i);
		assertEquals("只有活动发起人可以审核报名", ShadowToast.getTextOfLatestToast());
		ListView form = (ListView) v.findViewById(R.id.listview);
		click(footer(form).findViewById(R.id.verify_tg_btn));
		assertEquals("只有活动发起人可以审核报名", ShadowToast.getTextOfLatestToast());
		assertEquals(0, p.get("operation").getAsInt());

		as(boss);
		v = open(VerifyMemberActivity.class, i);
		// Reject button. The sign-up goes to 2 and the applicant gets a message carrying the
		// rejection title.
		click(footer((ListView) v.findViewById(R.id.listview)).findViewById(R.id.verify_notg_btn));
		assertEquals(2, p.get("operation").getAsInt());
		assertEquals("报名审核未通过", s.store.find("messages", "uid", member.get("uid").getAsString()).get("title").getAsString());
		// Back as the member, the sign-up detail must show the rejected state.
		as(member);
		assertEquals("审核未通过", text(detail(p), R.id.isapplyauditedtv));

		// an expired login on the organiser's list
		as(boss);
		// After newTokens replaces the organiser's tokens in the store, the organiser's list must
		// answer with the expired-login alert instead of loading.
		s.store.newTokens(boss);
		open(MyLaunchActiveActivity.class, new Intent());
		assertEquals("登录已过期，请重新登录",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void myRankInRunningEventAndShare() throws Exception {
		// Running event without audit. b and c sign up, then dates() puts the event in progress so
		// their runs count.
		JsonObject a = organise(false, true);
		JsonObject b = TestServer.login(s, "13900000002", "小李");
		JsonObject c = TestServer.login(s, "13900000003", "老王");
		JsonObject pb = signUp(b, a, "李明");
		signUp(c, a, "王刚");
		dates(a, -1, 1);
		// b runs 5 km in 30 minutes. c runs 3 km and 4 km, 7 km in 45 minutes in all, so c leads
		// and b is 2nd. That matches the rank text, b's 30-minute total and c's name in row 0.
		run(b, a, 5, 30);
		run(c, a, 3, 20);
		run(c, a, 4, 25);
		as(b);
		SignUpActiveInfoActivity info = detail(pb);
		assertEquals("进行中", text(info, R.id.btn_state));
		// The run-count view opens the ranking screen, passing the event title along.
		click(info, R.id.runnumview);
		Intent i = next(info);
		assertEquals("东湖夜跑", i.getStringExtra("activitytitle"));
		ActiveRunnumActivty rank = open(ActiveRunnumActivty.class, i);
		assertEquals("目前排名:2/30", text(rank, R.id.ranktv)); // of the event's 30 places
		assertTrue(text(rank, R.id.runinfo).contains("总用时:30 分钟"));
		ListView lv = (ListView) rank.findViewById(R.id.listview);
		assertEquals("王刚", text(row(lv, 0), R.id.name));

		// The right title-bar button opens a share dialog. Grid item 2 starts the ShareToSinaweibo
		// screen with the event's page URL and a title naming rank 2.
		click(rank, R.id.titlebar_btn_right2);
		Dialog d = ShadowDialog.getLatestDialog();
		GridView g = (GridView) d.findViewById(R.id.gridview);
		g.performItemClick(null, 2, 0);
		i = next(rank);
		assertEquals(ShareToSinaweibo.class.getName(), i.getComponent().getClassName());
		assertEquals(s.base() + "/page/activity?modeid=" + a.get("activityinfoid").getAsString(), i.getStringExtra("shareurl"));
		assertEquals("我在\"东湖夜跑\"活动中跑量排名第2位!", i.getStringExtra("title"));
	}

	/** A run reported to the event, as RunHistoryArea stores it (km, minutes). */
	private void run(JsonObject u, JsonObject a, double km, int minutes) {
		// Written straight into the runs table, where modetype 2 with modeid ties the run to the
		// event. The ranking test only passes if runs are summed per uid, since neither of c's
		// runs alone beats b's 5 km.
		JsonObject r = new JsonObject();
		r.add("uid", u.get("uid"));
		r.addProperty("modetype", 2);
		r.add("modeid", a.get("activityinfoid"));
		r.addProperty("distance", km);
		r.addProperty("runtime", minutes);
		s.store.table("runs").add(r);
	}

	@Test
	public void mySignUpsDetailAndCancel() throws Exception {
		// Audited event, so the sign-up stays pending and is listed among the member's
		// not-yet-started sign-ups.
		JsonObject a = organise(true, false);
		JsonObject member = TestServer.login(s, "13900000002", "小李");
		JsonObject p = signUp(member, a, "李明");
		// The first item after the waiting list's header must carry the sign-up id onward.
		WaitToBeginActivelistActivity wait = open(WaitToBeginActivelistActivity.class, new Intent());
		((ListView) wait.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		assertEquals(p.get("activityappyid").getAsString(), next(wait).getStringExtra("activityappyid"));

		// Controller kept so the list can be resumed after the cancel and load again.
		ActivityController<MySignUpActiveActivity> list = Robolectric.buildActivity(MySignUpActiveActivity.class).setup();
		TestServer.settle();
		ListView lv = (ListView) list.get().findViewById(R.id.listview);
		lv.performItemClick(null, 1, 0);
		Intent i = next(list.get());
		assertEquals(a.get("activityinfoid").getAsString(), i.getStringExtra("modeid"));
		SignUpActiveInfoActivity info = open(SignUpActiveInfoActivity.class, i);
		assertEquals("未开始", text(info, R.id.btn_state));
		assertEquals("待审核", text(info, R.id.isapplyauditedtv));
		ListView form = (ListView) info.findViewById(R.id.listview);
		assertEquals("李明", text(row(form, 0), R.id.content));

		// Cancel sits in the form footer and asks for confirmation. Confirming removes the sign-up
		// from the store and finishes the detail screen.
		footer(form).findViewById(R.id.btn_cancel).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		assertTrue(s.store.table("activity_applies").isEmpty());
		// After resuming, the member's sign-up list must have no rows either.
		list.pause().resume();
		TestServer.settle();
		assertEquals(0, rows(lv));
	}

	@Test
	public void runningEventStartsRunReportsRunRefusesCancelAndEndedOneIsReviewed() throws Exception {
		// Running event without audit; dates() then puts it between yesterday and tomorrow.
		JsonObject a = organise(false, true);
		JsonObject member = TestServer.login(s, "13900000002", "小李");
		JsonObject p = signUp(member, a, "李明");
		dates(a, -1, 1);
		// MainActivity is created first so that, once the detail screen finishes on Begin run,
		// resuming it shows which tab was chosen.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SignUpActiveInfoActivity info = detail(p);
		// The two run buttons only show while the event is in progress.
		assertEquals(View.VISIBLE, info.findViewById(R.id.runview_twobtn).getVisibility());
		ListView form = (ListView) info.findViewById(R.id.listview);
		// Cancelling during the event is refused, and the sign-up stays in the store.
		footer(form).findViewById(R.id.btn_cancel).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
		assertEquals("活动已开始，不能取消报名", ShadowToast.getTextOfLatestToast());
		assertFalse(s.store.table("activity_applies").isEmpty());

		// Upload-run passes the event id, runstype 0 and the start and end times exactly as
		// dates() wrote them into the record.
		click(info, R.id.uploadrunnum);
		Intent i = next(info);
		assertEquals(UploadRunTrackActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(a.get("activityinfoid").getAsString(), i.getStringExtra("modeid"));
		assertEquals(0, i.getIntExtra("runstype", -1));
		assertEquals(a.get("activitystartdate").getAsString(), i.getStringExtra("starttime"));
		assertEquals(a.get("activityenddate").getAsString(), i.getStringExtra("endtime"));

		// Begin run finishes the detail screen. On resume the main screen has the run tab
		// selected, while the static isRun flag is still false.
		click(info, R.id.beginrun);
		assertTrue(info.isFinishing());
		main.pause().resume();
		TestServer.settle();
		assertTrue(main.get().findViewById(R.id.btn_tab_run).isSelected());
		assertFalse(MainActivity.isRun);

		// Dates from three days ago to yesterday make the event ended. That shows the comment
		// button, which opens the comment screen with type 2 and the event title.
		dates(a, -3, -1);
		info = detail(p);
		assertEquals("已结束", text(info, R.id.btn_state));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_comment).getVisibility());
		click(info, R.id.btn_comment);
		i = next(info);
		assertEquals(AddActiveCommentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("type", 0));
		assertEquals("东湖夜跑", i.getStringExtra("title"));
	}
}
