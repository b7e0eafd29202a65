/*
 * Robolectric tests that drive the tournament entry screens end to end against a test server
 * started fresh for each test and stopped after it. Each test seeds rows straight into the
 * server's store (teams, entries, runs), logs a user in, and opens activities with Intents. It
 * then clicks views and follows the next started activity or forwarded result. Finally it asserts
 * on on-screen text, toasts, dialogs and the rows the server wrote. Stored rows are changed in
 * place between screen openings to stand in for back-office steps such as a draw, payment or
 * return, so reopening a screen shows the new state. The intent, entry, rowText and run helpers
 * come from ToursTest.
 */
package com.fenberix.woyaopao.tours;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static com.fenberix.woyaopao.TestServer.rows;
import static com.fenberix.woyaopao.tours.ToursTest.entry;
import static com.fenberix.woyaopao.tours.ToursTest.intent;
import static com.fenberix.woyaopao.tours.ToursTest.rowText;
import static com.fenberix.woyaopao.tours.ToursTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.ADActivity;
import com.fenberix.woyaopao.activity.ChooseTourTeamActivity;
import com.fenberix.woyaopao.activity.ChooseTourTypeActivity;
import com.fenberix.woyaopao.activity.ClipPictureActivity;
import com.fenberix.woyaopao.activity.CreateTeamActivity;
import com.fenberix.woyaopao.activity.MySignUpTourActivity;
import com.fenberix.woyaopao.activity.ReSignUpTourActivity;
import com.fenberix.woyaopao.activity.RefuseMemberActivity;
import com.fenberix.woyaopao.activity.SignUpTourInfoActivity;
import com.fenberix.woyaopao.activity.TourMemberActivity;
import com.fenberix.woyaopao.activity.TourTeamInfoActivity;
import com.fenberix.woyaopao.activity.TournamentInfoActivity;
import com.fenberix.woyaopao.activity.WaitToStartTourActivity;
import com.fenberix.woyaopao.activity.WaitToVerifyTourMemberActivity;
import com.fenberix.woyaopao.activity.TourSignUpActivity;
import com.fenberix.woyaopao.activity.TourSignupSuccessADActivity;
import com.fenberix.woyaopao.activity.VerifyTourMemberActivity;
import com.fenberix.woyaopao.activity.ViewScoreActivity;
import com.fenberix.woyaopao.activity.ViewTourRunnumActivty;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TourEntryTest {
	/**
	 * Server for the current test; its store holds the tables the app reads and writes, and test
	 * code takes the store's lock before inserting into it.
	 */
	private WoyaopaoServer s;

	@Before
	public void setUp() throws Exception {
		// A new server per test means match_applies holds only this test's rows, which the index
		// lookups such as table("match_applies").get(0) depend on.
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * Logs the user in on the server and saves a full profile in SP. The sign-up forms take their
	 * defaults from that profile, which is how the idcard and the 浙江省宁波市海曙区 address end up in
	 * saved entries. Returns the server's user object, whose uid tests use to own seeded rows.
	 */
	private JsonObject login(String tel, String name) {
		JsonObject u = TestServer.login(s, tel, name);
		new SP(App.app).saveInfoMessage(name, "330201199001011234", "男", "", "1990-01-01", tel, "", "中山路1号", "浙江省",
				"宁波市", "海曙区", name, "", "中国", "O型", "", "", "a@b.cn", "315000", "家人", "13900009999", "", "", "");
		return u;
	}

	@Test
	public void individualEntryGoesToSuccessThenHubAsksToPayAndPaidIsSuccess() {
		login("13800000001", "张三");
		// Individual entry into m102's mc201 category; with no traminfoid or toursignuptype extra
		// the form is not tied to a team.
		Intent i = intent(TourSignUpActivity.class, "modeid", "m102", "matchchargeid", "mc201", "title", "东钱湖", "projecttype", "半程");
		// Makes m102's first form field optional so the form can be submitted with nothing typed
		// into it; the seed is edited under the store lock.
		synchronized (s.store) {
			s.store.seedItem("tournaments", "matchinfoid", "m102").getAsJsonArray("fields").get(0).getAsJsonObject()
					.addProperty("isrequired", 0);
		}
		TourSignUpActivity a = open(TourSignUpActivity.class, i);
		click(a, R.id.signupbtn);
		// Submitting starts the success/advert page rather than returning, and that started intent
		// is reused below to open the page twice.
		Intent ok = shadowOf(a).getNextStartedActivity();
		assertEquals(TourSignupSuccessADActivity.class.getName(), ok.getComponent().getClassName());
		// A detail screen is opened first so that the success page's back action has one to close.
		TournamentInfoActivity d = open(TournamentInfoActivity.class, intent(TournamentInfoActivity.class, "modeid", "m102"));
		open(TourSignupSuccessADActivity.class, ok).onBackPressed(); // 返回键同“返回列表”：关闭赛事详情
		assertTrue(d.isFinishing());
		// A fresh success page instance, since the previous one has already handled back.
		TourSignupSuccessADActivity ad = open(TourSignupSuccessADActivity.class, ok);
		ad.findViewById(R.id.adimg).performClick();
		// Tapping the advert image opens ADActivity with the page address in the adurl extra;
		// fetching that address from the test server checks it serves the expected page text.
		Intent page = shadowOf(ad).getNextStartedActivity();
		assertEquals(ADActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(HttpManager.doGet(page.getStringExtra("adurl"), null).contains("赛事报名成功，赛前训练营免费体验"));
		// The test expects the stored row to be the live object, so the addProperty calls below
		// change what the server reports to the next screen.
		JsonObject row = s.store.table("match_applies").get(0);
		// The idcard comes from the profile saved by login, not from anything typed on the form.
		assertEquals("330201199001011234", row.get("idcard").getAsString());
		// 需抽签的赛事：待抽签；后台抽中后待支付；支付区置 paystatus=1 后报名成功
		Intent hub = intent(SignUpTourInfoActivity.class, "modeid", "m102", "matchapplyid", row.get("matchapplyid").getAsString());
		assertEquals("待抽签", ((TextView) open(SignUpTourInfoActivity.class, hub).findViewById(R.id.signupstatetv)).getText().toString());
		// draw=1 stands in for the back office drawing this entry, which moves the label from 待抽签
		// to 立即支付.
		row.addProperty("draw", 1);
		assertEquals("立即支付", ((TextView) open(SignUpTourInfoActivity.class, hub).findViewById(R.id.signupstatetv)).getText().toString());
		row.addProperty("paystatus", 1);
		SignUpTourInfoActivity h = open(SignUpTourInfoActivity.class, hub);
		assertEquals("报名成功", ((TextView) h.findViewById(R.id.signupstatetv)).getText().toString());
		// 0 is View.VISIBLE: once paid, the title bar's right button (the entry letter download in
		// another test) is shown.
		assertEquals(0, h.findViewById(R.id.titlebar_btn_right).getVisibility());
	}

	@Test
	public void createTeamWithClippedCoverThenCaptainEnters() throws Exception {
		login("13800000011", "队长");
		// chooseTeam supplies teampersonnum 4 and no existing teams for m103/mc302.
		ChooseTourTeamActivity c = open(ChooseTourTeamActivity.class, chooseTeam());
		c.findViewById(R.id.createteam).performClick();
		CreateTeamActivity t = open(CreateTeamActivity.class, shadowOf(c).getNextStartedActivity());
		t.findViewById(R.id.add_fm).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		// The gallery pick is started for a result; answering it with a file URI of a generated
		// PNG makes the screen start the clip screen for a result next.
		Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
		shadowOf(t).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		Intent toClip = shadowOf(t).getNextStartedActivityForResult().intent;
		// Pressing the clip screen's title bar button sets its result code and intent, which are
		// handed back to CreateTeamActivity by hand to complete the startActivityForResult round
		// trip.
		ClipPictureActivity clip = open(ClipPictureActivity.class, toClip);
		clip.findViewById(R.id.titlebar_btn_right).performClick();
		shadowOf(t).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		// The cover upload toast is only checked after TestServer.settle(), which the upload needs
		// in order to finish.
		TestServer.settle();
		assertEquals("封面上传成功", ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.eidt_teamname)).setText("飞人队");
		((EditText) t.findViewById(R.id.eidt_content)).setText("周末一起跑");
		click(t, R.id.commit_btn);
		// Committing the team opens the entry form with toursignuptype 1 and the new team's
		// traminfoid.
		Intent form = shadowOf(t).getNextStartedActivity();
		assertEquals(1, form.getIntExtra("toursignuptype", 0));
		JsonObject team = s.store.find("teams", "traminfoid", form.getStringExtra("traminfoid"));
		// The saved team's file_path must name a stored, non-empty file, which shows the clipped
		// cover reached the server.
		assertTrue(s.store.file(team.get("file_path").getAsString()).length > 0);
		TourSignUpActivity f = open(TourSignUpActivity.class, form);
		click(f, R.id.signupbtn);
		assertEquals(TourSignupSuccessADActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		JsonObject a = s.store.table("match_applies").get(0);
		// The creator's own entry is stored as teammembertype 1 and is approved at once (state
		// ok), unlike a joining member's entry, which waits as submit.
		assertEquals(1, a.get("teammembertype").getAsInt());
		assertEquals("ok", a.get("state").getAsString());
	}

	@Test
	public void memberFindsTeamBySearchViewsItAndApplies() {
		// Two teams in m103/mc302, each with an approved type-1 entry for its owner, so both
		// appear in the team list.
		team("t1", "u-a", "飞人队");
		entry(s, "u-a", "m103", "mc302", "t1", 1);
		team("t2", "u-b", "闪电队");
		entry(s, "u-b", "m103", "mc302", "t2", 1);
		login("13800000012", "小王");
		ChooseTourTeamActivity c = open(ChooseTourTeamActivity.class, chooseTeam());
		// Position 2 counts the list headers, as rowText does; it is the first team row both
		// before and after the search.
		assertEquals("申请加入", rowText((ListView) c.findViewById(R.id.listview), 2, R.id.right_btn));
		((EditText) c.findViewById(R.id.search_et)).setText("闪电");
		click(c, R.id.search_btn);
		ListView lv = (ListView) c.findViewById(R.id.listview);
		assertEquals("闪电队", rowText(lv, 2, R.id.team_name));
		// Clicking that row (position 2, id 2) opens the info screen of the one team left after
		// searching 闪电.
		lv.performItemClick(null, 2, 2);
		Intent info = shadowOf(c).getNextStartedActivity();
		assertEquals("t2", info.getStringExtra("traminfoid"));
		TourTeamInfoActivity ti = open(TourTeamInfoActivity.class, info);
		// Member rows show the username that entry seeds, 跑者 followed by the uid.
		assertEquals("跑者u-b", rowText((ListView) ti.findViewById(R.id.listview), 2, R.id.membername));
		ti.findViewById(R.id.btn_join).performClick();
		Intent form = shadowOf(ti).getNextStartedActivity();
		// Joining an existing team opens the form with toursignuptype 2, not the 1 used after
		// creating a team.
		assertEquals(2, form.getIntExtra("toursignuptype", 0));
		TourSignUpActivity f = open(TourSignUpActivity.class, form);
		click(f, R.id.signupbtn);
		// Index 2 is the new row after the two owners' entries; a joining member's entry is stored
		// as submit until approved.
		JsonObject a = s.store.table("match_applies").get(2);
		assertEquals("submit", a.get("state").getAsString());
		assertEquals("团队待审核", ((TextView) open(SignUpTourInfoActivity.class, hub(a)).findViewById(R.id.signupstatetv)).getText().toString());
	}

	@Test
	public void myTournamentsListAllEntriesAndWaitingToStartOnlySuccessfulOnes() {
		String uid = login("13800000013", "小李").get("uid").getAsString();
		// Two entries for the logged-in user, one unpaid and awaiting the draw and one paid, plus
		// another user's entry that must not be listed.
		entry(s, uid, "m102", "mc201", "", 0); // 待抽签
		entry(s, uid, "m101", "mc101", "", 0).addProperty("paystatus", 1);
		entry(s, "u-other", "m103", "mc301", "", 0);
		ListView lv = (ListView) open(MySignUpTourActivity.class, null).findViewById(R.id.listview);
		// Both of this user's entries are listed and the other user's is not.
		assertEquals(2, rows(lv));
		assertEquals("2027东钱湖半程马拉松", rowText(lv, 1, R.id.title));
		WaitToStartTourActivity w = open(WaitToStartTourActivity.class, null);
		lv = (ListView) w.findViewById(R.id.listview);
		// The waiting-to-start list keeps only the paid entry, so exactly one row.
		assertEquals(1, rows(lv));
		lv.performItemClick(null, 1, 1);
		Intent hub = shadowOf(w).getNextStartedActivity();
		// Rows from this list open the hub with a type extra of 1.
		assertEquals(1, hub.getIntExtra("type", 0));
		assertEquals("报名成功", ((TextView) open(SignUpTourInfoActivity.class, hub).findViewById(R.id.signupstatetv)).getText().toString());
	}

	@Test
	public void hubDownloadsEntryLetterAndCancelsUnpaidEntryOnly() throws Exception {
		String uid = login("13800000014", "小赵").get("uid").getAsString();
		JsonObject paid = entry(s, uid, "m101", "mc101", "", 0);
		paid.addProperty("paystatus", 1);
		SignUpTourInfoActivity h = open(SignUpTourInfoActivity.class, hub(paid));
		// On a paid entry the right title bar button asks for confirmation; confirming starts a
		// view intent for a downloaded PDF file.
		h.findViewById(R.id.titlebar_btn_right).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
		Intent view = shadowOf(h).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		// The bytes are decoded as ISO-8859-1, which maps each byte to one char, so the %PDF
		// header can be compared as text.
		assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "ISO-8859-1").startsWith("%PDF"));
		// For a paid entry the cancel button only shows a dialog pointing to customer service and
		// changes nothing.
		h.findViewById(R.id.btn_cancel).performClick(); // 已支付：只能联系客服
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("客服"));
		// Resetting paystatus to 0 makes the same row unpaid; a new hub is opened for it with a
		// type extra of 2.
		paid.addProperty("paystatus", 0);
		h = open(SignUpTourInfoActivity.class, hub(paid).putExtra("type", 2));
		h.findViewById(R.id.btn_cancel).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
		// Confirming the cancel changes the stored row's state to cancelled rather than removing
		// it.
		assertEquals("cancelled", paid.get("state").getAsString());
		assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
		// After a successful cancel the hub finishes and sets the static
		// MySignUpTourActivity.refresh flag.
		assertTrue(h.isFinishing() && MySignUpTourActivity.refresh);
	}

	@Test
	public void returnedEntryIsResubmittedFromTheHubWithTheReason() {
		login("13800000015", "小钱");
		TourSignUpActivity f = open(TourSignUpActivity.class, intent(TourSignUpActivity.class, "modeid", "m103", "matchchargeid", "mc301", "title", "跑量赛", "projecttype", "个人"));
		// An individual m103/mc301 entry, later marked as returned by the back office.
		click(f, R.id.signupbtn);
		JsonObject a = s.store.table("match_applies").get(0);
		a.addProperty("state", "returned"); // 后台退回
		a.addProperty("opinion", "姓名与证件不符");
		SignUpTourInfoActivity h = open(SignUpTourInfoActivity.class, hub(a));
		// Tapping the status label of a returned entry opens ReSignUpTourActivity, which shows the
		// stored opinion as the reason.
		h.findViewById(R.id.signupstatetv).performClick();
		ReSignUpTourActivity r = open(ReSignUpTourActivity.class, shadowOf(h).getNextStartedActivity());
		assertEquals("退回修改原因:姓名与证件不符", ((TextView) r.findViewById(R.id.errmsg)).getText().toString());
		((EditText) r.findViewById(R.id.email_tv)).setText("a@b");
		click(r, R.id.signupbtn);
		assertEquals("请输入正确的邮箱!", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.email_tv)).setText("a@b.cn");
		click(r, R.id.signupbtn);
		assertEquals(TourSignupSuccessADActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ok", a.get("state").getAsString());
		// Province, city and area are filled from the saved profile on resubmission.
		assertEquals("浙江省宁波市海曙区", a.get("province").getAsString() + a.get("city").getAsString() + a.get("area").getAsString());
		// Resubmitting updates the existing row instead of adding a second one.
		assertEquals(1, s.store.table("match_applies").size());
	}

	@Test
	public void captainSeesMembersAndReturnsAWaitingMemberWithAReason() {
		String cuid = login("13800000016", "队长").get("uid").getAsString();
		team("t1", cuid, "飞人队");
		JsonObject mine = entry(s, cuid, "m103", "mc302", "t1", 1);
		// A member entry of type 3 in the same team, set to submit so it waits for the captain.
		JsonObject m = entry(s, "u-member", "m103", "mc302", "t1", 3);
		m.addProperty("state", "submit");
		SignUpTourInfoActivity h = open(SignUpTourInfoActivity.class, hub(mine));
		h.findViewById(R.id.allmember).performClick();
		TourMemberActivity tm = open(TourMemberActivity.class, shadowOf(h).getNextStartedActivity());
		// Only the captain's approved entry counts toward 1/4 and toward the member list; the
		// submitted member does not.
		assertEquals("我的团队:飞人队(1/4)", ((TextView) tm.findViewById(R.id.teamname)).getText().toString());
		assertEquals(1, rows((ListView) tm.findViewById(R.id.listview)));
		h.findViewById(R.id.waittoverify).performClick();
		WaitToVerifyTourMemberActivity w = open(WaitToVerifyTourMemberActivity.class, shadowOf(h).getNextStartedActivity());
		ListView lv = (ListView) w.findViewById(R.id.listview);
		// Adapter position 1 is the waiting member's row here; its right button opens the verify
		// screen for that member.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.right_btn).performClick();
		VerifyTourMemberActivity v = open(VerifyTourMemberActivity.class, shadowOf(w).getNextStartedActivity());
		// verify_back_btn leads to RefuseMemberActivity for writing a reason instead of rejecting
		// at once.
		v.findViewById(R.id.verify_back_btn).performClick();
		RefuseMemberActivity r = open(RefuseMemberActivity.class, shadowOf(v).getNextStartedActivity());
		((EditText) r.findViewById(R.id.content)).setText("请上传清晰的体检证明照片");
		click(r, R.id.buttombtn);
		assertEquals("returned", m.get("state").getAsString());
		assertEquals("请上传清晰的体检证明照片", m.get("opinion").getAsString());
		// Returning the entry also stores a message for the member whose context contains the
		// reason.
		assertTrue(s.store.find("messages", "uid", "u-member").get("context").getAsString().contains("体检证明"));
		// Both the reason screen and the verify screen finish after the return is saved.
		assertTrue(r.isFinishing() && v.isFinishing());
	}

	@Test
	public void captainApprovesOrRejectsAMemberOnlyOnce() {
		String cuid = login("13800000002", "队长").get("uid").getAsString();
		team("t1", cuid, "飞人队");
		entry(s, cuid, "m103", "mc302", "t1", 1);
		JsonObject m = entry(s, "u-member", "m103", "mc302", "t1", 3);
		m.addProperty("state", "submit");
		Intent i = intent(VerifyTourMemberActivity.class, "modeid", "m103", "matchapplyid", m.get("matchapplyid").getAsString(), "memberid", "u-member");
		VerifyTourMemberActivity v = open(VerifyTourMemberActivity.class, i);
		// Approval moves the member's entry from submit to ok and shows a success toast.
		click(v, R.id.verify_tg_btn);
		assertEquals("ok", m.get("state").getAsString());
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		click(v, R.id.verify_notg_btn); // 审核过的不能再审
		assertEquals("该队员不在待审核状态", ShadowToast.getTextOfLatestToast());
		JsonObject n = entry(s, "u-n", "m103", "mc302", "t1", 3);
		n.addProperty("state", "submit");
		// The second member's verify screen gets only matchapplyid, which is enough to reject;
		// rejecting sets state refused.
		click(open(VerifyTourMemberActivity.class, intent(VerifyTourMemberActivity.class, "matchapplyid", n.get("matchapplyid").getAsString()))
				.findViewById(R.id.verify_notg_btn));
		assertEquals("refused", n.get("state").getAsString());
	}

	@Test
	public void requiredFieldsAreCheckedAndTheImageFieldIsUploaded() throws Exception {
		login("13800000020", "小孙");
		TournamentInfoActivity d = open(TournamentInfoActivity.class, intent(TournamentInfoActivity.class, "modeid", "m101"));
		// From the detail button through the category list; item 0 picks m101's first category and
		// opens the form.
		d.findViewById(R.id.buttombtn).performClick();
		ChooseTourTypeActivity c = open(ChooseTourTypeActivity.class, shadowOf(d).getNextStartedActivity());
		((ListView) c.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		TourSignUpActivity f = open(TourSignUpActivity.class, shadowOf(c).getNextStartedActivity());
		click(f, R.id.signupbtn);
		// Validation reports the missing shirt size first and the health certificate only once the
		// size is set.
		assertEquals("衣服尺码为必填项!", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) f.findViewById(R.id.listview);
		// Adapter position 1 is the size field; item 1 of its chooser dialog is M.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.single_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // M
		click(f, R.id.signupbtn);
		assertEquals("体检证明为必填项!", ShadowToast.getTextOfLatestToast());
		// Position 3 is the image field; choosing the gallery and returning a PNG uploads it
		// straight away, before the form is submitted.
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.imgview).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		TestServer.settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		click(f, R.id.signupbtn);
		JsonObject row = s.store.table("match_applies").get(0), fields = row.getAsJsonObject("fields");
		// Answers are stored in the fields object under field ids: f101 holds the chosen size and
		// f103 a stored file path.
		assertEquals("M", fields.get("f101").getAsString());
		assertEquals("浙江省宁波市海曙区", row.get("province").getAsString() + row.get("city").getAsString() + row.get("area").getAsString());
		assertTrue(s.store.file(fields.get("f103").getAsString()).length > 0);
	}

	@Test
	public void fullTeamCannotBeJoinedAndCaptainWithMembersCannotCancel() {
		team("t1", "u-a", "飞人队");
		JsonObject cap = entry(s, "u-a", "m103", "mc302", "t1", 1);
		// The type-1 owner plus three type-3 members make four entries in t1.
		for (int k = 0; k < 3; k++) {
			entry(s, "u" + k, "m103", "mc302", "t1", 3);
		}
		login("13800000017", "晚来者");
		Intent i = intent(TourSignUpActivity.class, "modeid", "m103", "matchchargeid", "mc302", "traminfoid", "t1", "title", "跑量赛", "projecttype", "团队");
		TourSignUpActivity f = open(TourSignUpActivity.class, i.putExtra("toursignuptype", 2));
		click(f, R.id.signupbtn);
		// The join is refused with a toast and no fifth entry row is added.
		assertEquals("该团队暂不能加入", ShadowToast.getTextOfLatestToast());
		assertEquals(4, s.store.table("match_applies").size());
		// Giving the owner's row the uid of a newly logged-in user lets that user act as this
		// team's captain.
		cap.addProperty("uid", login("13800000018", "队长").get("uid").getAsString());
		SignUpTourInfoActivity h = open(SignUpTourInfoActivity.class, hub(cap));
		h.findViewById(R.id.btn_cancel).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
		// The cancel is refused because members remain, so the hub stays open.
		assertEquals("团队还有队员，队长不能取消报名", ShadowToast.getTextOfLatestToast());
		assertFalse(h.isFinishing());
	}

	@Test
	public void coverIsNeededNamesAreUniqueAndExpiredLoginAsksToLogInAgain() throws Exception {
		// An existing team named 飞人队 in the same category makes that name a duplicate.
		team("t1", "u-a", "飞人队");
		login("13800000019", "队长");
		CreateTeamActivity t = open(CreateTeamActivity.class, intent(CreateTeamActivity.class, "modeid", "m103", "matchchargeid", "mc302"));
		((EditText) t.findViewById(R.id.eidt_teamname)).setText("飞人队");
		((EditText) t.findViewById(R.id.eidt_content)).setText("周末一起跑");
		t.findViewById(R.id.commit_btn).performClick();
		// Without a cover the commit is rejected before the name is checked.
		assertEquals("请设置封面!", ShadowToast.getTextOfLatestToast());
		// Delivers a clip result directly with request code 1007 and a clippath extra holding a
		// PNG path, in place of the pick-and-clip round trip.
		t.onActivityResult(1007, Activity.RESULT_OK, new Intent().putExtra("clippath", png().getPath()));
		TestServer.settle();
		click(t, R.id.commit_btn);
		// With a cover in place, the duplicate name is the next error reported.
		assertEquals("团队名称已存在", ShadowToast.getTextOfLatestToast());
		synchronized (s.store) {
			s.store.table("users").clear(); // 令牌失效
		}
		// With no users left, the list screen's request fails and the relogin dialog is shown.
		open(MySignUpTourActivity.class, null);
		assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void scoreCardShowsTimeDistanceRankAndShare() {
		JsonObject me = login("13800000003", "李四");
		JsonObject mine = entry(s, me.get("uid").getAsString(), "m104", "mc401", "", 0);
		// Four results in m104/mc401: 02:50:00, 03:10:00 (mine), 04:00:00 and 05:00:00.
		mine.addProperty("runtime", "03:10:00");
		entry(s, "u2", "m104", "mc401", "", 0).addProperty("runtime", "02:50:00");
		entry(s, "u3", "m104", "mc401", "", 0).addProperty("runtime", "04:00:00");
		entry(s, "u4", "m104", "mc401", "", 0).addProperty("runtime", "05:00:00");
		ViewScoreActivity v = open(ViewScoreActivity.class, intent(ViewScoreActivity.class, "matchapplyid", mine.get("matchapplyid").getAsString()));
		assertEquals("03:10:00", ((TextView) v.findViewById(R.id.timetv_value)).getText().toString());
		assertEquals("30", ((TextView) v.findViewById(R.id.distance_value)).getText().toString());
		// Rank 2 because one time is faster; 66% matches two of the three other runners being
		// slower, 2/3 shown as a truncated whole percent.
		assertEquals("2", ((TextView) v.findViewById(R.id.rank_value)).getText().toString());
		assertEquals("66%", ((TextView) v.findViewById(R.id.percenttv)).getText().toString());
	}

	@Test
	public void runVolumeRanksEntrantsByDistance() {
		JsonObject me = login("13800000004", "王五");
		String uid = me.get("uid").getAsString();
		entry(s, uid, "m103", "mc301", "", 0);
		entry(s, "u9", "m103", "mc301", "", 0);
		run(s, uid, 12.5, 70);
		run(s, "u9", 20, 100);
		run(s, "u-stranger", 99, 500); // 未报名的不上榜
		ViewTourRunnumActivty v = open(ViewTourRunnumActivty.class, intent(ViewTourRunnumActivty.class, "modeid", "m103", "tourtitle", "跑量赛"));
		assertEquals("目前排名:2/2", ((TextView) v.findViewById(R.id.ranktv)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.runinfo)).getText().toString().contains("12.5"));
	}

	/**
	 * Intent for choosing a team in m103/mc302 with teampersonnum 4, tramnum 500 and teamnumofnow
	 * 0.
	 */
	private Intent chooseTeam() {
		return intent(ChooseTourTeamActivity.class, "modeid", "m103", "title", "跑量赛", "matchchargeid", "mc302", "projecttype", "团队跑量赛")
				.putExtra("teampersonnum", 4).putExtra("tramnum", 500).putExtra("teamnumofnow", 0);
	}

	/**
	 * Hub intent for an entry row, built from the row's modeid and matchapplyid.
	 */
	private static Intent hub(JsonObject a) {
		return intent(SignUpTourInfoActivity.class, "modeid", a.get("modeid").getAsString(), "matchapplyid", a.get("matchapplyid").getAsString());
	}

	/**
	 * Adds a team owned by uid to m103/mc302 with an empty description and file_path, under the
	 * store lock.
	 */
	private void team(String id, String uid, String name) {
		JsonObject t = new JsonObject();
		t.addProperty("traminfoid", id);
		t.addProperty("uid", uid);
		t.addProperty("modeid", "m103");
		t.addProperty("matchchargeid", "mc302");
		t.addProperty("teamname", name);
		t.addProperty("teamdescription", "");
		t.addProperty("file_path", "");
		synchronized (s.store) {
			s.store.table("teams").add(t);
		}
	}

	/**
	 * Writes a 40x30 PNG to a temp file for use as a gallery pick or clip result;
	 * try-with-resources closes the stream before the path is returned.
	 */
	private static File png() throws Exception {
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
