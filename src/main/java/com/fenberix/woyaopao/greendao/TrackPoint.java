/*
 * Holds one recorded location sample as nullable fields for its position, motion and running
 * totals, and is stored as one row of the TRACK_POINT table through TrackPointDao. TrackPointDao
 * passes its DaoSession to the entities it handles through __setDaoSession. That session enables
 * delete, update and refresh, and lets getTrack load the owning Track through trackId. getTrack
 * caches the loaded Track together with the key it was loaded for, and loads again once trackId no
 * longer matches. setTrack updates the cached object and trackId together. When a session is
 * needed but absent, these methods throw DaoException.
 */
package com.fenberix.woyaopao.greendao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table TRACK_POINT.
 */
public class TrackPoint implements Serializable {

    /**
     * Primary key, mapped to the _id column; when it is null at insert, SQLite assigns the value
     * and TrackPointDao writes it back here.
     */
    private Long id;
    /**
     * Foreign key of the owning Track; getTrack compares it with track__resolvedKey to decide
     * whether the cached Track is still valid.
     */
    private Long trackId;
    private Long time;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float accuracy;
    private Float bearing;
    private Float speed;
    private String provider;
    private Integer pointStatus;
    private Double movingDistance;
    private Long movingTime;
    private Float nowpace;
    private Double averpace;
    private Double averspeed;
    private Double colarie;
    private String overspeed;
    private String username;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TrackPointDao myDao;

    /**
     * Track cached by the last getTrack or setTrack; it is only returned while track__resolvedKey
     * equals trackId.
     */
    private Track track;
    /**
     * The trackId value that track was loaded or set for; while it is null, getTrack always goes
     * back to the DAO.
     */
    private Long track__resolvedKey;


    public TrackPoint() {
    }

    public TrackPoint(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order in TrackPointDao, whose readEntity passes one value
     * per column in that same order.
     */
    public TrackPoint(Long id, Long trackId, Long time, Double latitude, Double longitude, Double altitude, Float accuracy, Float bearing, Float speed, String provider, Integer pointStatus, Double movingDistance, Long movingTime, Float nowpace, Double averpace, Double averspeed, Double colarie, String overspeed, String username) {
        this.id = id;
        this.trackId = trackId;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.speed = speed;
        this.provider = provider;
        this.pointStatus = pointStatus;
        this.movingDistance = movingDistance;
        this.movingTime = movingTime;
        this.nowpace = nowpace;
        this.averpace = averpace;
        this.averspeed = averspeed;
        this.colarie = colarie;
        this.overspeed = overspeed;
        this.username = username;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so passing null also disables delete, update and refresh.
        myDao = daoSession != null ? daoSession.getTrackPointDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTrackId() {
        return trackId;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Float getBearing() {
        return bearing;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Integer getPointStatus() {
        return pointStatus;
    }

    public void setPointStatus(Integer pointStatus) {
        this.pointStatus = pointStatus;
    }

    public Double getMovingDistance() {
        return movingDistance;
    }

    public void setMovingDistance(Double movingDistance) {
        this.movingDistance = movingDistance;
    }

    public Long getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(Long movingTime) {
        this.movingTime = movingTime;
    }

    public Float getNowpace() {
        return nowpace;
    }

    public void setNowpace(Float nowpace) {
        this.nowpace = nowpace;
    }

    public Double getAverpace() {
        return averpace;
    }

    public void setAverpace(Double averpace) {
        this.averpace = averpace;
    }

    public Double getAverspeed() {
        return averspeed;
    }

    public void setAverspeed(Double averspeed) {
        this.averspeed = averspeed;
    }

    public Double getColarie() {
        return colarie;
    }

    public void setColarie(Double colarie) {
        this.colarie = colarie;
    }

    public String getOverspeed() {
        return overspeed;
    }

    public void setOverspeed(String overspeed) {
        this.overspeed = overspeed;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** To-one relationship, resolved on first access. */
    public Track getTrack() {
        Long __key = this.trackId;
        // Reload when nothing has been resolved yet or trackId has changed since. For example,
        // after resolving for 5, calling setTrackId(7) makes this true and loads track 7. A null
        // trackId leaves the resolved key null, so every call reloads.
        if (track__resolvedKey == null || !track__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TrackDao targetDao = daoSession.getTrackDao();
            Track trackNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only keeps track and track__resolvedKey
            // assigned as a pair, in step with setTrack.
            synchronized (this) {
                track = trackNew;
            	track__resolvedKey = __key;
            }
        }
        return track;
    }

    public void setTrack(Track track) {
        synchronized (this) {
            this.track = track;
            // Keeps trackId matched to the given object and marks it resolved, so the next
            // getTrack returns this object without a load; passing null clears trackId.
            trackId = track == null ? null : track.getId();
            track__resolvedKey = trackId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is transient and is only set through __setDaoSession, so a newly built or
        // deserialized instance fails here until a DAO attaches it.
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
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
