/*
 * Opens the SQLite database named in Config and manages the Cache table through ORMLite. onCreate
 * builds the table, and onUpgrade drops and rebuilds it, so a version change discards all cached
 * rows. getCacheDao creates the DAO once and reuses it until close clears it, after which the next
 * call fetches a new one.
 */
package com.dradelin.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CacheDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private Dao<Cache, Integer> mCacheDao = null;

	public CacheDatabaseHelper(Context context) {
		super(context, Config.DATABASE_NAME, null, Config.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Cache.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true argument makes a missing table be ignored instead of raising an error, so
			// the rebuild still runs.
			TableUtils.dropTable(connectionSource, Cache.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void close() {
		super.close();
		mCacheDao = null;
	}

	public Dao<Cache, Integer> getCacheDao() {
		try {
			if (mCacheDao == null) {
				mCacheDao = getDao(Cache.class);
			}
			return mCacheDao;
		} catch (SQLException e) {
			// On failure the error is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

}
