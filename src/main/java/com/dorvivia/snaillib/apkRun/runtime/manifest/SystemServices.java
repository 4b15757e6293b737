/*
 * Supplies wrappers around platform system services, chosen by service name; names it doesn't
 * recognize give null. Each wrapper is built on its first request and then cached, and one lock
 * guards both so concurrent callers receive the same instance.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.app.NotificationManager;
import android.content.Context;

import com.dorvivia.snail.util.CommonUtil;
import com.dorvivia.snaillib.apkRun.applib.LibActivityManager;
import com.dorvivia.snaillib.apkRun.applib.LibNotificationManager;
import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;

public final class SystemServices {

	private final Object lock = new Object();

	private PluginRuntime runtime;
	private Context context;
	private LibActivityManager activityManager = null;
	private LibNotificationManager notificationManager = null;

	public SystemServices(PluginRuntime runtime, Context context) {
		this.runtime = runtime;
		this.context = context;
	}

	private LibActivityManager getActivityManager() {

		synchronized (lock) {

			if (activityManager == null) {
				android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService("");

				// Unlike the notification wrapper, the activity manager wrapper also receives the
				// runtime and the context.
				activityManager = new LibActivityManager(manager, runtime, context);
			}
			return activityManager;
		}
	}

	private LibNotificationManager getNotificationManager() {

		synchronized (lock) {

			if (notificationManager == null) {
				NotificationManager manager = (NotificationManager) context.getSystemService("");
				notificationManager = new LibNotificationManager(manager);
			}
			return notificationManager;
		}
	}

	public final Object getService(String name) {

		if (CommonUtil.decode("", "").equals(name)) {
			return getActivityManager();
		} else if (CommonUtil.decode("", "").equals(name)) {
			return getNotificationManager();
		}
		return null;
	}
}
