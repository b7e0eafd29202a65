/*
 * Maps Track objects to the TRACK table for greenDAO. Properties names each column with its
 * position, createTable and dropTable manage the schema, bindValues writes an entity into an
 * insert or update statement, and the two readEntity methods build or refill an entity from a
 * cursor row. All of these share one column order. Adding or moving a column therefore means
 * changing Properties, the CREATE statement, the bind indexes, both readEntity methods and the
 * Track constructor argument order together. The DaoSession given to the two-argument constructor
 * is attached to each Track the DAO manages.
 */
package com.fenberix.woyaopao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TRACK".
 */
public class TrackDao extends AbstractDao<Track, Long> {

    /**
     * This is the same table name that appears quoted in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "TRACK";

    /**
     * Properties of entity Track.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to the "_id" column, the only primary key. It is a Long so that a new Track can
         * have no id until insert assigns one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * UNIQUE_MACK is a plain TEXT column with no uniqueness constraint. TrackDb stores the
         * server record id here after upload and looks tracks up by it.
         */
        public final static Property UniqueMack = new Property(1, String.class, "uniqueMack", false, "UNIQUE_MACK");
        public final static Property Version = new Property(2, Integer.class, "version", false, "VERSION");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        /**
         * BeginTime is the only property typed as primitive long, which matches its NOT NULL
         * column.
         */
        public final static Property BeginTime = new Property(5, long.class, "beginTime", false, "BEGIN_TIME");
        public final static Property EndTime = new Property(6, Long.class, "endTime", false, "END_TIME");
        public final static Property PointsNum = new Property(7, Integer.class, "pointsNum", false, "POINTS_NUM");
        public final static Property FirstPointTime = new Property(8, Long.class, "firstPointTime", false, "FIRST_POINT_TIME");
        public final static Property LastPointTime = new Property(9, Long.class, "lastPointTime", false, "LAST_POINT_TIME");
        public final static Property MovingTime = new Property(10, Long.class, "movingTime", false, "MOVING_TIME");
        public final static Property MovingDistance = new Property(11, Double.class, "movingDistance", false, "MOVING_DISTANCE");
        public final static Property SimulateTime = new Property(12, Long.class, "simulateTime", false, "SIMULATE_TIME");
        public final static Property Aid = new Property(13, String.class, "aid", false, "AID");
        public final static Property RecordStatus = new Property(14, Integer.class, "recordStatus", false, "RECORD_STATUS");
        public final static Property Username = new Property(15, String.class, "username", false, "USERNAME");
        public final static Property Nowpace = new Property(16, Double.class, "nowpace", false, "NOWPACE");
        public final static Property Averpace = new Property(17, Double.class, "averpace", false, "AVERPACE");
        public final static Property Nowspeed = new Property(18, Double.class, "nowspeed", false, "NOWSPEED");
        public final static Property Averspeed = new Property(19, Double.class, "averspeed", false, "AVERSPEED");
        public final static Property Colarie = new Property(20, Double.class, "colarie", false, "COLARIE");
        public final static Property Overspeed = new Property(21, String.class, "overspeed", false, "OVERSPEED");
        public final static Property Largestpace = new Property(22, Double.class, "largestpace", false, "LARGESTPACE");
        public final static Property Largestaltitude = new Property(23, Double.class, "largestaltitude", false, "LARGESTALTITUDE");
        public final static Property Largestaverspeed = new Property(24, Double.class, "largestaverspeed", false, "LARGESTAVERSPEED");
        public final static Property Lastkmtime = new Property(25, Long.class, "lastkmtime", false, "LASTKMTIME");
        public final static Property Nowkmtime = new Property(26, Long.class, "nowkmtime", false, "NOWKMTIME");
        public final static Property LastNkmtime = new Property(27, Long.class, "lastNkmtime", false, "LAST_NKMTIME");
        public final static Property LastmovingDistance = new Property(28, Double.class, "lastmovingDistance", false, "LASTMOVING_DISTANCE");
        public final static Property Location = new Property(29, String.class, "location", false, "LOCATION");
    };

    /**
     * Kept so attachEntity can hand the session to each Track. It stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;

    public TrackDao(DaoConfig config) {
        super(config);
    }

    public TrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS. Running it
        // against an existing table then does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id stops SQLite from reusing the ids of deleted rows, so a deleted
        // track's id never comes back. Only BEGIN_TIME is NOT NULL; every other column accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UNIQUE_MACK\" TEXT ," + // 1: uniqueMack
                "\"VERSION\" INTEGER ," + // 2: version
                "\"NAME\" TEXT ," + // 3: name
                "\"DESCRIPTION\" TEXT ," + // 4: description
                "\"BEGIN_TIME\" INTEGER NOT NULL ," + // 5: beginTime
                "\"END_TIME\" INTEGER ," + // 6: endTime
                "\"POINTS_NUM\" INTEGER ," + // 7: pointsNum
                "\"FIRST_POINT_TIME\" INTEGER ," + // 8: firstPointTime
                "\"LAST_POINT_TIME\" INTEGER ," + // 9: lastPointTime
                "\"MOVING_TIME\" INTEGER ," + // 10: movingTime
                "\"MOVING_DISTANCE\" REAL ," + // 11: movingDistance
                "\"SIMULATE_TIME\" INTEGER ," + // 12: simulateTime
                "\"AID\" TEXT ," + // 13: aid
                "\"RECORD_STATUS\" INTEGER ," + // 14: recordStatus
                "\"USERNAME\" TEXT ," + // 15: username
                "\"NOWPACE\" REAL ," + // 16: nowpace
                "\"AVERPACE\" REAL ," + // 17: averpace
                "\"NOWSPEED\" REAL ," + // 18: nowspeed
                "\"AVERSPEED\" REAL ," + // 19: averspeed
                "\"COLARIE\" REAL ," + // 20: colarie
                "\"OVERSPEED\" TEXT ," + // 21: overspeed
                "\"LARGESTPACE\" REAL ," + // 22: largestpace
                "\"LARGESTALTITUDE\" REAL ," + // 23: largestaltitude
                "\"LARGESTAVERSPEED\" REAL ," + // 24: largestaverspeed
                "\"LASTKMTIME\" INTEGER ," + // 25: lastkmtime
                "\"NOWKMTIME\" INTEGER ," + // 26: nowkmtime
                "\"LAST_NKMTIME\" INTEGER ," + // 27: lastNkmtime
                "\"LASTMOVING_DISTANCE\" REAL ," + // 28: lastmovingDistance
                "\"LOCATION\" TEXT);"); // 29: location
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Track entity) {
        // The statement is reused, and a nullable field is bound only when it is non-null.
        // Clearing first makes each unbound parameter NULL; without it, a null field would keep
        // the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound and therefore NULL, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uniqueMack = entity.getUniqueMack();
        if (uniqueMack != null) {
            stmt.bindString(2, uniqueMack);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(3, version);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
        // beginTime is bound with no null check, matching its NOT NULL column and its primitive
        // property type.
        stmt.bindLong(6, entity.getBeginTime());

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(7, endTime);
        }

        Integer pointsNum = entity.getPointsNum();
        if (pointsNum != null) {
            stmt.bindLong(8, pointsNum);
        }

        Long firstPointTime = entity.getFirstPointTime();
        if (firstPointTime != null) {
            stmt.bindLong(9, firstPointTime);
        }

        Long lastPointTime = entity.getLastPointTime();
        if (lastPointTime != null) {
            stmt.bindLong(10, lastPointTime);
        }

        Long movingTime = entity.getMovingTime();
        if (movingTime != null) {
            stmt.bindLong(11, movingTime);
        }

        Double movingDistance = entity.getMovingDistance();
        if (movingDistance != null) {
            stmt.bindDouble(12, movingDistance);
        }

        Long simulateTime = entity.getSimulateTime();
        if (simulateTime != null) {
            stmt.bindLong(13, simulateTime);
        }

        String aid = entity.getAid();
        if (aid != null) {
            stmt.bindString(14, aid);
        }

        Integer recordStatus = entity.getRecordStatus();
        if (recordStatus != null) {
            stmt.bindLong(15, recordStatus);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(16, username);
        }

        Double nowpace = entity.getNowpace();
        if (nowpace != null) {
            stmt.bindDouble(17, nowpace);
        }

        Double averpace = entity.getAverpace();
        if (averpace != null) {
            stmt.bindDouble(18, averpace);
        }

        Double nowspeed = entity.getNowspeed();
        if (nowspeed != null) {
            stmt.bindDouble(19, nowspeed);
        }

        Double averspeed = entity.getAverspeed();
        if (averspeed != null) {
            stmt.bindDouble(20, averspeed);
        }

        Double colarie = entity.getColarie();
        if (colarie != null) {
            stmt.bindDouble(21, colarie);
        }

        String overspeed = entity.getOverspeed();
        if (overspeed != null) {
            stmt.bindString(22, overspeed);
        }

        Double largestpace = entity.getLargestpace();
        if (largestpace != null) {
            stmt.bindDouble(23, largestpace);
        }

        Double largestaltitude = entity.getLargestaltitude();
        if (largestaltitude != null) {
            stmt.bindDouble(24, largestaltitude);
        }

        Double largestaverspeed = entity.getLargestaverspeed();
        if (largestaverspeed != null) {
            stmt.bindDouble(25, largestaverspeed);
        }

        Long lastkmtime = entity.getLastkmtime();
        if (lastkmtime != null) {
            stmt.bindLong(26, lastkmtime);
        }

        Long nowkmtime = entity.getNowkmtime();
        if (nowkmtime != null) {
            stmt.bindLong(27, nowkmtime);
        }

        Long lastNkmtime = entity.getLastNkmtime();
        if (lastNkmtime != null) {
            stmt.bindLong(28, lastNkmtime);
        }

        Double lastmovingDistance = entity.getLastmovingDistance();
        if (lastmovingDistance != null) {
            stmt.bindDouble(29, lastmovingDistance);
        }

        String location = entity.getLocation();
        if (location != null) {
            // Index 30 is the last parameter and matches LOCATION's ordinal 29, because bind
            // indexes are one-based.
            stmt.bindString(30, location);
        }
    }

    /**
     * After the base class attaches the entity, the stored session is set on the Track so the
     * Track can use that same session for its own lookups.
     */
    @Override
    protected void attachEntity(Track entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset. A NULL there gives a null key rather than
        // a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Track readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, with offset shifting every index so the same code
        // works when the Track columns start partway into a wider row. Each nullable column is
        // checked with isNull first because the cursor's typed getters cannot return null.
        Track entity = new Track( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uniqueMack
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.getLong(offset + 5), // beginTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // endTime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // pointsNum
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // firstPointTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // lastPointTime
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // movingTime
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // movingDistance
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // simulateTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // aid
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // recordStatus
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // username
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // nowpace
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // averpace
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // nowspeed
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // averspeed
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // colarie
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // overspeed
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // largestpace
            cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23), // largestaltitude
            cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24), // largestaverspeed
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // lastkmtime
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // nowkmtime
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // lastNkmtime
            cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28), // lastmovingDistance
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // location
        );
        // The new Track is returned without a session. The base class attaches it afterwards
        // through attachEntity.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Track entity, int offset) {
        // Overwrites every field of an existing Track from the row instead of building a new
        // object. A NULL column sets its field to null, which clears any value the entity held
        // before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueMack(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // As in the other readEntity, BEGIN_TIME is read without a null check because the column
        // is NOT NULL.
        entity.setBeginTime(cursor.getLong(offset + 5));
        entity.setEndTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPointsNum(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFirstPointTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLastPointTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setMovingTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setMovingDistance(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setSimulateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setAid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRecordStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setUsername(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNowpace(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setAverpace(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setNowspeed(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setAverspeed(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setColarie(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setOverspeed(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLargestpace(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setLargestaltitude(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setLargestaverspeed(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
        entity.setLastkmtime(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setNowkmtime(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setLastNkmtime(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setLastmovingDistance(cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28));
        entity.setLocation(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Track entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so SQLite's row id is the key. Storing it on the entity
        // means the Track passed to insert carries its new id afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Track entity) {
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
        // Returning true allows update and refresh calls on Track rows. TrackDb's update and
        // updateBy depend on this.
        return true;
    }

}
