/*
 * Creates the DAOs for Track and TrackPoint on one SQLite database and registers each under its
 * entity class with the base session. Each DAO works from its own clone of the config passed in,
 * given an identity scope of the requested type. clear empties both scopes.
 */
package com.fenberix.woyaopao.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig trackDaoConfig;
    private final DaoConfig trackPointDaoConfig;

    private final TrackDao trackDao;
    private final TrackPointDao trackPointDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache apart from the shared map entry. A map without a
        // TrackDao or TrackPointDao entry fails here with NullPointerException.
        trackDaoConfig = daoConfigMap.get(TrackDao.class).clone();
        trackDaoConfig.initIdentityScope(type);

        trackPointDaoConfig = daoConfigMap.get(TrackPointDao.class).clone();
        trackPointDaoConfig.initIdentityScope(type);

        trackDao = new TrackDao(trackDaoConfig, this);
        trackPointDao = new TrackPointDao(trackPointDaoConfig, this);

        registerDao(Track.class, trackDao);
        registerDao(TrackPoint.class, trackPointDao);
    }
    
    public void clear() {
        // Dropping cached entities makes later loads build fresh objects from the database.
        trackDaoConfig.getIdentityScope().clear();
        trackPointDaoConfig.getIdentityScope().clear();
    }

    public TrackDao getTrackDao() {
        return trackDao;
    }

    public TrackPointDao getTrackPointDao() {
        return trackPointDao;
    }

}
