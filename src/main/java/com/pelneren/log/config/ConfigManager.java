/*
 * Derives the names of the preferences file, the index and temp databases and their tables, and
 * persists the last submit time in private shared preferences. Each name getter follows one rule:
 * the plain constant when data encryption is off, otherwise the configured file-name prefix joined
 * by an underscore to a short encoded suffix, so the two modes use different storage names.
 */
package com.pelneren.log.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneren.log.LogManagerConfig;
import com.pelneren.util.MyLogger;
import com.pelneren.wrapper.SharedPrefsWrapper;

public class ConfigManager {
	private SharedPrefsWrapper mSharedPrefs;
	private LogManagerConfig mConfig;
	
	private static final String LOG_PREFS="log_prefs";
	private static final String LOG_PREFS_ENCODE="z1_prefs";
	private static final String LOG_INDEX_DB="log_index_db";
	private static final String LOG_INDEX_DB_ENCODE="z1_db";
	private static final String LOG_INDEX_TABLE="log_index_table";
	private static final String LOG_INDEX_TABLE_ENCODE="z1_table";
	private static final String LOG_TEMP_DB="log_temp_db";
	private static final String LOG_TEMP_TABLE="log_temp_table";
	private static final String LOG_TEMP_DB_ENCODE="z2_db";
	private static final String LOG_TEMP_TABLE_ENCODE="z2_table";	
	
	private static final String LAST_SUBMIT_TIME="last_submit_time";
	public static final int PROTOCOL_VERSION_HEAD_SIZE=10;
	
    public static final String LOG_LINE_END = "\n";
	
	

	/**
	 * The wrapper is opened under the name from getPrefsName, which reads mConfig, so mConfig must
	 * be assigned first; the encryption flag is passed to the wrapper too.
	 */
	public ConfigManager( Context context ,LogManagerConfig config){
		mConfig=config;		
		
	    mSharedPrefs = new SharedPrefsWrapper(context,getPrefsName(),
	        Context.MODE_PRIVATE,mConfig.mEnableDataEnCrypt);		
	}
	
	private String getPrefsName(){
		String name = LOG_PREFS;

		if (mConfig.mEnableDataEnCrypt)
		{
			name = mConfig.mFileNamePrefix+"_"+LOG_PREFS_ENCODE;
		}		
		return name;
	}
	
	public String getIndexDBName(){
		String name = LOG_INDEX_DB;

		// For example, prefix "app" with encryption on gives "app_z1_db"; with encryption off the
		// result is "log_index_db".
		if (mConfig.mEnableDataEnCrypt)
		{
			name = mConfig.mFileNamePrefix+"_"+LOG_INDEX_DB_ENCODE;
		}		
		return name;
	}
	
	public String getIndexTableName(){
		String name = LOG_INDEX_TABLE;

		if (mConfig.mEnableDataEnCrypt)
		{
			name = mConfig.mFileNamePrefix+"_"+LOG_INDEX_TABLE_ENCODE;
		}		
		return name;
	}
	
	public String getTempDBName(){
		String name = LOG_TEMP_DB;

		if (mConfig.mEnableDataEnCrypt)
		{
			name = mConfig.mFileNamePrefix+"_"+LOG_TEMP_DB_ENCODE;
		}		
		return name;
	}
	
	public String getTempTableName(){
		String name = LOG_TEMP_TABLE;

		if (mConfig.mEnableDataEnCrypt)
		{
			name = mConfig.mFileNamePrefix+"_"+LOG_TEMP_TABLE_ENCODE;
		}		
		return name;
	}
	
	public void setLastSubmitTime(long time){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putLong(LAST_SUBMIT_TIME, time);
		mConfig.mTracer.fmtI("setLastSubmitTime", MyLogger.convertTimeMillis(time));
		// commit writes synchronously, so the stored value is on disk when this method returns.
		editor.commit();
	}
	
	public long getLastSubmitTime(){
		// Returns 0 when no submit time was ever stored; isNeedSubmit treats 0 as a first run.
		long time = mSharedPrefs.getLong(LAST_SUBMIT_TIME, 0L);
		mConfig.mTracer.fmtI("getLastSubmitTime",  MyLogger.convertTimeMillis(time));
		return time;
	}
	
}
