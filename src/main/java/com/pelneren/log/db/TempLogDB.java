/*
 * Buffers log lines in a two-column SQLite table: a line number (row_one) and the log text
 * (row_two), both passed through mValFilter. writeLog numbers each new row with the current row
 * count, so rows are numbered 0, 1, 2 in order of writing. Reading and updating by row use the
 * row's position in an unordered select of the whole table. The update first reads the row's
 * stored line number at that position and then updates the row that has it. clearLogs empties the
 * table, so numbering restarts at 0.
 */
package com.pelneren.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.log.LogManagerConfig;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.wrapper.DBValueFilterEncryptWrapper;

import java.util.ArrayList;
import java.util.List;

public class TempLogDB {

	private TempLogDBOpenHelper mDBHelper = null;
	private SQLiteDatabase db = null;

	private LogManagerConfig mConfig;
	private String mTableName = null;
	private DBValueFilterEncryptWrapper mValFilter;
	private ConfigManager mCfgMgr;

	public TempLogDB(Context context, LogManagerConfig cfg, ConfigManager cfgMgr) {
		mConfig = cfg;
		mCfgMgr = cfgMgr;

		mValFilter = new DBValueFilterEncryptWrapper(mConfig.mEnableDataEnCrypt);
		try {
			mTableName = mCfgMgr.getTempTableName();
			mDBHelper = new TempLogDBOpenHelper(context, mCfgMgr.getTempDBName(), mTableName);
			db = mDBHelper.getWritableDatabase();
		} catch (Exception e) {
			mConfig.mTracer.fmtE("logMgr GetDB Exception", e.getMessage());
		}
	}

	/**
	 * Removes every row but keeps the table.
	 */
	public void clearLogs() {
		if (db != null) {
			String sql = "delete from " + mTableName;
			db.execSQL(sql);
		}
	}

	public void close() {
		if (db != null) {
			db.close();
			mDBHelper.close();
			db = null;
		}
	}

	/**
	 * 获得临时日志条数
	 */
	public int getTempLogCount(){
		// Stays 0 when the database is closed, so a caller cannot tell that apart from an empty
		// table.
		int logCount=0;
		if (db != null) {
			String sql = "select count(*) from " + mTableName;
			Cursor res = db.rawQuery(sql, null);
			if (res != null) {
				// count(*) always yields one row, so moving to the first row is enough.
				res.moveToFirst();
				long count=res.getLong(0);
				res.close();
				// The long count is narrowed to int for callers.
				logCount=(int)count;
			}
			
		}
		return logCount;
	}
	
	/**
	 * 读取全部日志
	 */
	public List<String> readAllLogs() {
		// Returns null when the database is closed, and an empty list when the table has no rows.
		if (db != null) {
			List<String> rel = null;
			String sql = "select * from " + mTableName;
			Cursor res = db.rawQuery(sql, null);
			if (res != null) {
				rel = new ArrayList<String>();
				while (res.moveToNext()) {
					String log = res.getString(res.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
					// Each stored text is turned back with outString, the reverse path of the
					// inString used in writeLog.
					rel.add(mValFilter.outString(log));
				}
				res.close();
			}
			return rel;
		}
		return null;
	}
	
	/**
	 * 读取指定行数的日志
	 * @param row 行数
	 */
	public String readPointRowLog(int row){
		String resLog=null;
		if (db != null) {
			String sql = "select * from " + mTableName;
			Cursor res = db.rawQuery(sql, null);
			if (res != null) {
				// moveToPosition is false for a negative row or one at or past the row count,
				// leaving the result null.
				if (res.moveToPosition(row)){
					String c = res.getString(res.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
					resLog=mValFilter.outString(c);
				}
				res.close();
			}
		}
		return resLog;
		
	}

	/**
	 * For example, with rows numbered 0 to 4, row 2 reads the stored line number of the third row,
	 * and that row alone gets newlog.
	 */
	public void updataPointRowLog(int row,String newlog){
		String lineNum=null;
		if (db != null) {
			String sql = "select * from " + mTableName;
			Cursor res = db.rawQuery(sql, null);
			if (res != null) {
				if (res.moveToPosition(row)){
					// the row's own line number, as stored, picks it out for the update
					lineNum = res.getString(res.getColumnIndex(TempLogDBOpenHelper.LINE_NUM));
				}
				res.close();
				
				// The new text is filtered the same way writeLog filters it, so readPointRowLog
				// can decode it.
				ContentValues values = new ContentValues();
				values.put(TempLogDBOpenHelper.LOG_DATA, mValFilter.inString(newlog));
				// Only the row at that position is changed; out of range, none is.
				if (lineNum != null) {
					db.update(mTableName,values, TempLogDBOpenHelper.LINE_NUM+"=?", new String[]{lineNum});
				}
			}
		}
	}
	
	/**
	 * For example, with 3 rows stored, the new row gets line number "3". row_one is the primary
	 * key, so a repeated number makes insert return -1 and writeLog false.
	 */
	public boolean writeLog(String log) {
		if (log == null) {
			mConfig.mTracer.fmtE("[TempLogDB] write temp log to db fail", "data is null");
			return false;
		}
		boolean resOk = false;
		if (mDBHelper != null) {
			try {
				// The count is read before the insert, so the first row in an empty table is
				// numbered 0.
				String ln = "" + getTempLogCount();
				ContentValues values = new ContentValues();
				values.put(TempLogDBOpenHelper.LINE_NUM, mValFilter.inString(ln));
				values.put(TempLogDBOpenHelper.LOG_DATA, mValFilter.inString(log));
				long rel = db.insert(mTableName, null, values);
				if (rel == -1) {
					resOk = false;
				} else {
					resOk = true;
				}
			} catch (Exception e) {
				// Exceptions are logged and leave resOk false, so the caller only sees a failed
				// write.
				mConfig.mTracer.fmtE("save temp log exception", e.getMessage());
				e.printStackTrace();
			}
		}
		return resOk;
	}
}
