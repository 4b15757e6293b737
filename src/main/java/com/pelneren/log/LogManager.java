/*
 * Stores serialized log items in a temp log database and moves them into a submit file whenever
 * the count reaches mLogMaxSize; LogSubmitManager uploads those files. With key indexing on, each
 * keyed item gets an index record holding a file name and a 1-based line number. getItem and
 * setItem use that record to reach the item, either in the temp database or in a submit file. The
 * constructor shares one ConfigManager among the index DB, the temp DB and the submit manager.
 */
package com.pelneren.log;

import android.content.Context;

import com.pelneren.io.NetConnectTester;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.log.data.LogFileManager;
import com.pelneren.log.data.LogIndexResource;
import com.pelneren.log.data.LogSubmitManager;
import com.pelneren.log.db.IndexDB;
import com.pelneren.log.db.TempLogDB;

import java.util.List;

public class LogManager {
	/**
	 * File name stored in index records for items that are still in the temp database and not yet
	 * in a submit file.
	 */
	private static final String LOG_TEMP_FILE_NAME = "templog";

	private Context mContext;
	private LogManagerConfig mConfig;
	private LogFileManager mFileMgr;
	private IndexDB mIndexDB;
	private LogSubmitManager mSubmitMgr;
	private TempLogDB mLogDB;

	public LogManager(Context context, LogManagerConfig config) {
		mContext = context;
		mConfig = config;
		ConfigManager cfgMgr = new ConfigManager(mContext, mConfig);
		
		mIndexDB = new IndexDB(mContext, mConfig, cfgMgr);
		mLogDB = new TempLogDB(mContext, mConfig, cfgMgr);
		mFileMgr = new LogFileManager(mConfig);
		mSubmitMgr = new LogSubmitManager(mFileMgr, mIndexDB, mLogDB, mConfig, cfgMgr);
	}

	private boolean modifyLog(LogIndexResource res, String newData) {
		boolean ret = true;
		String fileName = res.getFileName();
		int lineNum = res.getLineNum();

		if (fileName.equals(LOG_TEMP_FILE_NAME)) {
			// indicate the log data is in temp file
			mLogDB.updataPointRowLog(lineNum - 1, newData);
		} else {
			mFileMgr.modifyLogByLine(fileName, lineNum, newData);
		}

		return ret;
	}

	private void moveTempToSubmit() {
		List<String> lastLogs = mLogDB.readAllLogs();
		if (null == lastLogs || 0 == lastLogs.size()) {
			return;
		}

		// A null file name means the save failed, so the temp logs are kept and the index still
		// points at the temp rows.
		String submitFileName = mFileMgr.saveLogsToSubmit(lastLogs);
		if (null != submitFileName) {
			mLogDB.clearLogs();

			if (mConfig.mEableKeyIndex) {
				// Points the index records filed under templog at the new submit file name,
				// keeping the line numbers they were written with.
				if (mIndexDB.modifyDataOfFileName(LOG_TEMP_FILE_NAME, submitFileName) == -1) {
					mConfig.mTracer.fmtE("modify index DB data fail", "modify file name");
				}
			}
		}
	}

	private String readLog(LogIndexResource res) {
		String logData = null;
		String fileName = res.getFileName();
		int lineNum = res.getLineNum();

		if (fileName.equals(LOG_TEMP_FILE_NAME)) {
			// indicate the log data is in temp file
			logData = mLogDB.readPointRowLog(lineNum - 1);
		} else {
			logData = mFileMgr.readDataByLine(fileName, lineNum);
		}

		return logData;
	}

	private boolean saveLog(String logData, String key) {
		boolean succ = true;
		int tempLogCount = mLogDB.getTempLogCount();

		// The first check flushes a full temp store before the write, so the new item does not go
		// past the limit. The second check flushes right after a write that reaches the limit;
		// with a maximum of 500, the 500th item triggers the move.
		if (tempLogCount == mConfig.mLogMaxSize) {
			moveTempToSubmit();
		}

		succ = writeLogToTemp(logData, key);

		if (!succ) {
			mConfig.mTracer.fmtE("save log fail", "write log to temp file fail");
		}

		tempLogCount = mLogDB.getTempLogCount();
		if (tempLogCount == mConfig.mLogMaxSize) {
			moveTempToSubmit();
		}

		return succ;
	}

