/*
 * Wraps TrackDao as a singleton for saving, updating, listing, finding and deleting Track rows.
 * Each call gets the DAO through DbManager, which opens the database on first use.
 */
package com.fenberix.woyaopao.database;

import com.fenberix.woyaopao.greendao.Track;
import com.fenberix.woyaopao.greendao.TrackDao;
import com.fenberix.woyaopao.greendao.TrackPointDao;

import java.util.List;

/**
 * 轨迹表(TRACK)的存取
 */
public class TrackDb {
	private static TrackDb instance;

	public static synchronized TrackDb getInstance() {
		if (instance == null) {
			instance = new TrackDb();
		}
		return instance;
	}

	private TrackDao dao() {
		return DbManager.getInstance().getDaoSession().getTrackDao();
	}

	public void insert(Track track) {
		dao().insert(track);
	}

	public void update(Track track) {
		dao().update(track);
	}

	/**
	 * 全部轨迹, 开始时间新的在前
	 */
	public List<Track> queryAllDescByBeginTime() {
		return dao().queryBuilder().orderDesc(TrackDao.Properties.BeginTime).list();
	}

	public Track queryById(long trackId) {
		return dao().load(trackId);
	}

	/**
	 * 按服务端记录id(rid)查已上传的轨迹
	 */
	public Track queryByUniqueMack(String rid) {
		List<Track> tracks = dao().queryBuilder()
				.where(TrackDao.Properties.UniqueMack.eq(rid)).limit(1).list();
		// Returns null when no track has this value. If several tracks do, limit(1) returns
		// whichever row the query yields first.
		return tracks.isEmpty() ? null : tracks.get(0);
	}

	/**
	 * 上传成功后记下服务端记录id
	 */
	public void updateBy(Track track, String rid) {
		track.setUniqueMack(rid);
		dao().update(track);
	}

	/**
	 * 删除轨迹及其轨迹点
	 */
	public void delete(long trackId) {
		// Deletes the track's points by TrackId first, then the track row by its key, so no points
		// remain that point at a removed track. This bulk delete does not remove point objects
		// already held in the session cache.
		DbManager.getInstance().getDaoSession().getTrackPointDao().queryBuilder()
				.where(TrackPointDao.Properties.TrackId.eq(trackId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		dao().deleteByKey(trackId);
	}

	/**
	 * 把全部轨迹读进会话缓存
	 */
	public void loadAllTrackToMemory() {
		// The result is discarded. The call only serves to fill the session's entity cache.
		dao().loadAll();
	}
}
