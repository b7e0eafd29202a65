/*
 * Maps one row of the TRACK table to a greenDAO entity holding a recording's times, distances,
 * speeds, paces and status. Every column is a nullable boxed field except beginTime. Once
 * __setDaoSession attaches a session, getTrackPoints loads the TrackPoint rows related by this
 * Track's id and caches them, and resetTrackPoints drops that cache. delete, update and refresh
 * forward to the session's TrackDao. A Track built with new and never attached throws DaoException
 * from those calls.
 */
package com.fenberix.woyaopao.greendao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table TRACK.
 */
public class Track implements Serializable {

    /**
     * Boxed key that may be null; getTrackPoints queries with this value, so it should hold the
     * row's key before points are loaded.
     */
    private Long id;
    private String uniqueMack;
    private Integer version;
    private String name;
    private String description;
    /** Not-null value. */
    private long beginTime;
    /**
     * Nullable like most columns here, unlike beginTime; unboxing a null into a primitive throws
     * NullPointerException, so readers must check first.
     */
    private Long endTime;
    /**
     * A stored count only; nothing in this class keeps it equal to the size of the list returned
     * by getTrackPoints.
     */
    private Integer pointsNum;
    private Long firstPointTime;
    private Long lastPointTime;
    //移动时间
    private Long movingTime;
    //移动距离
    private Double movingDistance;
    private Long simulateTime;
    //成绩成颗id
    private String aid;
    //0结束，1暂停，2开始
    private Integer recordStatus;
    private String username;
    //现在配速
    private Double nowpace;
    //平均配速
    private Double averpace;
    //现在速度
    private Double nowspeed;
    //平均速度
    private Double averspeed;
    //卡路里
    private Double colarie;
    //超速
    private String overspeed;
    //最大配速
    private Double largestpace;
    //最大海拔
    private Double largestaltitude;
    //最大速度
    private Double largestaverspeed;
    //最后一公里耗时
    private Long lastkmtime;
    //当前公里耗时
    private Long nowkmtime;
    //最后N公里耗时
    private Long lastNkmtime;
    //最后N公里距离
    private Double lastmovingDistance;

    private String location;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * Set only by __setDaoSession; delete, update and refresh throw DaoException while it is null.
     * Both session fields are transient, so a deserialized Track comes back detached.
     */
    private transient TrackDao myDao;

    /**
     * Null means not loaded yet. It is not transient, so once loaded the list is serialized along
     * with the Track.
     */
    private List<TrackPoint> trackPoints;

    /**
     * Leaves every field null or 0, beginTime included, and the entity detached.
     */
    public Track() {
    }

    /**
     * Sets only the key; every other field stays null or 0.
     */
    public Track(Long id) {
        this.id = id;
    }

    /**
     * Takes every column in the order the fields are declared and attaches no session. beginTime
     * is a primitive long here, so passing a null Long for it fails with NullPointerException on
     * unboxing.
     */
    public Track(Long id, String uniqueMack, Integer version, String name, String description, long beginTime, Long endTime, Integer pointsNum, Long firstPointTime, Long lastPointTime, Long movingTime, Double movingDistance, Long simulateTime, String aid, Integer recordStatus, String username, Double nowpace, Double averpace, Double nowspeed, Double averspeed, Double colarie, String overspeed, Double largestpace, Double largestaltitude, Double largestaverspeed, Long lastkmtime, Long nowkmtime, Long lastNkmtime, Double lastmovingDistance, String location) {
        this.id = id;
        this.uniqueMack = uniqueMack;
        this.version = version;
        this.name = name;
        this.description = description;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.pointsNum = pointsNum;
        this.firstPointTime = firstPointTime;
        this.lastPointTime = lastPointTime;
        this.movingTime = movingTime;
        this.movingDistance = movingDistance;
        this.simulateTime = simulateTime;
        this.aid = aid;
        this.recordStatus = recordStatus;
        this.username = username;
        this.nowpace = nowpace;
        this.averpace = averpace;
        this.nowspeed = nowspeed;
        this.averspeed = averspeed;
        this.colarie = colarie;
        this.overspeed = overspeed;
        this.largestpace = largestpace;
        this.largestaltitude = largestaltitude;
        this.largestaverspeed = largestaverspeed;
        this.lastkmtime = lastkmtime;
        this.nowkmtime = nowkmtime;
        this.lastNkmtime = lastNkmtime;
        this.lastmovingDistance = lastmovingDistance;
        this.location = location;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches: myDao becomes null too, so the convenience methods then throw
        // DaoException, while an already loaded trackPoints list is kept.
        myDao = daoSession != null ? daoSession.getTrackDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        // Setters change only this object; the row changes when update is called on an attached
        // Track. A new id does not reset an already loaded trackPoints list, so call
        // resetTrackPoints to load the points for the new id.
        this.id = id;
    }

    public String getUniqueMack() {
        return uniqueMack;
    }

