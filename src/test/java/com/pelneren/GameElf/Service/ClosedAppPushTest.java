/*
 * A single test of a push message that arrives before any activity exists. After
 * PhoneLauncher.powerOn, the broadcast alone must bring the client to init state 2, download the
 * pushed game's apk, and request GameElfService. The service, started from that request, must post
 * a notification whose tap, replayed through NullActivity, starts EntryActivity with the game's
 * id.
 */
package com.pelneren.GameElf.Service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelneren.GameElf.Activity.EntryActivity;
import com.pelneren.GameElf.Activity.NullActivity;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push that starts the app's process, which nothing else has started: the build runs this class
 * in a JVM of its own, so that no earlier test has loaded the native library.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosedAppPushTest {

	@Test
	public void pushNoticeWhileTheAppIsClosedDownloadsTheGameAndStartsTheAppOnIt() throws Exception {
		PhoneLauncher.powerOn();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("title", "新游戏")
				.putExtra("content", "快来试试").putExtra("type", "1").putExtra("action", "client://com.elfgames.chess"));
		PhoneLauncher.idle(300);
		// Checked right after the broadcast, with no activity started, so this state can only come
		// from the push path.
		assertEquals(2, ClientManager.getInstance().getInitState());
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(
				AppManager.getInstance().getAppById("com.elfgames.chess")));
		PhoneLauncher.waitFor("background download", 10000, apk::exists);

		Intent asked = shadowOf(app).getNextStartedService();
		// Robolectric does not run a requested service by itself, so the service is built from the
		// request and taken through create and startCommand by hand.
		Robolectric.buildService(GameElfService.class, asked).create().startCommand(0, 1);
		PhoneLauncher.idle(300);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notice 30 holds the push. Its saved intent is replayed into NullActivity, which must go
		// on to start EntryActivity.
		Intent tap = shadowOf(shadowOf(notices).getNotification(30).contentIntent).getSavedIntent();
		NullActivity proxy = Robolectric.buildActivity(NullActivity.class, tap).setup().get();
		Intent start = shadowOf(proxy).getNextStartedActivity();
		assertEquals(EntryActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("com.elfgames.chess", start.getStringExtra("app_id"));
	}
}
