/*
 * At host start, passes the starting activity's intent to PluginLauncher.restoreFromIntent. A
 * context that is not an Activity, or an activity without an intent, is left alone, so the call
 * does nothing there.
 */
package com.dorvivia.snail.runner;

import android.app.Activity;
import android.content.Context;

import com.dorvivia.snaillib.apkRun.runtime.PluginLauncher;

/**
 * The host's hand-over to the plugin runtime when it starts: a start that carries a plugin's run
 * state (a host slot being brought back) gets that plugin's runtime back.
 */
public class SnailLoader {

	public static void runByHost(Context context) {
		if (context instanceof Activity && ((Activity) context).getIntent() != null) {
			PluginLauncher.restoreFromIntent(context, ((Activity) context).getIntent());
		}
	}
}
