/*
 * Bundles the host's ActivityManager with the plugin's runtime and a context, so plugin-facing
 * calls can draw on all three. The references are fixed at construction and visible within the
 * package.
 */
package com.dorvivia.snaillib.apkRun.applib;

import android.app.ActivityManager;
import android.content.Context;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;

/**
 * The activity manager a plugin gets: the host's, seen through the plugin's runtime.
 */
public class LibActivityManager {
	final ActivityManager manager;
	final PluginRuntime runtime;
	final Context context;

	public LibActivityManager(ActivityManager manager, PluginRuntime runtime, Context context) {
		this.manager = manager;
		this.runtime = runtime;
		this.context = context;
	}
}
