/*
 * Wraps TrackPointDao as a singleton that reads a track's points and keeps an in-memory list of
 * the points saved for the track being recorded. insertCurTrackPoint writes to the database and to
 * the list together. The synchronized methods guard that list between the recording side and its
 * readers.
 */
package com.fenberix.woyaopao.database;

import com.fenberix.woyaopao.entity.PathConfig;
import com.fenberix.woyaopao.greendao.TrackPoint;
import com.fenberix.woyaopao.greendao.TrackPointDao;
import com.fenberix.woyaopao.trackutils.TrackPointUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹点表(TRACK_POINT)的存取, 并缓存当前记录中轨迹的点
 */
public class TrackPointDb {
	private static TrackPointDb instance;

	/**
	 * 当前记录中轨迹的点(按时间先后)
	 */
	private final List<TrackPoint> curTrackPoints = new ArrayList<TrackPoint>();

	public static synchronized TrackPointDb getInstance() {
		if (instance == null) {
			instance = new TrackPointDb();
		}
		return instance;
	}

	private TrackPointDao dao() {
		return DbManager.getInstance().getDaoSession().getTrackPointDao();
	}

	/**
	 * 某条轨迹的全部点, 按时间先后
	 */
	public List<TrackPoint> query(long trackId) {
		return dao()._queryTrack_TrackPoints(trackId);
	}

	/**
	 * 某条轨迹的最高速度(米/秒)
	 */
	public float queryAllDescBySpeedFromDb(long trackId) {
		// Sorting by speed descending with limit 1 returns the fastest point. SQLite orders NULL
		// below any value, so a null speed comes back only when no point has a speed. That case,
		// and an empty track, return 0.
		List<TrackPoint> tps = dao().queryBuilder()
				.where(TrackPointDao.Properties.TrackId.eq(trackId))
				.orderDesc(TrackPointDao.Properties.Speed).limit(1).list();
		if (tps.isEmpty() || tps.get(0).getSpeed() == null) {
			return 0f;
		}
		return tps.get(0).getSpeed();
	}

	/**
	 * 保存当前轨迹的新点
	 */
	public synchronized void insertCurTrackPoint(TrackPoint point) {
		// The point is cached only after the insert returns, so the list never holds a point that
		// was not written.
		dao().insert(point);
		curTrackPoints.add(point);
	}

	/**
	 * 新开始一条轨迹或结束记录时清空缓存
	 */
	public synchronized void clearCurTrackPoints() {
		curTrackPoints.clear();
	}

	public synchronized List<TrackPoint> getCurTrackPoints() {
		// Returns a copy so callers can iterate while new points are being added.
		return new ArrayList<TrackPoint>(curTrackPoints);
	}

	/**
	 * 当前轨迹的线路(每次开始/继续为一段)
	 */
	public List<PathConfig> getCurTrackPointsLatLng(int color, int width) {
		return TrackPointUtil.getTrackPointsLatLng(getCurTrackPoints(), color, width);
	}
}
