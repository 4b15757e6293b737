/*
 * Wraps android.util.Log so that every message is dropped while the static isVisible flag is
 * false, and adds two time formatters.
 */
package com.pelneren.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLogger {
	/**
	 * Global switch read on every call, so changing it affects all callers at once.
	 */
	public static boolean isVisible = true;
    public static void logV(String tag, String message) {
        if(isVisible)
        Log.v(tag, message);
    }
    public static String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		// The sub-second remainder is dropped. For example, 3,725,000 ms gives 3725 s, then 62 min
		// 5 s, then 1 h 2 min, returned as "1 Hour2 Minute5 Second".
		second = (int) (l / 1000);

		if (second >= 60) {
			minute = second / 60; // 取整
			second = second % 60; // 取余
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		return (hour + " Hour" + minute + " Minute" + second + " Second");
	}
    public static void logD(String tag, String message) {
        if(isVisible)
        Log.d(tag, message);
    }
    public static void logI(String tag, String message) {
        if(isVisible)
        Log.i(tag, message);
    }
    public static void logW(String tag, String message) {
        if(isVisible)
        Log.w(tag, message);
    }
    public static void logE(String tag, String message) {
        if(isVisible)
        Log.e(tag, message);
    }
    /**
     * 将毫秒转为对应的时间
     * @param timemillis
     * @return
     */
    public static String convertTimeMillis(long timemillis) {
    	Date date = new Date(timemillis);
    	// Formats in the default time zone and locale.
    	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
