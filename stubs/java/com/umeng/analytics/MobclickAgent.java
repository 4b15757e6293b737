package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service, not rebuilt here):
 * it keeps the calls the app makes and sends nothing anywhere.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onError(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void flush(Context context) {
	}
}
