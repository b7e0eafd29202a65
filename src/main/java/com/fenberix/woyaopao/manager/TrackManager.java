/*
 * Runs the single in-progress run record. startTrack inserts a Track and starts GPS, pauseTrack
 * and resumeTrack switch its RecordStatus, and stopTrack either keeps or deletes it. Fixes arrive
 * in locationChanged, which acts only while recording. It turns each fix into a stored TrackPoint
 * and adds to the Track's distance, moving time, pace, calories and per-kilometre splits. Elapsed
 * time leaves out pauses: recordedTime holds the total up to the last start or resume, and
 * resumeAt marks when the live stretch began. A main-looper ticker publishes that time every
 * second, and every change goes out on EventBus.
 */
package com.fenberix.woyaopao.manager;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.TrackDb;
import com.fenberix.woyaopao.database.TrackPointDb;
import com.fenberix.woyaopao.events.EventCurTrackStatusChanged;
import com.fenberix.woyaopao.events.EventNewTrackPoint;
import com.fenberix.woyaopao.events.EventRecordTimeChanged;
import com.fenberix.woyaopao.events.EventTrackStopedAndDelete;
import com.fenberix.woyaopao.events.EventTrackUpdated;
import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.greendao.TrackPoint;
import com.fenberix.woyaopao.trackutils.RecordStatus;
import com.fenberix.woyaopao.trackutils.TrackPointUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * 当前轨迹的记录: 开始、暂停、继续、结束。位置来自 GPSTrackManager, 只在记录中保存轨迹点,
 * 累计里程(米)、不含暂停的用时(毫秒)、卡路里(卡)、每公里用时, 并经 EventBus 通知界面。
 */
public class TrackManager implements GPSTrackManager.LocationCallback {
	/**
	 * The lazy singleton; getInstance takes the class lock on every call.
	 */
	private static volatile TrackManager instance;

	/** 结束时里程不足5米的记录不保存 */
	private static final double MIN_DISTANCE = 5;
	/** 两点间速度超过10米/秒记为配速异常 */
	private static final double OVER_SPEED = 10;
	/** 没填体重时按60公斤 */
	private static final double DEFAULT_WEIGHT = 60;
	/** 跑步消耗: 每公斤体重每公里1.036千卡, 即每米1.036卡 */
	private static final double CAL_PER_KG_M = 1.036;
	/** 用时每秒刷新 */
	private static final long TICK = 1000;

	/**
	 * Null when nothing is recorded or paused, so every entry point except startTrack returns
	 * early.
	 */
	private Track curTrack;
	/** 本段的上一个点, 开始/继续后为空 */
	private TrackPoint lastPoint;
	/** 到最近一次开始/继续为止的用时 */
	private long recordedTime;
	/** 最近一次开始/继续的时刻(SystemClock.elapsedRealtime) */
	private long resumeAt;
	/**
	 * Body weight in kg, read once per track in startTrack and used for calories.
	 */
	private double weight;
	/**
	 * Tied to the main looper, so timeTick and its events run on the UI thread whatever thread
	 * starts the track.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reschedules itself only while recording. Pause and stop also remove the pending post, so at
	 * most one tick loop runs.
	 */
	private final Runnable timeTick = new Runnable() {
		@Override
		public void run() {
			if (isRecording()) {
				updateTime(curTrack);
				EventBus.getDefault().post(new EventRecordTimeChanged(curTrack.getSimulateTime()));
				handler.postDelayed(this, TICK);
			}
		}
	};

	public static TrackManager getInstance() {
		synchronized (TrackManager.class) {
			if (instance == null) {
				instance = new TrackManager();
			}
		}
		return instance;
	}

	/**
	 * 正在记录或暂停中的轨迹, 没有时为空
	 */
	public Track getCurTrack() {
		return curTrack;
	}

	/**
	 * 当前轨迹不含暂停的用时(毫秒)
	 */
	public long getSimulatorTime() {
		// Example: recordedTime 60000, resumeAt 1000000, now 1030000 gives 90000 ms. While paused
		// or finished only the frozen total is returned.
		if (isRecording()) {
			return recordedTime + SystemClock.elapsedRealtime() - resumeAt;
		}
		return recordedTime;
	}

	private boolean isRecording() {
		return curTrack != null
				&& curTrack.getRecordStatus().intValue() == RecordStatus.recording.getValue();
	}

