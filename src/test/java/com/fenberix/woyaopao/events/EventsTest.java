/*
 * Tests creating an event through the two-step create screen and signing up to one, and holds the
 * static helpers that EventsOrganiseTest reuses to build its events. Dialogs are answered through
 * Robolectric's latest-dialog shadows: pickItem for list dialogs, and pickDate for a date dialog
 * and an optional time dialog after it. The sign-up tests fill the form row by row through its
 * adapter, then check the stored apply record, the success screen and the event detail's button.
 */
package com.fenberix.woyaopao.events;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.ActiveInfoActivity;
import com.fenberix.woyaopao.activity.ActiveListActivity;
import com.fenberix.woyaopao.activity.ActiveSignUpActivity;
import com.fenberix.woyaopao.activity.ActiveSignupSuccessADActivity;
import com.fenberix.woyaopao.activity.CreateActiveActivity;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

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

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	private WoyaopaoServer s;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * Clicks item which (0-based) in the most recent alert dialog, so it must come right after the
	 * click that opened that dialog.
	 */
	static void pickItem(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
		TestServer.settle();
	}

	/** Picks a date (days from today) in the latest date dialog, then the time if a time dialog follows. */
	static void pickDate(int days, int hour) {
		// Calendar.add carries over month and year ends: 10 days from the 25th of a 31-day month
		// lands on the 4th of the next.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is 0-based, which is also what DatePickerDialog.updateDate takes.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		// A negative hour means the field takes only a date. Otherwise the latest dialog after
		// confirming the date must be a TimePickerDialog, or the cast fails.
		if (hour >= 0) {
			TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
			t.updateTime(hour, 0);
			click(t.getButton(DialogInterface.BUTTON_POSITIVE));
		}
	}

	/** The app's create screen with every step-1 field filled and the cover uploaded; audited: sign-ups need approval. */
	static CreateActiveActivity createEvent(String title, boolean audited) throws Exception {
		CreateActiveActivity c = open(CreateActiveActivity.class, new Intent());
		// A 4x4 PNG in a temp file serves as the clipped cover for the screen to upload.
		File png = File.createTempFile("cover", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// ClipPictureActivity answers the clipped cover
		c.onActivityResult(1007, Activity.RESULT_OK, new Intent().putExtra("clippath", png.getPath()));
		TestServer.settle();
		assertEquals("封面上传成功", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.activityname)).setText(title);
		((EditText) c.findViewById(R.id.eidt_summary)).setText("周末一起跑");
		((EditText) c.findViewById(R.id.activitydescriptiontv)).setText("东湖十公里");
		((EditText) c.findViewById(R.id.teltv)).setText("13900000001");
		// Type item 1 ends up as the event's activitytype, as the create test checks.
		click(c, R.id.activetype);
		pickItem(1);
		// Sign-up opens today and closes in 10 days, date only. The event runs on day 20 from
		// 09:00 to 11:00, so a freshly created event is in its sign-up period.
		click(c, R.id.baomingstartdate);
		pickDate(0, -1);
		click(c, R.id.baomingenddate);
		pickDate(10, -1);
		click(c, R.id.activebtime);
		pickDate(20, 9);
		click(c, R.id.activeetime);
		pickDate(20, 11);
		click(c, R.id.numtv);
		pickItem(0);
		// Only audited events need the organiser's approval; the radio button sets that before
		// moving on.
		if (audited) {
			c.findViewById(R.id.radiobtnapply).performClick();
		}
		// Step 1 ends here; callers fill in step 2 and press create themselves.
		click(c, R.id.nextbtn);
		return c;
	}

	@Test
	public void createdEventShowsInPersonalListAndDetail() throws Exception {
		JsonObject u = TestServer.login(s, "13900000001", "阿跑");
		// The list is set up before the event exists, so the later resume shows it loading the new
		// one.
		ActivityController<ActiveListActivity> list = Robolectric.buildActivity(ActiveListActivity.class).setup();
		TestServer.settle();
		ViewPager pager = (ViewPager) list.get().findViewById(R.id.pager);
		// Page 1 is the personal tab. FragmentPagerAdapter tags its fragments
		// "android:switcher:<pager id>:<position>", which is how the page's fragment is found.
		pager.setCurrentItem(1);
		TestServer.settle();
		View personal = list.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		ListView lv = (ListView) personal.findViewById(R.id.listview);

		CreateActiveActivity c = createEvent("东湖夜跑", false);
		// step 2: one own sign-up field
		click(c, R.id.additem);
		// After additem the new field sits at adapter position 1. Its label becomes the event's
		// only own field, stored as fields[0].fieldname.
		ListView fields = (ListView) c.findViewById(R.id.listview);
		View row = fields.getAdapter().getView(1, null, fields);
		((EditText) row.findViewById(R.id.define_label_edit)).setText("所在跑团");
		click(c, R.id.createbtn);
		assertEquals("活动创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		JsonObject a = s.store.table("activities").get(0);
		assertEquals("东湖夜跑", a.get("activitytitle").getAsString());
		assertEquals("夜跑", a.get("activitytype").getAsString());
		assertEquals(u.get("uid").getAsString(), a.get("uid").getAsString());
		assertEquals("所在跑团", a.getAsJsonArray("fields").get(0).getAsJsonObject().get("fieldname").getAsString());
		// The cover uploaded in step 1 must exist in the server's file store under the event's
		// file_path.
		assertNotNull(s.store.file(a.get("file_path").getAsString()));

		// back on the list: the new event is the hot event of the personal tab
		list.pause().resume();
		TestServer.settle();
		assertEquals("东湖夜跑", ((TextView) personal.findViewById(R.id.titletv)).getText().toString());
		// Position 1 is the first event after the tab's header, and tapping it opens the detail by
		// modeid.
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(a.get("activityinfoid").getAsString(), next.getStringExtra("modeid"));
		ActiveInfoActivity info = open(ActiveInfoActivity.class, next);
		assertEquals("东湖夜跑", ((TextView) info.findViewById(R.id.tour_name)).getText().toString());
		assertEquals("报名中", ((TextView) info.findViewById(R.id.activestatus)).getText().toString());
		assertEquals("立即报名", ((TextView) info.findViewById(R.id.buttombtn)).getText().toString());
	}

	/** Fills row i of the sign-up form (the adapter's row writes into the form entity). */
	static View row(ListView lv, int i) {
		// Builds a fresh view for position i with no header offset, unlike EventsOrganiseTest's
		// row; the sign-up form's name is at position 0.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void signUpToCompanyEventWithItsOwnField() throws Exception {
		// Event e101 is not created here; it is read from the server's existing data, opened with
		// isapplyaudited 0.
		JsonObject u = TestServer.login(s, "13900000002", "小李");
		Intent i = new Intent().putExtra("title", "企业跑团东钱湖十公里挑战").putExtra("modeid", "e101")
				.putExtra("isapplyaudited", 0);
		ActiveSignUpActivity a = open(ActiveSignUpActivity.class, i);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		((EditText) row(lv, 0).findViewById(R.id.edit_tv)).setText("李明");
		// Row 1 is a single choice: its click opens a list dialog, and item 0 is stored as gender
		// 1.
		row(lv, 1).findViewById(R.id.single_tv).performClick();
		pickItem(0);
		((EditText) row(lv, 2).findViewById(R.id.edit_tv)).setText("30");
		((EditText) row(lv, 3).findViewById(R.id.edit_tv)).setText("li@example.com");
		// the event's own required field is still empty
		click(a, R.id.signupbtn);
		// Row 4 is the event's own required field. Leaving it empty must stop the sign-up before
		// anything reaches the store.
		assertEquals("所在企业为必填项!", ShadowToast.getTextOfLatestToast());
		assertTrue(s.store.table("activity_applies").isEmpty());
		((EditText) row(lv, 4).findViewById(R.id.edit_tv)).setText("甬江跑团");
		click(a, R.id.signupbtn);
		// With every required row filled, the app moves to the success ad screen and passes the
		// new sign-up id.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActiveSignupSuccessADActivity.class.getName(), next.getComponent().getClassName());
		JsonObject p = s.store.table("activity_applies").get(0);
		assertEquals(next.getStringExtra("activityappyid"), p.get("activityappyid").getAsString());
		assertEquals(u.get("uid").getAsString(), p.get("uid").getAsString());
		assertEquals(1, p.get("gender").getAsInt());
		// Operation is 1 at once because the screen was opened with isapplyaudited 0; the audited
		// event in EventsOrganiseTest stores 0 instead.
		assertEquals(1, p.get("operation").getAsInt());
		// The event's own field is stored in the dtbd array rather than among the fixed columns.
		assertEquals("甬江跑团", p.getAsJsonArray("dtbd").get(0).getAsJsonObject().get("field_value").getAsString());
		assertTrue(next.getStringExtra("ADUrl").startsWith(s.base()));
		// Reopening the event detail as the same user must show the signed-up state with the
		// button no longer clickable.
		View btn = open(ActiveInfoActivity.class, new Intent().putExtra("modeid", "e101")).findViewById(R.id.buttombtn);
		assertEquals("已报名", ((TextView) btn).getText().toString());
		assertFalse(btn.isClickable()); // no second sign-up
	}

	@Test
	public void signUpWithoutTheOptionalEmail() throws Exception {
		// Rows 0, 1, 2 and 4 are filled and row 3, the email, is skipped. The sign-up still goes
		// through and stores an empty email.
		TestServer.login(s, "13900000003", "小王");
		ActiveSignUpActivity a = open(ActiveSignUpActivity.class, new Intent().putExtra("title", "企业跑团东钱湖十公里挑战")
				.putExtra("modeid", "e101").putExtra("isapplyaudited", 0));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		((EditText) row(lv, 0).findViewById(R.id.edit_tv)).setText("王明");
		row(lv, 1).findViewById(R.id.single_tv).performClick();
		pickItem(0);
		((EditText) row(lv, 2).findViewById(R.id.edit_tv)).setText("28");
		((EditText) row(lv, 4).findViewById(R.id.edit_tv)).setText("甬江跑团");
		click(a, R.id.signupbtn);
		assertEquals("", s.store.table("activity_applies").get(0).get("email").getAsString());
	}
}
