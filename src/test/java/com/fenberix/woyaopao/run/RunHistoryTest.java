/*
 * Robolectric tests of run history. Local runs are recorded through TrackManager from simulated
 * GPS fixes and uploaded from UploadTrackActivity. MyTrackListActivity lists them with month
 * totals and a calendar, TrackInfoActivity shows a map, submits mileage to an event, shares,
 * switches privacy and deletes, and the tests also cover mileage entered by hand, the statistics
 * page and an expired login. setUp starts a server, logs in a user, clears the static refresh flag
 * and deletes every local track, so list counts start from zero. record, upload, share and count
 * are static helpers used across tests; fixTime is static too, so fix times keep rising across
 * every record call in one run.
 */
package com.fenberix.woyaopao.run;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.ADActivity;
import com.fenberix.woyaopao.activity.MyTrackListActivity;
import com.fenberix.woyaopao.activity.ShareToSinaweibo;
import com.fenberix.woyaopao.activity.TongjiActivity;
import com.fenberix.woyaopao.activity.TrackInfoActivity;
import com.fenberix.woyaopao.activity.UploadRunTrackActivity;
import com.fenberix.woyaopao.activity.UploadTrackActivity;
import com.fenberix.woyaopao.calendar.CalendarCard;
import com.fenberix.woyaopao.adapter.CalendarViewAdapter;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.manager.TrackManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.net.TestWeibo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.TestWeChat;

/** M3-M5: history by month, upload of a local record, detail from the server, mileage, delete, statistics. */
@RunWith(RobolectricTestRunner.class)
public class RunHistoryTest {
	WoyaopaoServer s;
	JsonObject u;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
		u = TestServer.login(s, "13900000001", "跑者");
		TrackInfoActivity.isRefreshTrack = false; // static: left set by an earlier test's upload
		// TrackDb.getInstance() gives a shared database, so every local track is deleted to keep
		// the list counts in each test exact.
		for (Track t : TrackDb.getInstance().queryAllDescByBeginTime()) {
			TrackDb.getInstance().delete(t.getId());
		}
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void history_showsLocalRecord_uploadsIt_thenShowsServerRecordAndMonthTotals() {
		// 21 fixes make 20 gaps of 0.0005° latitude; near latitude 30 a degree is about 110.85 km,
		// so each gap is about 55.4 m and the run is about 1.108 km, the total checked below.
		long id = record(21, -1); // about 1 km
		MyTrackListActivity list = open(MyTrackListActivity.class, null);
		ListView lv = list.findViewById(R.id.tracklist);
		assertEquals(1, count(lv));
		// The list wraps its adapter with header views, so the item view is built from the wrapped
		// adapter to reach its upload button.
		View item = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		item.findViewById(R.id.upload_btn).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(id, next.getLongExtra("trackid", -1));

		UploadTrackActivity up = Robolectric.buildActivity(UploadTrackActivity.class, next).setup().get();
		click(up, R.id.uploadbtn);
		// The toast reports the upload and one point granted for it.
		assertEquals("上传成功,获得官方赠送的1个积分", ShadowToast.getTextOfLatestToast());
		// The upload left one row in the server's tracks table.
		assertEquals(1, s.store.table("tracks").size());

		list = open(MyTrackListActivity.class, null);
		lv = list.findViewById(R.id.tracklist);
		assertEquals(1, count(lv)); // now the server record only
		assertEquals("1.108公里", ((TextView) list.findViewById(R.id.distancetv)).getText().toString());
		// The ViewPager's adapter is cast to the app's calendar adapter to read every month card.
		CalendarCard[] cards = ((CalendarViewAdapter<CalendarCard>) ((android.support.v4.view.ViewPager) list
				.findViewById(R.id.vp_calendar)).getAdapter()).getAllItems();
		// 498 % 3 is 0, so this checks that the first card's first entry is today's date.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), cards[498 % 3].calendars.get(0));
	}

