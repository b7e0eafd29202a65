/*
 * Maps TrackPoint objects to rows of the TRACK_POINT SQLite table as a greenDAO AbstractDao, and
 * the base class calls the overridden methods here. Properties fixes each field's column ordinal
 * and name. createTable, bindValues and both readEntity methods must keep that same order, with
 * bindValues using ordinal plus one because statement parameters start at 1. On insert, a null id
 * leaves _id unbound so SQLite assigns it, and updateKeyAfterInsert copies that row id back into
 * the entity. attachEntity hands this DAO's session to entities, and _queryTrack_TrackPoints
 * returns a track's points in time order from one lazily built query.
 */
package com.fenberix.woyaopao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * DAO for table "TRACK_POINT".
 */
public class TrackPointDao extends AbstractDao<TrackPoint, Long> {

    public static final String TABLENAME = "TRACK_POINT";

    /**
     * Properties of entity TrackPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the column ordinal, Java type, field name, primary-key flag and
         * column name; the ordinals must match bindValues (ordinal plus one) and readEntity
         * (offset plus ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TrackId = new Property(1, Long.class, "trackId", false, "TRACK_ID");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property Latitude = new Property(3, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Altitude = new Property(5, Double.class, "altitude", false, "ALTITUDE");
        public final static Property Accuracy = new Property(6, Float.class, "accuracy", false, "ACCURACY");
        public final static Property Bearing = new Property(7, Float.class, "bearing", false, "BEARING");
        public final static Property Speed = new Property(8, Float.class, "speed", false, "SPEED");
        public final static Property Provider = new Property(9, String.class, "provider", false, "PROVIDER");
        public final static Property PointStatus = new Property(10, Integer.class, "pointStatus", false, "POINT_STATUS");
        public final static Property MovingDistance = new Property(11, Double.class, "movingDistance", false, "MOVING_DISTANCE");
        public final static Property MovingTime = new Property(12, Long.class, "movingTime", false, "MOVING_TIME");
        public final static Property Nowpace = new Property(13, Float.class, "nowpace", false, "NOWPACE");
        public final static Property Averpace = new Property(14, Double.class, "averpace", false, "AVERPACE");
        public final static Property Averspeed = new Property(15, Double.class, "averspeed", false, "AVERSPEED");
        public final static Property Colarie = new Property(16, Double.class, "colarie", false, "COLARIE");
        public final static Property Overspeed = new Property(17, String.class, "overspeed", false, "OVERSPEED");
        public final static Property Username = new Property(18, String.class, "username", false, "USERNAME");
    };

    /**
     * Handed to entities in attachEntity; it stays null with the one-argument constructor, which
     * leaves attached entities without a session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryTrack_TrackPoints and reused after that; its creation is
     * guarded by this DAO's monitor.
     */
    private Query<TrackPoint> track_TrackPointsQuery;

    public TrackPointDao(DaoConfig config) {
        super(config);
    }

