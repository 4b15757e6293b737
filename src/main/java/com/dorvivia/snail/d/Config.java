/*
 * Logs a caught exception and its stack trace as a warning under the "snail" tag, and lets the
 * caller go on.
 */
package com.dorvivia.snail.d;

import android.util.Log;

/**
 * Reports the exceptions the file helpers meet and carry on after.
 */
public final class Config {

	private Config() {
	}

	public static void logException(Exception e) {
		Log.w("snail", e);
	}
}
