/*
 * Stores one row per key that points to a log file name and a line number, in a SQLite table whose
 * database and table names come from the ConfigManager. Every key, file name and line number goes
 * through mValFilter before it is written or matched, so lookups compare the filtered form with
 * what is stored. writeData replaces an existing row by first deleting it and then inserting. The
 * database opens in the constructor; if that fails, or after close, db is null and every method
 * returns null, false, -1 or nothing without touching SQLite.
 */
package com.pelneren.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.log.LogManagerConfig;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.log.data.LogIndexResource;
import com.pelneren.wrapper.DBValueFilterEncryptWrapper;

public class IndexDB {
	/**
	 * Used only to open the database and to close it in close().
	 */
	private IndexDBOpenHelper mDBHelper = null;
	/**
	 * Null when opening failed or after close; every method checks it first.
	 */
	private SQLiteDatabase db = null;

	private LogManagerConfig mConfig;
	private String mTableName = null;
	private DBValueFilterEncryptWrapper mValFilter;
	private ConfigManager mCfgMgr;

	public IndexDB(Context context, LogManagerConfig cfg, ConfigManager cfgMgr) {
		mConfig = cfg;
		mCfgMgr = cfgMgr;

		mValFilter = new DBValueFilterEncryptWrapper(mConfig.mEnableDataEnCrypt);
		try {
			mTableName = mCfgMgr.getIndexTableName();
			mDBHelper = new IndexDBOpenHelper(context, mCfgMgr.getIndexDBName(), mTableName);
			db = mDBHelper.getWritableDatabase();
		} catch (Exception e) {
			// The error is only logged, so the object still gets built but with a null db.
			mConfig.mTracer.fmtE("logMgr GetDB Exception", e.getMessage());
		}
	}

	private int deleteDataByKey(String key) {
		if (db != null && key != null) {
			// Returns the number of rows deleted, which may be 0; -1 only means the database is
			// closed or the key is null.
			return db.delete(mTableName, "key=?", new String[] { mValFilter.inString(key) });
		}
		return -1;
	}

	private boolean isHaveData(String key) {
		if (db != null) {
			String sql = "select * from " + mTableName + " where key=?";
			Cursor res = db.rawQuery(sql, new String[] { String.valueOf(mValFilter.inString(key)) });
			// Only the match count is needed, so the cursor is closed before the result is used.
			boolean found = res.getCount() > 0;
			res.close();
			if (found) {
				return true;
			}
		}
		return false;
	}

	public void close() {
		if (db != null) {
			db.close();
			mDBHelper.close();
			// Nulling db lets a second close() and all later calls skip SQLite.
			db = null;
		}
	}

	public void deleteDataByFileName(String file) {
		if (db != null && file != null) {
			// Removes every index row that points to this file, whatever its key.
			db.delete(mTableName, "file_name=?", new String[] { mValFilter.inString(file) });
		}
	}

	public int modifyDataOfFileName(String oldFile, String newFile) {
		if (db != null && oldFile != null && newFile != null) {
			ContentValues cv = new ContentValues();
			cv.put("file_name", mValFilter.inString(newFile));
			// Returns the number of rows moved to the new name, or -1 when the database is closed
			// or either name is null.
			return db.update(mTableName, cv, "file_name=?", new String[] { mValFilter.inString(oldFile) });
		}
		return -1;
	}

	public LogIndexResource readData(String key) {
		if (db != null) {
			LogIndexResource rel = null;
			String sql = "select * from " + mTableName + " where key=?";
			Cursor res = db.rawQuery(sql, new String[] { String.valueOf(mValFilter.inString(key)) });
			if (res != null) {
				if (res.getCount() > 0) {
					rel = new LogIndexResource();
					// Only the first matching row is read; buildByCoursor decodes its columns
					// through the same filter.
					res.moveToFirst();
					rel.buildByCoursor(res, mValFilter);
				}
				res.close();
			}
			return rel;
		}
		return null;
	}

	public void writeData(LogIndexResource data) {
		if (data == null) {
			mConfig.mTracer.fmtE("[IndexDB] write db data fail", "data is null");
			return;
		}
		if (db != null) {
			// Deleting before inserting means a key written here ends up with one row, holding the
			// newest file and line.
			if (isHaveData(data.key)) {
				// A delete that finds nothing returns 0, not -1, so only a closed database or a
				// null key stops the write here.
				if (deleteDataByKey(data.key) == -1) {
					mConfig.mTracer.fmtE("[IndexDB] write db data fail", "delete old data fail");
					return;
				}
			}
			ContentValues values = new ContentValues();
			values.put("key", mValFilter.inString(data.key));
			values.put("file_name", mValFilter.inString(data.fileName));
			values.put("line_num", mValFilter.inInt(data.lineNum));
			// SQLiteDatabase.insert returns -1 on error instead of throwing, so a failure is only
			// logged.
			long res = db.insert(mTableName, null, values);
			if (res == -1) {
				mConfig.mTracer.fmtE("[IndexDB] write db data fail", "insert data fail");
			}
		}
	}
}
