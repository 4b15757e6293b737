/*
 * Checks a plugin apk opened under a host app. One test builds a plugin context and reads the
 * plugin's package name, string resource and data folder. The other starts a plugin app through a
 * launcher, registers a notification with its runtime, and expects tearDown to cancel it and clear
 * the current runtime.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginLauncherTest {
	/**
	 * Absolute, so the path does not depend on where the test is run from.
	 */
	static final String APK = new File("target/plugin.apk").getAbsolutePath();
	Context host = RuntimeEnvironment.getApplication();

	@Test
	public void pluginContextHasThePluginsPackageAndResources() {
		Context plugin = PluginLauncher.createPluginContext(host, APK, host.getFilesDir().getPath());
		assertEquals("com.example.plugin", plugin.getPackageName());
		int greeting = plugin.getResources().getIdentifier("greeting", "string", "com.example.plugin");
		assertEquals("Hello from the plugin", plugin.getString(greeting));
		// The data folder comes from the third argument, not the plugin's own.
		assertEquals(host.getFilesDir().getPath(), plugin.getApplicationInfo().dataDir);
	}

	@Test
	public void tearDownCancelsThePluginsNotifications() {
		RuntimeConfig config = new RuntimeConfig();
		// Only with this flag does tearDown cancel notifications the runtime recorded.
		config.cancelOnExit = true;
		AppRunInfo info = new AppRunInfo();
		info.apkPath = APK;
		info.dataDir = new File(host.getFilesDir(), "plugin").getPath();
		info.signatureDir = info.dataDir;
		info.optimizedDir = new File(host.getCacheDir(), "dex").getPath();
		PluginLauncher launcher = new PluginLauncher(host, config);
		Context app = launcher.createAppContext("demo", info);
		assertEquals("com.example.plugin", app.getPackageName());

		// createAppContext makes this the current runtime; tearDown is expected to clear it again.
		PluginRuntime runtime = PluginLauncher.getCurrentRuntime();
		NotificationManager notices = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		notices.notify("plugin", 7, new Notification());
		// The notification is posted and also recorded with the same tag and id, so tearDown can
		// find it to cancel.
		runtime.addNotification("plugin", 7);
		assertNotNull(shadowOf(notices).getNotification("plugin", 7));
		launcher.tearDown();
		assertNull(shadowOf(notices).getNotification("plugin", 7));
		assertNull(PluginLauncher.getCurrentRuntime());
	}
}
