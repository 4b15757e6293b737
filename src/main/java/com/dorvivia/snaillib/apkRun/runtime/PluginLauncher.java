package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Context;
import android.content.Intent;

import com.dorvivia.snail.util.CommonUtil;
import com.dorvivia.snaillib.apkRun.install.AppStore;
import com.dorvivia.snaillib.apkRun.runtime.activity.PluginContext;
import com.dorvivia.snaillib.apkRun.runtime.activity.ThemeInfo;
import com.dorvivia.snaillib.apkRun.runtime.manifest.SlotKey;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

/**
 * Main entry point for launching plugin apps.
 * Manages the lifecycle of app runtimes.
 */
public final class PluginLauncher {

	private Context hostContext;
	private RuntimeConfig config;
	private static PluginRuntime currentRuntime = null;
	private static RunState runState;

	public PluginLauncher(Context context, RuntimeConfig runtimeConfig) {
		this.hostContext = context;
		this.config = runtimeConfig;
		SlotKey.setPrefix(config.prefix);
	}

	/**
	 * Create a plugin context for a specific app.
	 *
	 * @param hostContext   host app context
	 * @param apkPath       app apk path
	 * @param dataDir       app data directory
	 * @return context for the plugin app
	 */
	public static Context createPluginContext(
			Context hostContext, String apkPath, String dataDir) {

		RuntimeConfig cfg = new RuntimeConfig();
		PluginRuntime runtime = new PluginRuntime(hostContext, cfg);
		runtime.initialize(apkPath, dataDir);

		ThemeInfo theme = runtime.createThemeInfo(hostContext);
		Context unwrapped = AppStore.unwrapContext(hostContext);
		return new PluginContext(unwrapped, null, runtime, theme);
	}

	public static synchronized PluginRuntime getCurrentRuntime() {
		return currentRuntime;
	}

	/**
	 * Restore runtime state from an intent.
	 */
	public static void restoreFromIntent(Context context, Intent intent) {
		if (currentRuntime != null) {
			// Runtime alive — just copy state into the intent
			saveToIntent(intent);
		} else {
			// Rebuild from intent data
			String flagKey = CommonUtil.lookup("", "");
			if (!intent.hasExtra(flagKey)) {
				return;
			}

			RunState captured = new RunState();
			captured.key = intent.getStringExtra(
					CommonUtil.lookup("", ""));
			captured.info.apkPath = intent.getStringExtra(
					CommonUtil.lookup("", ""));
			captured.info.signatureDir = intent.getStringExtra(
					CommonUtil.lookup("", ""));
			captured.info.dataDir = intent.getStringExtra(
					CommonUtil.lookup("", ""));
			captured.info.nativeLibDir = intent.getStringExtra(
					CommonUtil.lookup("", ""));
			captured.info.optimizedDir = intent.getStringExtra(
					CommonUtil.lookup("", ""));

			RuntimeConfig cfg = new RuntimeConfig();
			setRunState(captured.key, captured.info);
			startRuntime(context, cfg, captured.info);
			saveToIntent(intent);
		}
	}

	private static void startRuntime(
			Context context, RuntimeConfig cfg, AppRunInfo info) {
		PluginRuntime runtime = new PluginRuntime(context, cfg);
		runtime.initializeWithDex(info.apkPath, info.signatureDir,
				info.dataDir, info.nativeLibDir, info.optimizedDir);
		setCurrentRuntime(runtime);
		runtime.createApplication();
		runtime.registerReceivers();
		runtime.installProviders();
		runtime.clearInflaterCache();
		runtime.setDensity();
	}

	/**
	 * Save current runtime state into an intent.
	 */
	public static void saveToIntent(Intent intent) {
		RunState state = runState;
		if (state == null) {
			return;
		}

		intent.putExtra(CommonUtil.lookup("", ""), true);
		intent.putExtra(CommonUtil.lookup("", ""), state.key);
		intent.putExtra(CommonUtil.lookup("", ""), state.info.apkPath);
		intent.putExtra(CommonUtil.lookup("", ""),
				state.info.signatureDir);
		intent.putExtra(CommonUtil.lookup("", ""), state.info.dataDir);
		intent.putExtra(CommonUtil.lookup("", ""),
				state.info.nativeLibDir);
		intent.putExtra(CommonUtil.lookup("", ""),
				state.info.optimizedDir);
	}

	private static synchronized void setCurrentRuntime(
			PluginRuntime runtime) {
		currentRuntime = runtime;
	}

	private static void setRunState(String key, AppRunInfo info) {
		RunState state = new RunState();
		state.key = key;
		state.info = info;
		runState = state;
	}

	/**
	 * Clear the static classloader reference.
	 */
	public static void releaseClassLoader() {
		PluginRuntime.clearClassLoader();
	}

	/**
	 * Stop the current runtime's components.
	 */
	public static void stopCurrentRuntime() {
		PluginRuntime runtime = currentRuntime;
		if (runtime != null) {
			runtime.stopComponents();
		}
	}

	/**
	 * Create a context for a specific plugin app.
	 */
	public final Context createAppContext(String appName, AppRunInfo info) {
		setRunState(appName, info);
		startRuntime(hostContext, config, info);

		ThemeInfo theme = currentRuntime.createThemeInfo(hostContext);
		Context unwrapped = AppStore.unwrapContext(hostContext);
		return new PluginContext(unwrapped, hostContext,
				currentRuntime, theme);
	}

	/**
	 * Update the host context.
	 */
	public final void setHostContext(Context context) {
		this.hostContext = context;
	}

	/**
	 * Launch a component from the plugin app.
	 */
	public final void launchComponent(String appName, AppRunInfo info,
			Intent intent) {
		tearDown();

		setRunState(appName, info);
		AppStore.copyLibs(info.signatureDir, info.nativeLibDir);
		AppStore.copyDex(info.signatureDir, info.nativeLibDir);
		startRuntime(hostContext, config, info);

		PluginContext.clearState();

		ComponentInfo comp = currentRuntime.resolveComponent("", "");
		Intent componentIntent = new Intent();
		componentIntent.setClassName(
				currentRuntime.getPackageInfo().packageName,
				comp.className);
		Intent routed = currentRuntime.routeIntent(
				componentIntent, comp.type);

		String payloadKey = CommonUtil.lookup("", "");
		routed.putExtra(payloadKey, intent);

		if (comp.type == ComponentType.ACTIVITY) {
			hostContext.startActivity(routed);
		} else if (comp.type == ComponentType.SERVICE) {
			hostContext.startService(routed);
		}
	}

	public final void destroy() {
		tearDown();
	}

	public final void tearDown() {
		PluginRuntime runtime = currentRuntime;
		if (runtime == null) {
			return;
		}

		runtime.unregisterReceivers();
		runtime.stopComponents();
		if (config.cancelOnExit) {
			runtime.cancelNotifications();
		}
		runtime.closeAssets();
		currentRuntime = null;
		System.gc();
	}
}
