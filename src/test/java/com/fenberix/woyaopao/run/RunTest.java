/*
 * Exercises the run tab and the recording screen under Robolectric. MainActivity's countdown
 * starts a track in the TrackManager singleton and opens RunActivity. Simulated GPS fixes, with
 * the main looper advanced by hand, drive RunActivity's distance, clock, voice prompts and map.
 * Stopping discards a run under 5 m, opens a local detail when logged out, or uploads the track
 * and opens the detail with the server rid. The countdown tests poll with real sleeps and looper
 * idles until the countdown shows its first digit or an activity is started.
 */
package com.fenberix.woyaopao.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.MainActivity;
import com.fenberix.woyaopao.activity.RunActivity;
import com.fenberix.woyaopao.activity.TrackInfoActivity;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.manager.TrackManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.google.gson.JsonObject;

/** M1, M2: the run tab's countdown, recording a run, pause, stop (discard, local detail, upload). */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
	/**
	 * Fix clock shared by all tests in the class; each fix moves it forward by that fix's gap.
	 */
	static long fixTime = System.currentTimeMillis();
	WoyaopaoServer s;
	LocationManager lm;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
		// GPS is enabled for every test; the GPS-off test turns it off again.
		lm = (LocationManager) App.app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		// A test that ends mid-run would leave the singleton's current track open for the next
		// test, so that track is stopped here.
		if (TrackManager.getInstance().getCurTrack() != null) {
			TrackManager.getInstance().stopTrack();
		}
		s.stop();
	}

	@Test
	public void recordPauseResumeStop_loggedOut_opensLocalDetail() {
		RunActivity run = startRun();
		TextView dis = run.findViewById(R.id.distance), hour = run.findViewById(R.id.hourTxt);
		// 21 fixes 0.0005° apart: 20 gaps of about 55.6 m give 1.11 km, and 21 × 10 s gives
		// 00:03:30.
		for (int i = 0; i <= 20; i++) {
			fix(30 + 0.0005 * i, 120, 10); // about 55 m every 10 s
		}
		assertEquals("1.11", dis.getText().toString());
		assertTrue(spoken().startsWith("您已经跑步1公里"));
		assertEquals("00:03:30", hour.getText().toString());
		AMap map = ((MapView) run.findViewById(R.id.map)).getMap();
		// All 21 fixes are in the first polyline.
		assertEquals(21, map.getPolylines().get(0).getPoints().size());

		run.findViewById(R.id.zanting_btn).performClick();
		fix(31, 121, 60); // far away, while paused: not counted
		// The clock holds at 00:03:30 although 60 s passed while paused.
		assertEquals("00:03:30", hour.getText().toString());
		run.findViewById(R.id.continue_btn).performClick();
		fix(30.01, 120, 10); // first fix after resume starts a new segment
		fix(30.0105, 120, 10);
		Track track = TrackManager.getInstance().getCurTrack();
		// 1.11 km plus the 0.0005° gap between the two resumed fixes, about 55 m, gives about
		// 1.165 km; the jump to 30.01 adds nothing.
		double metres = track.getMovingDistance();
		assertTrue(metres > 1160 && metres < 1170);
		assertEquals(2, map.getPolylines().size());

		stop(run);
		Intent next = shadowOf(run).getNextStartedActivity();
		assertEquals(TrackInfoActivity.class.getName(), next.getComponent().getClassName());
		// Logged out, no rid is passed, so the detail is for the local record only.
		assertNull(next.getStringExtra("rid"));
		assertTrue(spoken().startsWith("跑步已结束"));
		TrackInfoActivity info = Robolectric.buildActivity(TrackInfoActivity.class, next).setup().get();
		assertEquals(String.format("%.2f", metres / 1000), ((TextView) info.findViewById(R.id.distancevalue)).getText().toString());
		// 00:03:50 is 210 s before the pause plus 20 s after it; the 60 s paused are left out.
		assertEquals("00:03:50", ((TextView) info.findViewById(R.id.timevalue)).getText().toString());
		assertTrue(s.store.table("tracks").isEmpty());
		info.findViewById(R.id.titlebar_btn_delete).performClick(); // a local record: deleted on the device
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertNull(TrackDb.getInstance().queryById(next.getLongExtra("trackid", -1)));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void stopUnderFiveMetres_discardsTrack() {
		RunActivity run = startRun();
		fix(30, 120, 2);
		// 0.00002° latitude is about 2.2 m, under the 5 m threshold.
		fix(30.00002, 120, 2); // about 2 m
		long id = TrackManager.getInstance().getCurTrack().getId();
		stop(run);
		assertNull(TrackDb.getInstance().queryById(id));
		assertEquals("未记录到有效运动(运动总里程小于5米)", ShadowToast.getTextOfLatestToast());
		// The track is deleted, a toast explains why, the run screen finishes and no detail opens.
		assertTrue(run.isFinishing());
		assertNull(shadowOf(run).getNextStartedActivity());
	}

	@Test
	public void stopLoggedIn_uploadsTrack_andOpensDetailWithRid() {
		JsonObject u = TestServer.login(s, "13800000001", "跑者");
		RunActivity run = startRun();
		for (int i = 0; i < 4; i++) {
			// 4 fixes 0.00045° apart, 10 s each, give 4 points and 40 s.
			fix(30 + 0.00045 * i, 120, 10);
		}
		stop(run);
		TestServer.settle();
		Intent next = shadowOf(run).getNextStartedActivity();
		String rid = next.getStringExtra("rid");
		JsonObject row = s.store.find("tracks", "rid", rid);
		assertEquals(u.get("uid").getAsString(), row.get("uid").getAsString());
		assertEquals(4, row.get("pointsNum").getAsInt());
		assertEquals(40, row.get("times").getAsLong()); // uploaded in ms, kept in s
		// The local record keeps the rid as its uniqueMack.
		assertEquals(rid, TrackDb.getInstance().queryById(next.getLongExtra("trackid", -1)).getUniqueMack());
	}

	@Test
	public void uploadWithExpiredLogin_keepsLocalTrack() {
		TestServer.login(s, "13800000002", "跑者");
		RunActivity run = startRun();
		fix(30, 120, 10);
		fix(30.00045, 120, 10);
		long id = TrackManager.getInstance().getCurTrack().getId();
		// Clearing users under the store's lock makes the upload fail on login; a dialog shows and
		// the track stays local with no uniqueMack.
		synchronized (s.store) {
			s.store.table("users").clear();
		}
		stop(run);
		TestServer.settle();
		assertTrue(ShadowDialog.getLatestDialog() != null);
		assertTrue(s.store.table("tracks").isEmpty());
		assertNull(TrackDb.getInstance().queryById(id).getUniqueMack());
	}

	@Test
	public void countdownPausedAndContinuedAtOnce_opensOneRun() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btn_container_run).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView djs = m.findViewById(R.id.djs_num);
		// Cleared so the loop below waits for the countdown to write 3 instead of seeing stale
		// text.
		djs.setText("");
		m.findViewById(R.id.beginrun_btn).performClick();
		for (int i = 0; i < 100 && !"3".contentEquals(djs.getText()); i++) { // the countdown's first second
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Pausing and continuing back to back must not leave two countdowns running.
		m.findViewById(R.id.zantingdjs_btn).performClick();
		m.findViewById(R.id.continue_btn).performClick();
		int runs = 0;
		// For about 6 s every started activity is counted; exactly one RunActivity may open.
		for (int i = 0; i < 60; i++, Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
			runs += shadowOf(m).getNextStartedActivity() == null ? 0 : 1;
		}
		assertEquals(1, runs);
	}

	@Test
	public void countdownPausedThenLeft_beginsAgainOnReturn() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		m.findViewById(R.id.btn_container_run).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView djs = m.findViewById(R.id.djs_num);
		djs.setText("");
		m.findViewById(R.id.beginrun_btn).performClick();
		for (int i = 0; i < 100 && !"3".contentEquals(djs.getText()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		m.findViewById(R.id.zantingdjs_btn).performClick();
		// The activity goes through pause and resume while the countdown is paused; tapping begin
		// afterwards must still reach RunActivity.
		c.pause().resume(); // left the app and came back
		m.findViewById(R.id.beginrun_btn).performClick();
		for (int i = 0; i < 50 && shadowOf(m).peekNextStartedActivity() == null; i++, Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(RunActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gpsOff_runTabSaysSo_andDoesNotStart() {
		// GPS is turned off before MainActivity is built, so the run tab reads it as off.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btn_container_run).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(App.app.getString(R.string.gps_fail), ((TextView) m.findViewById(R.id.noti_txt)).getText().toString());
		m.findViewById(R.id.beginrun_btn).performClick();
		assertEquals("gps未开启!", ShadowToast.getTextOfLatestToast());
	}

	/** The run tab: 3-2-1 countdown, then the track starts and RunActivity opens. */
	RunActivity startRun() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btn_container_run).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(App.app.getString(R.string.gps_success), ((TextView) m.findViewById(R.id.noti_txt)).getText().toString());
		m.findViewById(R.id.beginrun_btn).performClick();
		// The tap alone starts no track; the track exists only once the countdown ends.
		assertEquals(TrackManager.getInstance().getCurTrack(), null);
		// Polls up to 5 s (50 × 100 ms) of real time for the countdown to start RunActivity.
		for (int i = 0; i < 50 && shadowOf(m).peekNextStartedActivity() == null; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(RunActivity.class.getName(), intent.getComponent().getClassName());
		assertNotNull(TrackManager.getInstance().getCurTrack());
		// The started intent is replayed into a built RunActivity, and the looper is idled so the
		// work posted during setup runs.
		ActivityController<RunActivity> c = Robolectric.buildActivity(RunActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** One GPS fix after the given seconds. */
	void fix(double lat, double lng, int seconds) {
		// The looper is advanced first so timers see the gap before the fix arrives; the fix time
		// moves by the same amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		fixTime += seconds * 1000L;
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(fixTime);
		l.setAccuracy(5);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void stop(RunActivity run) {
		// Stop asks for confirmation; sure confirms it, and idle runs what stopping posts.
		run.findViewById(R.id.stop_run).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String spoken() {
		// Reads the last text spoken by the most recent TextToSpeech instance; String.valueOf
		// turns null into "null", so a startsWith check fails rather than throwing.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		return String.valueOf(tts.getLastSpokenText());
	}
}
