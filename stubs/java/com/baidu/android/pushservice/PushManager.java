package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Baidu push service (not rebuilt here). Push is reported enabled, as the SDK
 * does before work starts; starting work and setting tags reach no server, so no push message
 * ever arrives from it. Messages come as the broadcasts the SDK would send.
 */
public class PushManager {

	public static boolean isPushEnabled(Context context) {
		return true;
	}

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setTags(Context context, List<String> tags) {
	}
}
