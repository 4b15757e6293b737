/*
 * Creates and starts the plugin's Application. create() picks the class, attaches a PluginContext
 * built over the host's innermost context, and then calls onCreate; getApplication() returns null
 * until create() has run.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.dorvivia.snaillib.apkRun.install.AppStore;
import com.dorvivia.snaillib.apkRun.runtime.activity.PluginContext;

import java.lang.reflect.Method;

/**
 * The plugin's Application: its own class when the plugin names one, a plain Application
 * otherwise, running on a plugin context over the host's.
 */
public class ApplicationHolder {
	private final PluginRuntime runtime;
	private final Application host;
	private Application application;

	public ApplicationHolder(PluginRuntime runtime, Application host) {
		this.runtime = runtime;
		this.host = host;
	}

	public void create() {
		String name = runtime.getPackageInfo().applicationInfo.className;
		ClassLoader loader = PluginRuntime.getClassLoader();
		try {
			// A plugin that names no application class, or a runtime with no plugin class loader
			// yet, gets a plain Application. A named class needs a public no-argument constructor.
			application = name == null || loader == null ? new Application()
					: (Application) loader.loadClass(name).newInstance();
			Context base = new PluginContext(AppStore.unwrapContext(host), host, runtime,
					runtime.createThemeInfo(host));
			// attachBaseContext is protected, so it is reached by reflection. It runs before
			// onCreate so that the application already sees the plugin's resources and package
			// inside onCreate.
			Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
			attach.setAccessible(true);
			attach.invoke(application, base);
		} catch (Exception e) {
			throw new IllegalStateException("cannot create the plugin's application " + name, e);
		}
		// Called outside the try, so an exception thrown by the plugin's own onCreate reaches the
		// caller as itself, not wrapped.
		application.onCreate();
	}

	public Application getApplication() {
		return application;
	}
}
