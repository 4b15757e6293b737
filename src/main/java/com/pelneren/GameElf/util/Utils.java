/*
 * Holds shared intent and response key constants and three small helpers. One flattens a map to
 * text, one reads a string from the app's manifest meta-data, and one logs each map of a list
 * through MyLogger.
 */
package com.pelneren.GameElf.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelneren.util.MyLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class Utils {
	public static final String EXTRA_MESSAGE = "message";
	protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
	protected static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String RESPONSE_ERRCODE = "errcode";
	public static final String RESPONSE_CONTENT = "content";
	public static final String RESPONSE_METHOD = "method";
	public static final String TAG = "Utils";
	
	// 将Map转为String
	public static String MapToString(Map<String, Object> map) {
		// Each entry becomes "key=value " in key-set order, so a map iterating a=1 then b=2 yields
		// "a=1 b=2 " with a trailing space; an empty map yields an empty string.
		String result = "";
		Set<String> key = map.keySet();  
		for (String s : key) {
			result += s + "=" + map.get(s) + " ";  
        }
		return result;
	}

	// 获得meta-data
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// A null result comes from a null context or key, a package the manager cannot find,
		// missing meta-data, or a key that is absent or does not hold a string.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	// 测试打印ArrayList<Map<String, Object>>
	public static void testPrint(ArrayList<Map<String, Object>> list) {
		// A null list logs an error and stops; otherwise the size is logged, then one line per map
		// built by MapToString.
		if (list == null) {
			MyLogger.logE(TAG, "testPrint->error: list == null");
			return;
		}

		MyLogger.logI(TAG, "testPrint->list.size = " + list.size());
		for (Map<String, Object> map : list) {
			MyLogger.logI(TAG, Utils.MapToString(map) + "\n");
		}
	}
}
