/*
 * Holds every LogManager setting as a public mutable field. Defaults are a one-day submit
 * interval, a log maximum of 500 and minimum of 0, a file count limit of 20, 3 submit tries, key
 * indexing and encryption off, and the file name prefix "log".
 */
package com.pelneren.log;

import com.pelneren.util.MyLogger;

public class LogManagerConfig {
	/**
	 * 24 hours in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DEF_SUBMIT_TIME_INTERVAL = 24 * 3600 * 1000L;

	private static final int DEF_LOG_MAX_SIZE = 500;
	private static final int DEF_LOG_MIN_SIZE = 0;
	private static final int DEF_LOG_FILES_MAX_NUM = 20;
	private static final int DEF_LOG_SUBMIT_TRY_MAX_TIMES = 3;

	private static final boolean DEF_ENABLE_KEY_INDEX = false;
	private static final boolean DEF_ENABLE_DATA_ENCRYPT = false;

	private static final String DEF_FILE_NAME_PREFIX = "log";

	/**
	 * Gets the library's trace lines; by default they go to MyLogger.
	 */
	public TraceI mTracer = new TraceI() {
		@Override
		public void fmtI(String what, String detail) {
			MyLogger.logI("LogManager", what + ": " + detail);
		}

		@Override
		public void fmtE(String what, String detail) {
			MyLogger.logE("LogManager", what + ": " + detail);
		}
	};
	public long mSubmitTimeInterval = DEF_SUBMIT_TIME_INTERVAL;
	public boolean mEableKeyIndex = DEF_ENABLE_KEY_INDEX;
	public String mServerURL = null;
	public String mNetTryerUrl = null;
	public String mDataDir = null;
	public String mImsi = null;

	/**
	 * LogManager moves the temp store into a submit file when the temp count equals this value.
	 */
	public int mLogMaxSize = DEF_LOG_MAX_SIZE;
	public int mLogMinSize = DEF_LOG_MIN_SIZE;
	public int mLogFilesMaxNum = DEF_LOG_FILES_MAX_NUM;

	public boolean mEnableDataEnCrypt = DEF_ENABLE_DATA_ENCRYPT;
	public String mFileNamePrefix = DEF_FILE_NAME_PREFIX;

	public String mSessionID = null;
	public String mUID = null;
	public String mVersion = null;

	public int mSubmutTryMaxTimes = DEF_LOG_SUBMIT_TRY_MAX_TIMES;
}