    public void setUniqueMack(String uniqueMack) {
        this.uniqueMack = uniqueMack;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Not-null value. */
    public long getBeginTime() {
        return beginTime;
    }

    /**
     * Primitive, so the value can never be null; it stays 0 if never set.
     */
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getPointsNum() {
        return pointsNum;
    }

    /**
     * Setting this changes neither the cached points list nor any TrackPoint rows.
     */
    public void setPointsNum(Integer pointsNum) {
        this.pointsNum = pointsNum;
    }

    public Long getFirstPointTime() {
        return firstPointTime;
    }

    public void setFirstPointTime(Long firstPointTime) {
        this.firstPointTime = firstPointTime;
    }

    public Long getLastPointTime() {
        return lastPointTime;
    }

    public void setLastPointTime(Long lastPointTime) {
        this.lastPointTime = lastPointTime;
    }

    public Long getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(Long movingTime) {
        this.movingTime = movingTime;
    }

    public Double getMovingDistance() {
        return movingDistance;
    }

    public void setMovingDistance(Double movingDistance) {
        this.movingDistance = movingDistance;
    }

    public Long getSimulateTime() {
        return simulateTime;
    }

    public void setSimulateTime(Long simulateTime) {
        this.simulateTime = simulateTime;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    //0结束，1暂停，2开始
    public Integer getRecordStatus() {
        return recordStatus;
    }

    /**
     * No check limits the value to the listed codes; any Integer, null included, is stored.
     */
    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Double getNowpace() {
        return nowpace;
    }

    public void setNowpace(Double nowpace) {
        this.nowpace = nowpace;
    }

    public Double getAverpace() {
        return averpace;
    }

    public void setAverpace(Double averpace) {
        this.averpace = averpace;
    }

    public Double getNowspeed() {
        return nowspeed;
    }

    public void setNowspeed(Double nowspeed) {
        this.nowspeed = nowspeed;
    }

    public Double getAverspeed() {
        return averspeed;
    }

    public void setAverspeed(Double averspeed) {
        this.averspeed = averspeed;
    }

    //卡路里
    public Double getColarie() {
        return colarie;
    }

    public void setColarie(Double colarie) {
        this.colarie = colarie;
    }

    //超速
    public String getOverspeed() {
        return overspeed;
    }

    public void setOverspeed(String overspeed) {
        this.overspeed = overspeed;
    }

    //最大配速
    public Double getLargestpace() {
        return largestpace;
    }

    public void setLargestpace(Double largestpace) {
        // Stored as given; nothing here compares a new value with the old one, so keeping the
        // maximum is up to the caller. The same holds for the other largest fields.
        this.largestpace = largestpace;
    }

    //最大海拔
    public Double getLargestaltitude() {
        return largestaltitude;
    }

    public void setLargestaltitude(Double largestaltitude) {
        this.largestaltitude = largestaltitude;
    }

    //最大速度
    public Double getLargestaverspeed() {
        return largestaverspeed;
    }

    public void setLargestaverspeed(Double largestaverspeed) {
        this.largestaverspeed = largestaverspeed;
    }

    public Long getLastkmtime() {
        return lastkmtime;
    }

    public void setLastkmtime(Long lastkmtime) {
        this.lastkmtime = lastkmtime;
    }

    //当前公里耗时
    public Long getNowkmtime() {
        return nowkmtime;
    }

    public void setNowkmtime(Long nowkmtime) {
        this.nowkmtime = nowkmtime;
    }

    //最后N公里耗时
    public Long getLastNkmtime() {
        return lastNkmtime;
    }

    public void setLastNkmtime(Long lastNkmtime) {
        // Only the time is stored; the N it refers to is not kept in this entity.
        this.lastNkmtime = lastNkmtime;
    }

    //最后N公里距离
    public Double getLastmovingDistance() {
        return lastmovingDistance;
    }

    /**
     * Stored as given, with no link to lastNkmtime enforced here.
     */
    public void setLastmovingDistance(Double lastmovingDistance) {
        this.lastmovingDistance = lastmovingDistance;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TrackPoint> getTrackPoints() {
        // Unsynchronized first check, so a cached list is returned without taking the lock; the
        // query itself also runs outside the lock.
        if (trackPoints == null) {
            // Only reached when nothing is cached, so a detached Track still returns a list that
            // was loaded before it was detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TrackPointDao targetDao = daoSession.getTrackPointDao();
            // Runs the DAO's relation query keyed by this Track's id.
            List<TrackPoint> trackPointsNew = targetDao._queryTrack_TrackPoints(id);
            synchronized (this) {
                // Re-checked under the lock: if two threads queried at once, the first list stored
                // wins and the other is dropped, so every caller gets the same list.
                if(trackPoints == null) {
                    trackPoints = trackPointsNew;
                }
            }
        }
        // The cached list itself is returned, so all callers share one object and see each other's
        // in-memory edits.
        return trackPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTrackPoints() {
        // Synchronized like the store in getTrackPoints, so a reset cannot slip between that
        // re-check and its assignment; the next get queries again.
        trackPoints = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so a Track made with new fails here until a
        // session attaches it.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        // Writes all of this object's columns to the row with its key.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        // Reloads the column values from the row with this key, discarding changes made through
        // setters since the last update.
        myDao.refresh(this);
    }

}