	@Test
	public void detailFromServer_splitsAtPause_submitsMileageOnce() {
		// An event open from 2000 to 2999 with an entry for this user (operation 1), so the run's
		// detail offers it for mileage submission.
		JsonObject act = new JsonObject();
		act.addProperty("activityinfoid", "a1");
		act.addProperty("activitytitle", "周末晨跑");
		act.addProperty("activitystartdate", "2000-01-01 00:00");
		act.addProperty("activityenddate", "2999-01-01 00:00");
		JsonObject apply = new JsonObject();
		apply.addProperty("modeid", "a1");
		apply.addProperty("uid", u.get("uid").getAsString());
		apply.addProperty("operation", 1);
		s.store.table("activities").add(act);
		s.store.table("activity_applies").add(apply);
		// Four fixes with a pause before fix 2 make two segments, fixes 0–1 and 2–3, which shows
		// as two polylines. The distance of 0.11 matches 2 × 55.4 m, so the gap across the pause
		// is not counted.
		String rid = upload(record(4, 2));
		// Local copies are deleted, so the detail has to be loaded from the server by rid.
		for (Track t : TrackDb.getInstance().queryAllDescByBeginTime()) {
			TrackDb.getInstance().delete(t.getId()); // only on the server now
		}

		Intent in = new Intent(App.app, TrackInfoActivity.class).putExtra("rid", rid).putExtra("isfullyup", 0);
		TrackInfoActivity info = open(TrackInfoActivity.class, in);
		assertEquals("0.11", ((TextView) info.findViewById(R.id.distancevalue)).getText().toString());
		AMap map = ((MapView) info.findViewById(R.id.map)).getMap();
		assertEquals(2, map.getPolylines().size()); // split at the pause
		assertTrue(map.getMarkers().size() >= 2);

		Dialog choose = ShadowDialog.getLatestDialog();
		ListView acts = choose.findViewById(R.id.listviewactive);
		assertEquals(1, acts.getAdapter().getCount());
		// Choosing the only event submits the run with modetype 2 and a distance of 0.11, then
		// shows a thank-you dialog with an ad image.
		acts.performItemClick(null, 0, 0);
		TestServer.settle();
		JsonObject run = s.store.find("runs", "rid", rid);
		assertEquals("a1", run.get("modeid").getAsString());
		assertEquals(2, run.get("modetype").getAsInt());
		assertEquals(0.11, run.get("distance").getAsDouble(), 1e-9);
		assertEquals("感谢参加 周末晨跑", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.proname)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.adimg).performClick();
		Intent ad = shadowOf(info).getNextStartedActivity();
		assertEquals(ADActivity.class.getName(), ad.getComponent().getClassName());
		// The ad URL is fetched through HttpManager, and the page must contain the promotion text.
		assertTrue(HttpManager.doGet(ad.getStringExtra("adurl"), null).contains("跑量上传成功，商城满百减二十"));
		// Submitting the same rid again, with different values, is refused, so mileage counts once
		// per record.
		String again = HttpManager.doPost(HttpManager.urluploadActiveRuns(u.get("uid").getAsString(),
				u.get("oxhidetkn").getAsString(), u.get("accesstoken").getAsString(), "a1",
				run.get("date").getAsString(), "0.10", "0", "x") + "&rid=" + rid + "&isauto=1", null);
		assertTrue(again.contains("该记录已上传过"));
	}

	@Test
	public void localDetail_uploads_shares_privacy_deleteRemovesBothCopies() {
		TestWeChat.reset();
		TestWeibo.reset();
		long id = record(3, -1);
		TrackInfoActivity info = open(TrackInfoActivity.class,
				new Intent(App.app, TrackInfoActivity.class).putExtra("trackid", id));
		String rid = TrackDb.getInstance().queryById(id).getUniqueMack(); // uploaded on opening
		assertEquals(rid, s.store.table("tracks").get(0).get("rid").getAsString());
		// Position 0 is a WeChat share; with WeChat not installed, nothing is sent.
		share(info, 0);
		assertTrue(TestWeChat.shared.isEmpty()); // no WeChat on the device
		TestWeChat.install("c1");
		share(info, 0);
		share(info, 1);
		// Positions 0 and 1 go to a WeChat chat and the WeChat timeline, and the timeline share
		// carries an image.
		assertEquals(SendMessageToWX.Req.WXSceneSession, TestWeChat.shared.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, TestWeChat.shared.get(1).scene);
		assertTrue(TestWeChat.shared.get(1).message.mediaObject instanceof WXImageObject);
		share(info, 2);
		Intent wi;
		// Skips other started activities until the Weibo share one; if none is found,
		// getNextStartedActivity returns null and the loop fails with NullPointerException instead
		// of spinning.
		do {
			wi = shadowOf(info).getNextStartedActivity();
		} while (!wi.getComponent().getClassName().equals(ShareToSinaweibo.class.getName()));
		assertEquals(ShareToSinaweibo.WEIBO_SHARE_TYPE_IMAGE, wi.getIntExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE, -1));
		ActivityController<ShareToSinaweibo> wc = Robolectric.buildActivity(ShareToSinaweibo.class, wi).setup();
		// Signs in before send is clicked; the started intent is then handed back through
		// newIntent as the answer to the share request.
		TestWeibo.signIn("1001", "wtok", "微博用户", "", "", "");
		wc.get().findViewById(R.id.titlebar_btn_right).performClick();
		wc.newIntent(shadowOf(wc.get()).getNextStartedActivity());
		TestServer.settle();
		assertTrue(TestWeibo.shared.get(0).multiMessage.imageObject.imageData.length > 0);

		ImageButton sw = info.findViewById(R.id.privacy_switch); // a view-only switch: nothing is sent
		click(sw);
		assertEquals(R.drawable.icon_privacy_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
		// With the switch off the map holds two ground overlays.
		assertEquals(2, ((MapView) info.findViewById(R.id.map)).getMap().getGroundOverlays().size());

		info.findViewById(R.id.titlebar_btn_delete).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
		// Confirming the delete removes both the server row and the local track, and the screen
		// returns RESULT_OK.
		assertTrue(s.store.table("tracks").isEmpty());
		assertEquals(null, TrackDb.getInstance().queryById(id));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void history_loadsSecondPage_localRecordsOnce() {
		// One local run that was never uploaded, plus 11 server records of 2000 m each.
		record(3, -1); // not uploaded
		for (int i = 0; i < 11; i++) {
			JsonObject t = new JsonObject();
			t.addProperty("rid", "r" + i);
			t.addProperty("uid", u.get("uid").getAsString());
			t.addProperty("startTime", System.currentTimeMillis() - i * 1000);
			t.addProperty("times", 600);
			t.addProperty("distance", 2000.0);
			t.addProperty("paces", 0.3);
			t.addProperty("location", "");
			s.store.table("tracks").add(t);
		}
		TrackInfoActivity.isRefreshTrack = true; // left set by a run's detail: the opening load is the refresh
		MyTrackListActivity list = open(MyTrackListActivity.class, null);
		ListView lv = list.findViewById(R.id.tracklist);
		// The first load shows the 11 server rows.
		assertEquals(11, count(lv));
		list.onLoadMore();
		// Advances the main looper clock by one second, so any delayed work posted by onLoadMore
		// runs before settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestServer.settle();
		// The second page adds the local run once, giving 12 and not 13 or more.
		assertEquals(12, count(lv));
		// 11 server rows × 2000 m = 22.0 km; the local run is not part of this figure.
		assertEquals("22.0公里", ((TextView) list.findViewById(R.id.distancetv)).getText().toString());
	}

	@Test
	public void mileageByHand_checksRules_uploadsPhotoAndRun() throws Exception {
		// An entry for event m103 in state ok, with a window for manual uploads from 1 to 31 March
		// 2027.
		JsonObject apply = new JsonObject();
		apply.addProperty("modeid", "m103");
		apply.addProperty("uid", u.get("uid").getAsString());
		apply.addProperty("state", "ok");
		s.store.table("match_applies").add(apply);
		Intent in = new Intent(App.app, UploadRunTrackActivity.class).putExtra("modeid", "m103").putExtra("runstype", 1)
				.putExtra("starttime", "2027-03-01 00:00").putExtra("endtime", "2027-03-31 23:59");
		UploadRunTrackActivity up = Robolectric.buildActivity(UploadRunTrackActivity.class, in).setup().get();
		View ok = up.findViewById(R.id.titlebar_btn_right);
		up.findViewById(R.id.run_date).performClick();
		ShadowDatePickerDialog picker = shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog());
		// DatePicker months start at 0, so month 3 is April and falls outside the March window;
		// month 2 below gives 2027-03-10.
		picker.getOnDateSetListenerCallback().onDateSet(null, 2027, 3, 10); // outside the tournament: not taken
		ok.performClick();
		assertEquals("请选择日期!", ShadowToast.getTextOfLatestToast());
		picker.getOnDateSetListenerCallback().onDateSet(null, 2027, 2, 10);
		assertEquals("2027-03-10", ((TextView) up.findViewById(R.id.run_date)).getText().toString());
		((TextView) up.findViewById(R.id.distance_tv)).setText("11");
		ok.performClick();
		// A hand-entered distance over 10 km is refused.
		assertEquals("手动上传跑量不得超过10公里!", ShadowToast.getTextOfLatestToast());
		((TextView) up.findViewById(R.id.distance_tv)).setText("5");
		((TextView) up.findViewById(R.id.useuptime)).setText("30");
		ok.performClick();
		assertEquals("请添加图片!", ShadowToast.getTextOfLatestToast());

		// Writes a 4×4 PNG to the cache directory to stand as the run photo.
		File pic = new File(App.app.getCacheDir(), "run.png");
		FileOutputStream os = new FileOutputStream(pic);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		up.findViewById(R.id.add_img).performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The second item in the add-picture dialog opens a picker; receiveResult returns the
		// PNG's URI, and settle lets the photo upload finish.
		shadowOf(items).performItemClick(1);
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pic)));
		TestServer.settle();
		assertEquals(1, s.store.table("runphotos").size());
		assertEquals(View.VISIBLE, up.findViewById(R.id.img).getVisibility());

		((TextView) up.findViewById(R.id.useuptime)).setText("15");
		ok.performClick();
		// With 5 km, a time of 15 is refused as an implausible record, and 30 is accepted below.
		assertEquals("请上传正确的跑步记录!", ShadowToast.getTextOfLatestToast());
		((TextView) up.findViewById(R.id.useuptime)).setText("30");
		click(ok);
		JsonObject run = s.store.table("runs").get(0);
		assertEquals("2027-03-10", run.get("date").getAsString());
		// modetype matches the runstype 1 passed in, and the run points to the uploaded photo's
		// file path.
		assertEquals(1, run.get("modetype").getAsInt());
		assertEquals(s.store.table("runphotos").get(0).get("filepath").getAsString(), run.get("filepath").getAsString());
		// Only the first five characters, 感谢参加 and a space, are checked, because the stored entry
		// has no title.
		assertEquals("感谢参加 ", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.proname)).getText().toString().substring(0, 5));
		ShadowDialog.getLatestDialog().findViewById(R.id.gonupload).performClick(); // continue: the form is cleared
		ok.performClick();
		// After the form is cleared, the date is empty again.
		assertEquals("请选择日期!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statisticsPage_countsTheUsersRuns() {
		// Three fixes make two gaps, about 0.11 km, which the statistics page must show as one
		// run.
		upload(record(3, -1));
		WebView web = Robolectric.buildActivity(TongjiActivity.class).setup().get().findViewById(R.id.webview);
		String page = HttpManager.doGet(shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(page, page.contains("跑步次数：1") && page.contains("总里程：0.11公里"));
	}

	@Test
	public void historyWithExpiredLogin_asksToLogInAgain() {
		synchronized (s.store) {
			// With every user row removed, the token saved on the device matches no user.
			s.store.table("users").clear();
		}
		open(MyTrackListActivity.class, null);
		assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longRunShowsItsCaloriesInDaka() {
		long id = record(3, -1);
		Track t = TrackDb.getInstance().queryById(id);
		t.setColarie(1234567d); // 1234.6 千卡: 体重 60 公斤跑约 20 公里
		TrackDb.getInstance().update(t);
		UploadTrackActivity up = Robolectric.buildActivity(UploadTrackActivity.class,
				new Intent(App.app, UploadTrackActivity.class).putExtra("trackid", id)).setup().get();
		// 1234567 is shown as 1234.6: 1234567 / 1000 = 1234.567, rounded to one decimal place.
		assertEquals("1234.6", TestServer.text(up, R.id.calvalue));
		assertEquals("消耗:大卡", TestServer.text(up, R.id.calorie_unit));
	}

	/**
	 * Starts one day ahead of now and grows by 10 s per fix.
	 */
	static long fixTime = System.currentTimeMillis() + 86400000L;

	/** A local run of n fixes 50 m apart, 10 s apart, through the run core, paused before fix pauseAt. */
	static long record(int n, int pauseAt) {
		LocationManager lm = (LocationManager) App.app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled so TrackManager gets the simulated fixes.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TrackManager.getInstance().startTrack("", "", App.app);
		// The id is read while the track is current, before stopTrack.
		long id = TrackManager.getInstance().getCurTrack().getId();
		for (int i = 0; i < n; i++) {
			// A pause and an immediate resume before fix pauseAt split the track; pauseAt -1 never
			// matches, so the run has no pause.
			if (i == pauseAt) {
				TrackManager.getInstance().pauseTrack(App.app);
				TrackManager.getInstance().resumeTrack(App.app);
			}
			// Advances the main looper clock by 10 s, the same step as fixTime, so fix times and
			// device time move together.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			fixTime += 10000;
			Location l = new Location("gps");
			l.setLatitude(30 + 0.0005 * i);
			l.setLongitude(120);
			l.setTime(fixTime);
			l.setAccuracy(5);
			// Elapsed realtime comes from the clock that was just advanced, so each fix carries
			// the current time.
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			// Runs the location listener before the next fix is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		TrackManager.getInstance().stopTrack();
		return id;
	}

	/** Uploads a local run from UploadTrackActivity; returns its rid. */
	static String upload(long trackid) {
		Intent in = new Intent(App.app, UploadTrackActivity.class).putExtra("trackid", trackid);
		click(Robolectric.buildActivity(UploadTrackActivity.class, in).setup().get().findViewById(R.id.uploadbtn));
		// Returns the uniqueMack stored on the local track, which the tests use as the server's
		// rid.
		return TrackDb.getInstance().queryById(trackid).getUniqueMack();
	}

	static void share(TrackInfoActivity info, int position) {
		info.findViewById(R.id.titlebar_btn_share).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, position, position);
		// Runs the work that the share click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(ListView lv) {
		// Counts items in the wrapped adapter, leaving out the list's header views.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

}
