/*
 * Wraps the host's NotificationManager in a package-visible field that stays fixed after
 * construction.
 */
package com.dorvivia.snaillib.apkRun.applib;

import android.app.NotificationManager;

/**
 * The notification manager a plugin gets: the host's.
 */
public class LibNotificationManager {
	final NotificationManager manager;

	public LibNotificationManager(NotificationManager manager) {
		this.manager = manager;
	}
}