	/**
	 * 开始记录一条新轨迹
	 */
	public void startTrack(String aid, String name, Context context) {
		// Every numeric field is filled before the insert, so later getters that unbox these
		// values never meet null. Points later copy this track's id.
		Track track = new Track();
		track.setAid(aid);
		track.setName(name);
		track.setDescription("");
		track.setVersion(1);
		track.setUsername(String.valueOf(new SP(App.app).getLoginMessage().get("nickname")));
		track.setBeginTime(System.currentTimeMillis());
		track.setEndTime(0L);
		track.setPointsNum(0);
		track.setFirstPointTime(0L);
		track.setLastPointTime(0L);
		track.setMovingTime(0L);
		track.setMovingDistance(0d);
		track.setSimulateTime(0L);
		track.setNowpace(0d);
		track.setAverpace(0d);
		track.setNowspeed(0d);
		track.setAverspeed(0d);
		track.setColarie(0d);
		track.setOverspeed("");
		track.setLargestpace(0d);
		track.setLargestaltitude(0d);
		track.setLargestaverspeed(0d);
		track.setLastkmtime(0L);
		track.setNowkmtime(0L);
		track.setLastNkmtime(0L);
		track.setLastmovingDistance(0d);
		track.setLocation("");
		track.setRecordStatus(RecordStatus.recording.getValue());
		TrackDb.getInstance().insert(track);

		curTrack = track;
		// A null lastPoint makes the first fix a segment start, and resumeAt starts the clock from
		// now.
		lastPoint = null;
		recordedTime = 0;
		resumeAt = SystemClock.elapsedRealtime();
		weight = readWeight();
		// Points left over from a previous current track are cleared before new fixes start
		// arriving.
		TrackPointDb.getInstance().clearCurTrackPoints();

		GPSTrackManager gpsTrackManager = GPSTrackManager.getInstance();
		gpsTrackManager.registLocationCallback(this);
		gpsTrackManager.startListenLocation();
		// The first tick comes one second after start.
		handler.postDelayed(timeTick, TICK);
		EventBus.getDefault().post(new EventCurTrackStatusChanged(track));
	}

	/**
	 * 暂停: 暂停期间的时间和位置不计入
	 */
	public void pauseTrack(Context context) {
		if (!isRecording()) {
			return;
		}
		// The time must be frozen before the status changes, because getSimulatorTime adds the
		// live stretch only while the status is recording.
		recordedTime = getSimulatorTime();
		curTrack.setRecordStatus(RecordStatus.paused.getValue());
		handler.removeCallbacks(timeTick);
		// With no previous point, the next fix after resume starts a new segment. Ground covered
		// while paused is never added to the distance.
		lastPoint = null;
		save(curTrack);
	}

	/**
	 * 继续: 之后的第一个点开始新的一段
	 */
	public void resumeTrack(Context context) {
		if (curTrack == null
				|| curTrack.getRecordStatus().intValue() != RecordStatus.paused.getValue()) {
			return;
		}
		// Restarting the clock here leaves the paused interval out of the total.
		resumeAt = SystemClock.elapsedRealtime();
		curTrack.setRecordStatus(RecordStatus.recording.getValue());
		handler.postDelayed(timeTick, TICK);
		save(curTrack);
	}

	/**
	 * 结束: 里程不足5米的删除(EventTrackStopedAndDelete), 否则保存
	 */
	public void stopTrack() {
		Track track = curTrack;
		if (track == null) {
			return;
		}
		// The time is frozen first, as in pause, because the status is about to leave recording.
		recordedTime = getSimulatorTime();
		track.setRecordStatus(RecordStatus.finished.getValue());
		// startTrack sets endTime to 0, so the first stop stamps it and an existing value is kept.
		if (track.getEndTime() == null || track.getEndTime() == 0) {
			track.setEndTime(System.currentTimeMillis());
		}
		handler.removeCallbacks(timeTick);
		GPSTrackManager gpsTrackManager = GPSTrackManager.getInstance();
		gpsTrackManager.unRegistLocationCallback(this);
		gpsTrackManager.stopListenLocation();
		// Once curTrack is null, isRecording is false, so a late callback or tick does nothing.
		curTrack = null;
		lastPoint = null;
		TrackPointDb.getInstance().clearCurTrackPoints();

		// Example: 3.2 m in total is under 5, so the track is deleted. The status event still goes
		// out first, carrying finished.
		if (track.getMovingDistance() < MIN_DISTANCE) {
			EventBus.getDefault().post(new EventCurTrackStatusChanged(track));
			TrackDb.getInstance().delete(track.getId());
			EventBus.getDefault().post(new EventTrackStopedAndDelete());
		} else {
			save(track);
		}
	}

	/**
	 * 保存状态变更后的轨迹并通知
	 */
	private void save(Track track) {
		// Time is refreshed before the averages so both use the same frozen total.
		updateTime(track);
		updateAverage(track);
		TrackDb.getInstance().update(track);
		EventBus.getDefault().post(new EventCurTrackStatusChanged(track));
		EventBus.getDefault().post(new EventTrackUpdated(track));
	}

