/*
 * Gives access to the host Service that a plugin service is running inside.
 */
package com.dorvivia.snaillib.apkRun.plugin;

import android.app.Service;

/**
 * Holds the host service a plugin service runs in.
 */
public interface ServiceHolder {

	Service getService();
}