    public TrackPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, schema setup can run against an existing database without failing on
        // the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid, which updateKeyAfterInsert
        // relies on; Float fields are stored as REAL and the Integer field as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACK_POINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TRACK_ID\" INTEGER ," + // 1: trackId
                "\"TIME\" INTEGER ," + // 2: time
                "\"LATITUDE\" REAL ," + // 3: latitude
                "\"LONGITUDE\" REAL ," + // 4: longitude
                "\"ALTITUDE\" REAL ," + // 5: altitude
                "\"ACCURACY\" REAL ," + // 6: accuracy
                "\"BEARING\" REAL ," + // 7: bearing
                "\"SPEED\" REAL ," + // 8: speed
                "\"PROVIDER\" TEXT ," + // 9: provider
                "\"POINT_STATUS\" INTEGER ," + // 10: pointStatus
                "\"MOVING_DISTANCE\" REAL ," + // 11: movingDistance
                "\"MOVING_TIME\" INTEGER ," + // 12: movingTime
                "\"NOWPACE\" REAL ," + // 13: nowpace
                "\"AVERPACE\" REAL ," + // 14: averpace
                "\"AVERSPEED\" REAL ," + // 15: averspeed
                "\"COLARIE\" REAL ," + // 16: colarie
                "\"OVERSPEED\" TEXT ," + // 17: overspeed
                "\"USERNAME\" TEXT);"); // 18: username
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists, no error is raised when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACK_POINT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrackPoint entity) {
        // The base class can reuse this statement across entities, so clearing first makes every
        // null field bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite generates the key; a non-null id is written
        // as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindLong(2, trackId);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(4, latitude);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }

        Double altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(6, altitude);
        }

        Float accuracy = entity.getAccuracy();
        if (accuracy != null) {
            // The Float widens to double because SQLiteStatement has no float binder; readEntity
            // narrows it back with getFloat.
            stmt.bindDouble(7, accuracy);
        }

        Float bearing = entity.getBearing();
        if (bearing != null) {
            stmt.bindDouble(8, bearing);
        }

        Float speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(9, speed);
        }

        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(10, provider);
        }

        Integer pointStatus = entity.getPointStatus();
        if (pointStatus != null) {
            // The Integer pointStatus is stored through bindLong and read back with getInt.
            stmt.bindLong(11, pointStatus);
        }

        Double movingDistance = entity.getMovingDistance();
        if (movingDistance != null) {
            stmt.bindDouble(12, movingDistance);
        }

        Long movingTime = entity.getMovingTime();
        if (movingTime != null) {
            stmt.bindLong(13, movingTime);
        }

        Float nowpace = entity.getNowpace();
        if (nowpace != null) {
            stmt.bindDouble(14, nowpace);
        }

        Double averpace = entity.getAverpace();
        if (averpace != null) {
            stmt.bindDouble(15, averpace);
        }

        Double averspeed = entity.getAverspeed();
        if (averspeed != null) {
            stmt.bindDouble(16, averspeed);
        }

        Double colarie = entity.getColarie();
        if (colarie != null) {
            stmt.bindDouble(17, colarie);
        }

        String overspeed = entity.getOverspeed();
        if (overspeed != null) {
            stmt.bindString(18, overspeed);
        }

        String username = entity.getUsername();
        if (username != null) {
            // Parameter 19 is the last column, username, which has ordinal 18.
            stmt.bindString(19, username);
        }
    }

    @Override
    protected void attachEntity(TrackPoint entity) {
        super.attachEntity(entity);
        // Gives each entity the base class attaches the session from the two-argument constructor,
        // enabling getTrack and the entity's delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column, at offset plus 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TrackPoint readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so a query that puts
        // other columns first can still read it. Each NULL column becomes null rather than the
        // primitive default 0.
        TrackPoint entity = new TrackPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // trackId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // latitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // altitude
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // accuracy
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // bearing
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // speed
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // provider
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // pointStatus
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // movingDistance
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // movingTime
            cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13), // nowpace
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // averpace
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // averspeed
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // colarie
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // overspeed
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // username
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackPoint entity, int offset) {
        // Overwrites every field of an existing instance from the row, including nulls for NULL
        // columns, so an object can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLatitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setAltitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setAccuracy(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setBearing(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setSpeed(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setProvider(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPointStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMovingDistance(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setMovingTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setNowpace(cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13));
        entity.setAverpace(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setAverspeed(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setColarie(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setOverspeed(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUsername(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrackPoint entity, long rowId) {
        // rowId is the value SQLite assigned, which equals _id because that column aliases rowid;
        // writing it back lets a later update or delete find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TrackPoint entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on existing rows of this entity.
        return true;
    }

    /** Internal query to resolve the "trackPoints" to-many relationship of Track. */
    public List<TrackPoint> _queryTrack_TrackPoints(Long trackId) {
        synchronized (this) {
            // Built once under the lock; the null in the where clause only fills parameter 0,
            // which is set again on every call below.
            if (track_TrackPointsQuery == null) {
                QueryBuilder<TrackPoint> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TrackId.eq(null));
                // T is the table alias the query builder uses, so the results come back in
                // ascending TIME order.
                queryBuilder.orderRaw("T.\"TIME\" ASC");
                track_TrackPointsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the shared query, so setting
        // parameter 0 here does not clash with a call on another thread.
        Query<TrackPoint> query = track_TrackPointsQuery.forCurrentThread();
        // For example, a trackId of 12 returns every row whose TRACK_ID is 12, ordered by TIME.
        query.setParameter(0, trackId);
        return query.list();
    }

}
