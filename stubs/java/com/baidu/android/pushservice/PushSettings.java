package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's settings (a push service, not rebuilt here).
 */
public class PushSettings {

	/**
	 * The flag is ignored here, while the real SDK switches its debug logging with it.
	 */
	public static void enableDebugMode(Context context, boolean debug) {
	}
}
