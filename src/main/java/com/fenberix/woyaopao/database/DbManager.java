/*
 * Lazily creates a single manager that opens the greenDAO track database and keeps one DaoSession.
 * It reopens the database when App.app no longer matches the stored context.
 */
package com.fenberix.woyaopao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.greendao.DaoMaster;
import com.fenberix.woyaopao.greendao.DaoSession;

/**
 * 轨迹数据库(greenDAO)的打开与会话
 */
public class DbManager {
	private static final String DB_NAME = "woyaopao-track-db";

	private static DbManager instance;

	private Context dbContext;
	private DaoSession daoSession;

	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	/**
	 * 打开数据库, 已打开时不重复打开(应用对象重建时重新打开)
	 */
	public synchronized void init() {
		// Opens a new session when there is none yet or when App.app is a different object from
		// the one used last time. Otherwise repeated calls reuse the existing session.
		if (daoSession == null || dbContext != App.app) {
			dbContext = App.app;
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(dbContext, DB_NAME, null);
			SQLiteDatabase db = helper.getWritableDatabase();
			daoSession = new DaoMaster(db).newSession();
		}
	}

	public synchronized DaoSession getDaoSession() {
		// getDaoSession calls init itself, so callers never need to call init first.
		init();
		return daoSession;
	}
}
