/*
 * Answers the context methods a plugin relies on from its PluginRuntime: resources, assets,
 * package name and application info. The class loader and system services fall back to the base
 * context when the runtime has none, and activities it starts pass through the runtime's intent
 * routing first.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

/**
 * A plugin's context over the host's: resources, package, class loader and theme are the
 * plugin's, system services go through its runtime first, and activities it starts are routed to
 * the host's slots.
 */
public class PluginContext extends ContextWrapper {
	/**
	 * Shared by every PluginContext. The first getTheme call builds it from that instance's
	 * runtime and theme id, and all later calls reuse it until clearState.
	 */
	private static Resources.Theme sTheme;

	private final Context host;
	private final PluginRuntime runtime;
	private final ThemeInfo themeInfo;

	public PluginContext(Context base, Context host, PluginRuntime runtime, ThemeInfo themeInfo) {
		super(base);
		this.host = host;
		this.runtime = runtime;
		this.themeInfo = themeInfo;
	}

	/** Forgets the theme made for the plugin that ran before. */
	public static synchronized void clearState() {
		sTheme = null;
	}

	@Override
	public Resources getResources() {
		return runtime.getResources();
	}

	@Override
	public AssetManager getAssets() {
		return runtime.getResources().getAssets();
	}

	@Override
	public String getPackageName() {
		return runtime.getPackageInfo().packageName;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return runtime.getPackageInfo().applicationInfo;
	}

	@Override
	public ClassLoader getClassLoader() {
		ClassLoader loader = PluginRuntime.getClassLoader();
		// Until the plugin class loader is set, the base context's loader answers.
		return loader != null ? loader : super.getClassLoader();
	}

	@Override
	public Resources.Theme getTheme() {
		synchronized (PluginContext.class) {
			if (sTheme == null) {
				sTheme = runtime.getResources().newTheme();
				sTheme.applyStyle(themeInfo.themeResId, true);
			}
			return sTheme;
		}
	}

	@Override
	public Object getSystemService(String name) {
		Object service = runtime.getService(name);
		// A null from the runtime means the runtime does not supply that service, so the base
		// context provides it.
		return service != null ? service : super.getSystemService(name);
	}

	@Override
	public void startActivity(Intent intent) {
		// If routing returns null, the original intent is started. The host context starts it when
		// one was given, and the base context otherwise.
		Intent routed = runtime.routeIntent(intent, ComponentType.ACTIVITY);
		(host != null ? host : getBaseContext()).startActivity(routed != null ? routed : intent);
	}
}
