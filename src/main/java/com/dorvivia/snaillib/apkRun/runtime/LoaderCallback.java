/*
 * Serves as the parent loader for plugin classes and is built over the host context's class
 * loader. Every lookup that reaches it follows ClassLoader's standard delegation, and in debug
 * mode each requested name is logged first.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Context;
import android.util.Log;

/**
 * Parent of a plugin's class loader: classes the plugin does not hold come from the host; in debug
 * mode each one is logged.
 */
public class LoaderCallback extends ClassLoader {
	private final boolean debug;

	public LoaderCallback(Context context, boolean debug) {
		super(context.getClassLoader());
		this.debug = debug;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (debug) {
			Log.d("LoaderCallback", "host class " + name);
		}
		return super.loadClass(name, resolve);
	}
}
