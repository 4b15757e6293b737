/*
 * Forwards each broadcast to the plugin. A fresh instance of the named receiver class is loaded
 * through the plugin's class loader, then given the plugin's application as its context and the
 * intent with the plugin prefix removed.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the host for a plugin receiver: hands each broadcast, its action stripped of the
 * plugin prefix, to a new instance of the plugin's receiver class.
 */
public class TransferReceiver extends BroadcastReceiver {
	private final PluginRuntime runtime;
	private String className;

	public TransferReceiver(PluginRuntime runtime) {
		this.runtime = runtime;
	}

	/**
	 * Must be set before the first broadcast arrives, because it names the class loaded on every
	 * onReceive.
	 */
	public void setReceiverClassName(String className) {
		this.className = className;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BroadcastReceiver receiver = (BroadcastReceiver) PluginRuntime.getClassLoader().loadClass(className)
					.newInstance();
			receiver.onReceive(runtime.getApplication(), runtime.stripActionPrefix(intent));
		} catch (Exception e) {
			// Any failure in loading, creating or running the receiver is rethrown as an
			// IllegalStateException that names the class.
			throw new IllegalStateException("cannot run the plugin's receiver " + className, e);
		}
	}
}
