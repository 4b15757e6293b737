/*
 * Covers the download tab's grid of added games. It checks that the state button pauses, resumes
 * and installs, that a long tap enters delete mode, that a zero-traffic download off Wi-Fi asks
 * first, and that a tap without a network only shows a toast. setUp launches the app on the
 * download tab and opens a server socket that never answers, so a game pointed at it stays
 * downloading. add puts a catalogue game into a chosen state, row finds its grid row by id, and
 * summary reads the row's status line.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
	MainActivity main;
	GridView list;
	/**
	 * Bound to a free port but never accepted or read from, so a download from it connects and
	 * then waits without receiving bytes.
	 */
	ServerSocket silent;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		silent = new ServerSocket(0);
		main = PhoneLauncher.launchApp();
		main.findViewById(R.id.download_tab).performClick();
		PhoneLauncher.idle(500);
		list = main.findViewById(R.id.download_gridview);
	}

	@After
	public void tearDown() throws Exception {
		silent.close();
	}

	/**
	 * Adds a game of the catalogue to my games: in the given state (added offline, so no download
	 * starts), or downloading at once. A slow one never gets its bytes.
	 */
	App add(String id, AppStatus status, int downloadType, boolean slow) {
		App app = DataManager.getInstance().getAppByIdInServerDb(id);
		if (slow) {
			app.setApkUrl("http://127.0.0.1:" + silent.getLocalPort() + "/" + id + ".apk");
		}
		app.setDownloadType(downloadType);
		if (status != null) {
			// With the network off, addApp does not start a download; the status is then set and
			// saved before Wi-Fi is turned back on.
			PhoneLauncher.setNetwork(-1);
		}
		AppManager.getInstance().addApp(app);
		if (status != null) {
			app.setStatus(status);
			AppManager.getInstance().updateApp(app);
			PhoneLauncher.setNetwork(ConnectivityManager.TYPE_WIFI);
		}
		PhoneLauncher.idle(500);
		return app;
	}

	View row(App app) {
		// Rows are matched by game id, because the grid's order is the adapter's, not the order
		// the games were added.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((App) list.getAdapter().getItem(i)).getId().equals(app.getId())) {
				return AppRun.itemView(list, i);
			}
		}
		throw new AssertionError(app.getId() + " not listed");
	}

	String summary(App app) {
		return ((TextView) row(app).findViewById(R.id.app_summary)).getText().toString();
	}

	@Test
	public void tapPausesResumesAndInstallsByState() {
		// The slow URL keeps racer downloading, so the first tap can only pause it.
		App racer = add("com.elfgames.racer", null, 0, true);
		assertEquals(AppStatus.STATUS_DOWNLOADING, racer.getStatus());
		assertEquals("正在下载...", summary(racer));
		row(racer).findViewById(R.id.state_button).performClick();
		PhoneLauncher.idle(300);
		assertEquals(AppStatus.STATUS_DOWNLOAD_PAUSED, racer.getStatus());
		assertEquals("已暂停", summary(racer));

		// tower downloads from the real backend, so tapping its paused row resumes the download to
		// completion.
		App tower = add("com.elfgames.tower", AppStatus.STATUS_DOWNLOAD_PAUSED, 0, false);
		row(tower).findViewById(R.id.state_button).performClick();
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(tower));
		PhoneLauncher.waitFor("download", 10000, apk::exists);
		PhoneLauncher.idle(500);
		assertEquals("下载完成，点击安装", summary(tower));

		// Clears earlier started activities, so the next one read is the one this tap starts.
		shadowOf(main).clearNextStartedActivities();
		row(tower).findViewById(R.id.state_button).performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void longTapEntersDeleteModeAndDeleteRemovesTheGameAndItsFiles() throws Exception {
		App chess = add("com.elfgames.chess", AppStatus.STATUS_DOWNLOAD_PAUSED, 0, false);
		File part = new File(ClientManager.getInstance().getDownloadAkpPath(chess) + ".tmp");
		assertTrue(part.createNewFile());
		// chess is the only game added in this test, so it is at position 0.
		int position = 0;
		assertTrue(AppRun.longTapItem(list, position));
		View del = row(chess).findViewById(R.id.state_del_button);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		PhoneLauncher.idle(500);
		assertFalse(part.exists());
		assertNull(DataManager.getInstance().getAppByIdInLocalServer(chess.getId()));
		// After the delete, chess's row is gone and the grid is empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void zeroTrafficDownloadOffWifiAsksFirst() {
		App puzzle = add("com.elfgames.puzzle", AppStatus.STATUS_DOWNLOAD_PAUSED, 1, false);
		// Download type 1 is set when the game is added; switching to mobile afterwards makes the
		// tap ask before downloading.
		PhoneLauncher.setNetwork(ConnectivityManager.TYPE_MOBILE);
		View tips = row(puzzle).findViewById(R.id.download_tips);
		row(puzzle).findViewById(R.id.state_button).performClick();
		PhoneLauncher.idle(500);
		// The tap only shows the tips; the status stays paused until OK is pressed.
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(AppStatus.STATUS_DOWNLOAD_PAUSED, puzzle.getStatus());
		// Pressing OK starts the download on mobile and sets the download type to 0.
		tips.findViewById(R.id.ok).performClick();
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(puzzle));
		PhoneLauncher.waitFor("download on mobile", 10000, apk::exists);
		assertEquals(0, puzzle.getDownloadType());
	}

	@Test
	public void withoutNetworkTapOnlySaysSo() {
		App fishing = add("com.elfgames.fishing", AppStatus.STATUS_DOWNLOAD_PAUSED, 0, false);
		PhoneLauncher.setNetwork(-1);
		row(fishing).findViewById(R.id.state_button).performClick();
		// Without a network the tap only shows this toast, and the status stays paused.
		assertEquals("网络未连接", AppRun.toast());
		assertEquals(AppStatus.STATUS_DOWNLOAD_PAUSED, fishing.getStatus());
	}
}
