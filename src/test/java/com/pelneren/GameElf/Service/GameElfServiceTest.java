/*
 * Robolectric tests of GameElfService and the broadcasts it answers. startAsAsked runs the service
 * from the app's last start request, and push sends a push message. downloadFrom points a game's
 * apk url at a local socket that never replies, so the download stays running, and text inflates a
 * notification's custom view to read one field. Notices are read by id: 30 the push notice, 31
 * download progress, 32 a finished download, 33 the reminder. The tests also check downloads, the
 * pager page, the service stopping itself and package events.
 */
package com.pelneren.GameElf.Service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Activity.NullActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.R;
import com.pelneren.task.TaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameElfServiceTest {
	Application app;
	NotificationManager notices;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		app = RuntimeEnvironment.getApplication();
		notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the service the way the last startService call of the app asked. */
	GameElfService startAsAsked() {
		// getNextStartedService takes the request off the list. Tests that need the request from
		// one particular action clear the list first.
		Intent asked = shadowOf(app).getNextStartedService();
		assertEquals(GameElfService.class.getName(), asked.getComponent().getClassName());
		ServiceController<GameElfService> service = Robolectric.buildService(GameElfService.class, asked);
		// The 300 ms idle after startCommand lets work posted by the service run before its
		// notices are read.
		service.create().startCommand(0, 1);
		PhoneLauncher.idle(300);
		return service.get();
	}

	void push(String action) {
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("title", "新游戏")
				.putExtra("content", "快来试试").putExtra("type", "1").putExtra("action", action));
		PhoneLauncher.idle(300);
	}

	/** Starts downloading a game from a server that never answers, so that the download keeps running. */
	App downloadFrom(ServerSocket silent) {
		App racer = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.racer");
		// ServerSocket(0) gets a free port. Nothing ever accepts or answers on it, so the request
		// hangs and the download stays in progress until the socket is closed.
		racer.setApkUrl("http://127.0.0.1:" + silent.getLocalPort() + "/racer.apk");
		// addApp is what starts the download here. The 500 ms idle lets progress notice 31 appear.
		AppManager.getInstance().addApp(racer);
		PhoneLauncher.idle(500);
		return racer;
	}

	static String text(Notification n, int id) {
		// RemoteViews.apply inflates the custom layout into a fresh FrameLayout parent, so the
		// TextView can be looked up by id.
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) shown.findViewById(id)).getText().toString();
	}

	@Test
	public void pushNoticeOfAGameNotifiesDownloadsItOnWifiAndOpensItsCard() throws Exception {
		MainActivity main = PhoneLauncher.launchApp();
		// a tablet with Wi-Fi alone has no mobile network
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Drops the start request made by the launch, so startAsAsked takes the one caused by the
		// push.
		shadowOf(app).clearStartedServices();
		push("client://com.elfgames.blocks");
		startAsAsked();
		Notification notice = shadowOf(notices).getNotification(30);
		assertEquals("新游戏", text(notice, R.id.custom_notify_view_text1));
		App blocks = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.blocks");
		// With the mobile network removed, the pushed game is downloaded without anyone asking;
		// the wait sees its apk at the download path.
		PhoneLauncher.waitFor("background download", 10000,
				() -> new File(ClientManager.getInstance().getDownloadAkpPath(blocks)).exists());

		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(NullActivity.class.getName(), tap.getComponent().getClassName());
		// Building NullActivity from the notice's saved intent must bring up GameInfoFragment in
		// the MainActivity already running.
		Robolectric.buildActivity(NullActivity.class, tap).setup();
		PhoneLauncher.idle(1500);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));
	}

	@Test
	public void webNoticeOpensTheBrowser() {
		// A push whose action is a web address gives a notice that opens ACTION_VIEW on that same
		// address.
		push("http://127.0.0.1:18080/files/guide/forum.html");
		startAsAsked();
		Intent tap = shadowOf(shadowOf(notices).getNotification(30).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://127.0.0.1:18080/files/guide/forum.html", tap.getDataString());
	}

	@Test
	public void downloadNotificationsFollowTheDownload() throws Exception {
		MainActivity main = PhoneLauncher.launchApp();
		startAsAsked();
		// The silent socket is closed at the end of the block, before the tower part runs.
		try (ServerSocket silent = new ServerSocket(0)) {
			App racer = downloadFrom(silent);
			Notification progress = shadowOf(notices).getNotification(31);
			assertEquals("极速赛车", text(progress, R.id.content_view_text1));
			assertEquals("正在下载", text(progress, R.id.content_view_text2));

			// After delTask, notice 31 remains and its second line reads 已暂停.
			DownloadManager.getInstance().delTask(racer);
			PhoneLauncher.idle(500);
			assertEquals("已暂停", text(shadowOf(notices).getNotification(31), R.id.content_view_text2));
			// The progress notice's intent, replayed through NullActivity, moves the main pager to
			// page 4.
			Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
			Robolectric.buildActivity(NullActivity.class, tap).setup();
			PhoneLauncher.idle(1000);
			assertEquals(4, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());

			// Deleting the app also removes its progress notice.
			AppManager.getInstance().delApp(racer);
			assertNull(shadowOf(notices).getNotification(31));
		}

		App tower = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.tower");
		AppManager.getInstance().addApp(tower);
		// Tower downloads normally, and notice 32 appears when it finishes. Its tap intent carries
		// the file Uri of the apk.
		PhoneLauncher.waitFor("finished notice", 10000, () -> shadowOf(notices).getNotification(32) != null);
		Intent install = shadowOf(shadowOf(notices).getNotification(32).contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(new File(ClientManager.getInstance().getDownloadAkpPath(tower))), install.getData());
	}

	@Test
	public void losingTheNetworkDropsDownloadsAndRegainingResumesThem() throws Exception {
		PhoneLauncher.launchApp();
		startAsAsked();
		App chess = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.chess");
		// setNetwork(-1) followed by a connectivity broadcast takes the client offline. An app
		// added afterwards gets no download task and stays waiting.
		PhoneLauncher.setNetwork(-1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		PhoneLauncher.idle(300);
		AppManager.getInstance().addApp(chess);
		assertEquals(0, DownloadManager.getInstance().getDonwloadTaskNum());
		assertEquals(AppStatus.STATUS_DOWNLOAD_WAITING, AppManager.getInstance().getAppById(chess.getId()).getStatus());

		// Back on Wi-Fi, the connectivity broadcast alone must resume the waiting download until
		// its apk exists.
		PhoneLauncher.setNetwork(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		PhoneLauncher.waitFor("resumed download", 10000,
				() -> new File(ClientManager.getInstance().getDownloadAkpPath(chess)).exists());
	}

	@Test
	public void cardRemovedStopsDownloadsAndTheService() throws Exception {
		PhoneLauncher.launchApp();
		GameElfService service = startAsAsked();
		try (ServerSocket silent = new ServerSocket(0)) {
			downloadFrom(silent);
			assertNotNull(shadowOf(notices).getNotification(31));
			// exitStatusOf wraps the media-removed broadcast, and the status it returns must be 0.
			// After that the service has stopped itself, the download queue is empty and notice 31
			// is gone.
			int status = AppRun.exitStatusOf(() -> {
				app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
				PhoneLauncher.idle(300);
			});
			assertEquals(0, status);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, TaskManager.getInstance().getTaskNum("DOWNLOAD_TASK_QUEUE"));
		assertNull(shadowOf(notices).getNotification(31));
	}

	@Test
	public void packageBroadcastsUpdateMyGames() throws Exception {
		PhoneLauncher.launchApp();
		startAsAsked();
		App tower = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.tower");
		// The entry is marked downloaded and given an empty apk file, so the package-added
		// broadcast has a file to delete.
		tower.setStatus(AppStatus.STATUS_DOWNLOADED);
		AppManager.getInstance().insertApp(tower);
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(tower));
		assertTrue(apk.createNewFile());

		// Package added turns the entry installed and deletes its apk. Package removed then drops
		// the game from the local server data.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.elfgames.tower")));
		PhoneLauncher.idle(300);
		assertEquals(AppStatus.STATUS_INSTALLED, AppManager.getInstance().getAppById("com.elfgames.tower").getStatus());
		assertTrue(!apk.exists());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.elfgames.tower")));
		PhoneLauncher.idle(300);
		assertNull(DataManager.getInstance().getAppByIdInLocalServer("com.elfgames.tower"));
	}

	@Test
	public void userPresentRemindsAfterAWeekAndWakeUpStartsTheService() {
		// A first user-present broadcast posts no reminder but still asks for a service.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		PhoneLauncher.idle(100);
		assertNull(shadowOf(notices).getNotification(33));
		assertNotNull(shadowOf(app).getNextStartedService());

		// Writes the last-use time 8 × 24 × 3600 × 1000 = 691,200,000 ms back, eight days ago, so
		// the next user-present broadcast posts reminder 33. commit writes before the broadcast is
		// sent.
		app.getSharedPreferences("useclient", 0).edit()
				.putLong("ts", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		PhoneLauncher.idle(100);
		Notification reminder = shadowOf(notices).getNotification(33);
		assertEquals("亲，最游戏好久不见，想你了！", shadowOf(reminder).getContentText());

		// Clearing first makes sure the request checked next comes from BOOT_COMPLETED.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		PhoneLauncher.idle(100);
		assertEquals(GameElfService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