	@Override
	public void locationChanged(Location location) {
		if (!isRecording()) {
			return;
		}
		Track track = curTrack;
		// The time is brought up to date first, because updateKm and updateAverage read
		// simulateTime.
		updateTime(track);
		TrackPoint point = new TrackPoint();
		point.setTrackId(track.getId());
		point.setTime(location.getTime());
		point.setLatitude(location.getLatitude());
		point.setLongitude(location.getLongitude());
		point.setAltitude(location.getAltitude());
		point.setAccuracy(location.getAccuracy());
		point.setBearing(location.getBearing());
		point.setProvider(location.getProvider());
		point.setUsername(track.getUsername());
		float speed = location.getSpeed();
		float nowpace = 0;
		// The first fix after a start or resume has no predecessor, so it adds no distance and
		// keeps speed from the fix and pace at 0.
		if (lastPoint == null) {
			point.setPointStatus(TrackPointUtil.POINT_SEGMENT_START);
		} else {
			point.setPointStatus(0);
			float[] results = new float[1];
			Location.distanceBetween(lastPoint.getLatitude(), lastPoint.getLongitude(),
					location.getLatitude(), location.getLongitude(), results);
			double distance = results[0];
			// The interval comes from the fixes' own timestamps. movingTime therefore sums only
			// gaps between points within one segment.
			long interval = location.getTime() - lastPoint.getTime();
			double before = track.getMovingDistance();
			track.setMovingDistance(before + distance);
			track.setMovingTime(track.getMovingTime() + interval);
			if (interval > 0) {
				// Metres per millisecond times 1000 gives m/s. Example: 25 m in 2000 ms is 12.5
				// m/s, above 10, so overspeed becomes "1" and stays so for the rest of the track.
				double pointSpeed = distance * 1000 / interval;
				if (!location.hasSpeed()) {
					speed = (float) pointSpeed;
				}
				if (pointSpeed > OVER_SPEED) {
					track.setOverspeed("1");
				}
			}
			if (distance > 0) {
				// Pace in ms per metre: 2000 ms over 25 m is 80. With no movement pace stays 0,
				// which avoids dividing by zero.
				nowpace = (float) (interval / distance);
			}
			// The distance before this step is passed in so a kilometre boundary crossed by this
			// step can be detected.
			updateKm(track, before);
		}
		point.setSpeed(speed);
		point.setNowpace(nowpace);
		track.setNowspeed((double) speed);
		track.setNowpace((double) nowpace);
		// Calories follow total distance. Example: 60 kg × 5000 m × 1.036 gives 310800 cal.
		track.setColarie(weight * track.getMovingDistance() * CAL_PER_KG_M);
		updateAverage(track);
		// The point keeps a snapshot of the track's running totals at this fix.
		point.setMovingDistance(track.getMovingDistance());
		point.setMovingTime(track.getMovingTime());
		point.setAverpace(track.getAverpace());
		point.setAverspeed(track.getAverspeed());
		point.setColarie(track.getColarie());
		point.setOverspeed(track.getOverspeed());

		track.setPointsNum(track.getPointsNum() + 1);
		// firstPointTime stays 0 from startTrack until the first fix sets it once.
		if (track.getFirstPointTime() == 0) {
			track.setFirstPointTime(location.getTime());
		}
		track.setLastPointTime(location.getTime());
		TrackPointDb.getInstance().insertCurTrackPoint(point);
		TrackDb.getInstance().update(track);
		track.resetTrackPoints();
		// This point is the reference for the next fix's distance and interval.
		lastPoint = point;
		EventBus.getDefault().post(new EventNewTrackPoint(point));
	}

	/**
	 * 用时(不含暂停)及当前这一公里的用时
	 */
	private void updateTime(Track track) {
		track.setSimulateTime(getSimulatorTime());
		// Time spent on the current kilometre is the total minus the total at the last whole
		// kilometre.
		track.setNowkmtime(track.getSimulateTime() - track.getLastNkmtime());
	}

	/**
	 * 每满一公里: lastkmtime 为刚跑完这一公里的用时, lastNkmtime 为跑满整公里时的总用时;
	 * lastmovingDistance 为当前这一公里已跑的米数
	 */
	private void updateKm(Track track, double before) {
		double distance = track.getMovingDistance();
		// Example: before 980 m, now 1010 m gives 0 versus 1, so a kilometre closed. With
		// simulateTime 300000 and lastNkmtime 0, lastkmtime becomes 300000 and lastmovingDistance
		// 10. A single step across two boundaries is counted once.
		if ((long) (distance / 1000) > (long) (before / 1000)) {
			track.setLastkmtime(track.getSimulateTime() - track.getLastNkmtime());
			track.setLastNkmtime(track.getSimulateTime());
			track.setNowkmtime(0L);
		}
		track.setLastmovingDistance(distance % 1000);
	}

	/**
	 * 平均速度(米/毫秒)和平均配速(毫秒/米), 同 UpdateTrackDataUtil
	 */
	private void updateAverage(Track track) {
		double distance = track.getMovingDistance();
		long time = track.getSimulateTime();
		// Both guards avoid dividing by zero. Example: 5000 m in 1500000 ms gives speed 0.00333
		// m/ms and pace 300 ms/m.
		track.setAverspeed(time > 0 ? distance / time : 0d);
		track.setAverpace(distance > 0 ? time / distance : 0d);
	}

	/**
	 * 个人资料里的体重(公斤)
	 */
	private double readWeight() {
		// The first number in the stored text is used, so "65.5kg" gives 65.5. A missing value
		// becomes the text "null", which has no digits, so the default of 60 applies, as it does
		// for zero.
		String text = String.valueOf(new SP(App.app).getInfoMessage().get("weight"));
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
		double kg = m.find() ? Double.parseDouble(m.group()) : 0;
		return kg > 0 ? kg : DEFAULT_WEIGHT;
	}
}