	private boolean writeLogToTemp(String logData, String key) {
		boolean succ = true;

		succ = mLogDB.writeLog(logData);
		if (mConfig.mEableKeyIndex && key != null) {
			LogIndexResource res = new LogIndexResource();
			res.setKey(key);
			res.setFileName(LOG_TEMP_FILE_NAME);
			// The count read just after the write is used as the row's 1-based line, for example 3
			// for the third temp log.
			res.setLineNum(mLogDB.getTempLogCount());
			mIndexDB.writeData(res);
		}

		return succ;
	}

	public boolean addItem(LogParcelableI item) {
		return addItem(null, item);
	}

	public boolean addItem(String key, LogParcelableI item) {
		boolean succ = true;

		LogParcel parcel = new LogParcel();
		item.writeToParcel(parcel);
		String logData = parcel.getData();

		succ = saveLog(logData, key);
		if (!succ) {
			mConfig.mTracer.fmtE(" add log itme fail", null);
		} else {
			mConfig.mTracer.fmtI(" add log item succ", null);
		}

		return succ;
	}

	public boolean doSubmitLog(){
		return mSubmitMgr.doSubmit();
	}
	
	public void exit() {
		mIndexDB.close();
		mLogDB.close();
	}

	/**
	 * Returns false when the key has no index record or its line can't be read. Otherwise it fills
	 * item in place from the stored data.
	 */
	public boolean getItem(String key, LogParcelableI item) {
		boolean ret = true;
		LogIndexResource res = mIndexDB.readData(key);

		if (null == res) {
			ret = false;
			mConfig.mTracer.fmtE("get log item fail", "get index db resourec fail");
		} else {
			String logData = readLog(res);
			if (null == logData) {
				ret = false;
				mConfig.mTracer.fmtE("get log item fail", "get log from file fail");
			} else {
				mConfig.mTracer.fmtI("get log item succ", "key is " + key);
				LogParcel parcel = new LogParcel();
				parcel.setData(logData);
				item.readFromParcel(item, parcel);
			}
		}
		return ret;
	}

	/**
	 * Only items that already have an index record can be set. The new data overwrites the stored
	 * line at its indexed location.
	 */
	public boolean setItem(String key, LogParcelableI item) {
		boolean ret = true;
		LogParcel parcel = new LogParcel();
		item.writeToParcel(parcel);
		String newLogData = parcel.getData();

		LogIndexResource res = mIndexDB.readData(key);
		if (null == res) {
			ret = false;
			mConfig.mTracer.fmtE("set log item fail", "get index db data null");
		} else {
			ret = modifyLog(res, newLogData);

			if (!ret) {
				mConfig.mTracer.fmtE(" set log item fail", "modify log file fail");
			} else {
				mConfig.mTracer.fmtI(" set log item succ", "key is " + key);
			}
		}

		return ret;
	}

	public void setNetConnectTester(NetConnectTester tester) {
		mSubmitMgr.setNetConnectTester(tester);
	}

	/**
	 * Returns true without doing anything when the submit manager says it is not yet time.
	 * Otherwise it first flushes the temp logs into a submit file so they go out in the same
	 * upload, and it records success only when doSubmit returns true.
	 */
	public boolean submitLog() {
		boolean succ = true;

		boolean needSubmit = mSubmitMgr.isNeedSubmit();
		if (!needSubmit) {
			return succ;
		}

		mConfig.mTracer.fmtI(" time to submit log", "begin");

		moveTempToSubmit();

		succ = mSubmitMgr.doSubmit();

		if (succ) {
			mConfig.mTracer.fmtI(" submitLog", "success");
			mSubmitMgr.submitSucc();
		}

		mConfig.mTracer.fmtI(" submitLog", "finish");
		return succ;
	}
}
