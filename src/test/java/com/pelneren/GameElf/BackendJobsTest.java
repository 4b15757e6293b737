/*
 * Runs the app's network jobs against the local backend and checks their effects on prefs, files,
 * the server and the screens. The jobs covered are login, grading with and without encryption, the
 * recommend list, the catalogue database update and its failure, and apk downloads, including
 * multi-range and resumed ones. Tasks are queued on TaskManager, with an AppRun.recorder handler
 * collecting their replies. Tests poll with PhoneLauncher.waitFor until a reply count, a file or a
 * preference shows the job has finished. Tests that do not launch the app call initApp, so
 * ClientManager is set up before the managers are used.
 */
package com.pelneren.GameElf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.widget.GridView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Parser.AppGradeParser;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.Task.AppGradeTask;
import com.pelneren.GameElf.Task.AppGradesTask;
import com.pelneren.task.TaskManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.Backend;
import standin.PhoneLauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
	/**
	 * Shared by good and the grade test; each caller clears it before queueing a task, so a size
	 * of 1 means that task has replied.
	 */
	final List<Message> replies = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
	}

	void initApp() {
		ClientManager.getInstance().init();
	}

	@Test
	public void loginSavesTheUserTheServerReturns() throws Exception {
		PhoneLauncher.launchApp();
		PhoneLauncher.waitFor("login", 10000, () -> ClientManager.getInstance().getUser().getUid() >= 1000);
		Context app = RuntimeEnvironment.getApplication();
		// The uid in memory must equal the one saved in the "user_data" prefs, and a session
		// string must be saved alongside it.
		assertEquals(ClientManager.getInstance().getUser().getUid(),
				app.getSharedPreferences("user_data", 0).getLong("uid", 0));
		assertNotNull(app.getSharedPreferences("user_data", 0).getString("session", null));
		// the memory reported is the device's: MemTotal in kB, sent as MB times 1048576
		JSONObject device = PhoneLauncher.backend.devices.get(ClientManager.getInstance().getUser().getUser());
		// The first line of /proc/meminfo is MemTotal; stripping every non-digit leaves its kB
		// count.
		long memTotal = Long.parseLong(Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).replaceAll("\\D", ""));
		// kB/1000 and bytes/1048576 must agree within 1. For example, 8,000,500 kB gives 8000.5,
		// and an app report of 8000 MB, sent as 8,388,608,000, gives 8000.
		assertEquals(memTotal / 1000.0, Long.parseLong(device.getString("ram")) / 1048576.0, 1);
	}

	/**
	 * Asks the server for the grades of one game at version "1", asserts a status of 0, and
	 * returns grades_1 of the first entry in the reply. The grade test calls it before and after a
	 * grade to read the counts.
	 */
	int good(String qualified) {
		replies.clear();
		Map<String, String> app = new HashMap<>();
		app.put("qualified", qualified);
		app.put("version", "1");
		List<Map<String, String>> list = new ArrayList<>();
		list.add(app);
		TaskManager.getInstance().addTask(new AppGradesTask(AppRun.recorder(replies),
				new RequestDataBean.RequestAppGradesBean(list).getRequestBody()));
		// Waits up to 10 s for the single reply this task sends.
		PhoneLauncher.waitFor("grades", 10000, () -> replies.size() == 1);
		assertEquals(0, replies.get(0).getData().getInt("status"));
		ResponseData data = replies.get(0).getData().getParcelable("data");
		return ((AppGradeParser.AppGradeBean) data.getDateList().get(0)).arrayAppArgsbean.get(0).grades_1;
	}

	@Test
	public void gradeSentIsCountedInTheNextGradesReply() throws Exception {
		initApp();
		// Runs the whole check twice, once plain and once with setSencryptAndZip(true), so both
		// request encodings must reach the server and be counted.
		for (boolean encrypted : new boolean[] { false, true }) {
			GElfSettings.getInstans().setSencryptAndZip(encrypted);
			int before = good("com.elfgames.tower");
			Map<String, String> grade = new HashMap<>();
			grade.put("qualified", "com.elfgames.tower");
			grade.put("version", "1.0.5");
			// Grade "1" must raise grades_1 by exactly one: a count of 4 before must read 5 after.
			grade.put("grade", "1");
			List<Map<String, String>> list = new ArrayList<>();
			list.add(grade);
			replies.clear();
			TaskManager.getInstance().addTask(new AppGradeTask(AppRun.recorder(replies),
					new RequestDataBean.RequestAppGradeBean(list).getRequestBody()));
			// Waits only for the reply to arrive; the following good call shows whether the grade
			// was counted.
			PhoneLauncher.waitFor("grade", 10000, () -> replies.size() == 1);
			assertEquals(before + 1, good("com.elfgames.tower"));
		}
	}

	@Test
	public void recommendReplyReachesThePushPage() throws Exception {
		MainActivity main = PhoneLauncher.launchApp();
		GridView grid = main.findViewById(R.id.push_game_view_grid);
		PhoneLauncher.waitFor("push list", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// the server recommends all seven games of its catalogue; the one the app does not know yet is left out
		assertEquals(6, grid.getAdapter().getCount());
		// AppManager's recommend list must hold the same six games the grid shows.
		assertEquals(6, AppManager.getInstance().getRecommendApp().size());
	}

	@Test
	public void catalogueUpdateDownloadsAndSwapsTheDatabases() throws Exception {
		initApp();
		// snake is missing from the databases the app starts with, so finding it afterwards shows
		// the update took effect.
		assertNull(DataManager.getInstance().getAppByIdInServerDb("com.elfgames.snake"));
		// Creating the service and calling startCommand with flags 0 and start id 1 runs its
		// start-up work as a system start would.
		Robolectric.buildService(GameElfService.class).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		// Both .tmp database files and a nonzero "last" time in the "check_db" prefs together mark
		// the end of the download.
		PhoneLauncher.waitFor("catalogue download", 15000,
				() -> app.getDatabasePath("db_apps.tmp").exists() && app.getDatabasePath("db_category.tmp").exists()
						&& app.getSharedPreferences("check_db", 0).getLong("last", 0) > 0);
		// The lookups below expect the downloaded catalogue after this second initialization.
		initApp();
		assertNotNull(DataManager.getInstance().getAppByIdInServerDb("com.elfgames.snake"));
		// The version comes from the downloaded catalogue.
		assertEquals("1.3.0", DataManager.getInstance().getAppByIdInServerDb("com.elfgames.blocks").getServerVersion());
	}

	@Test
	public void aDatabaseThatFailedToDownloadIsNotTakenAsCurrent() throws Exception {
		initApp();
		Context app = RuntimeEnvironment.getApplication();
		// a folder where the game database is to be written: its download fails
		assertTrue(app.getDatabasePath("db_apps.tmp").mkdirs());
		Robolectric.buildService(GameElfService.class).create().startCommand(0, 1);
		PhoneLauncher.waitFor("catalogue check", 15000, () -> app.getSharedPreferences("check_db", 0).getLong("last", 0) > 0);
		SharedPreferences current = app.getSharedPreferences("ser_db_info", 0);
		// The category database's modify time is saved, but the game database's is not, because
		// its download failed.
		assertTrue(current.contains("c_modify"));
		assertFalse(current.contains("g_modify"));
	}

	byte[] served(String file) throws Exception {
		// Reads the bytes the backend serves from its catalogue folder, with the path relative to
		// the working directory.
		return Files.readAllBytes(new File("stubs/backend/catalogue/files/apk/" + file).toPath());
	}

	boolean reported(String qualified, int state) {
		// Iterates over a copy, so states the backend records during the loop do not disturb it.
		for (JSONObject s : new ArrayList<>(PhoneLauncher.backend.dlstates)) {
			if (s.optString("qualified").equals(qualified) && s.optInt("state") == state) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void apkDownloadCompletesAndReportsItsStates() throws Exception {
		initApp();
		App chess = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.chess");
		// the download of another game, whose id begins with this one's, is kept
		File other = new File(ClientManager.getInstance().getApkDir(), "com.elfgames.chessclub_1.0.apk");
		assertTrue(other.createNewFile());
		AppManager.getInstance().addApp(chess);
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(chess));
		// addApp alone starts the download; the test waits up to 10 s for the finished apk to
		// appear at the download path.
		PhoneLauncher.waitFor("apk", 10000, () -> apk.exists());
		assertTrue(other.exists());
		// The saved apk must be byte-for-byte the file the backend serves.
		assertArrayEquals(served("com.elfgames.chess_3.1.apk"), Files.readAllBytes(apk.toPath()));
		// Both state 1 and state 2 must have been reported to the backend for this game.
		PhoneLauncher.waitFor("reports", 10000, () -> reported("com.elfgames.chess", 1) && reported("com.elfgames.chess", 2));
		assertEquals(AppStatus.STATUS_DOWNLOADED, AppManager.getInstance().getAppById("com.elfgames.chess").getStatus());
	}

	@Test
	public void aDownloadOfSeveralRangesCompletesAndIsInstalled() throws Exception {
		initApp();
		// a backend whose apk is larger than the 2 MB the app asks for at a time
		File catalogue = Files.createTempDirectory("catalogue").toFile();
		File served = new File(catalogue, "files/apk/big.apk");
		assertTrue(served.getParentFile().mkdirs());
		// 2,097,152 bytes is 2 MB, so 2,397,152 bytes needs two requests: the first 2,097,152
		// bytes, then the last 300,000.
		byte[] big = new byte[2097152 + 300000];
		// The fixed seed makes the content the same on every run.
		new Random(7).nextBytes(big);
		Files.write(served.toPath(), big);
		// Port 0 starts the second backend on a free port; it is stopped in finally even if an
		// assertion fails.
		Backend second = Backend.start(0, catalogue, new File("target/backend"));
		try {
			App blocks = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.blocks");
			blocks.setApkUrl(second.url() + "/files/apk/big.apk");
			blocks.setApkSize(big.length);
			AppManager.getInstance().addApp(blocks);
			File apk = new File(ClientManager.getInstance().getDownloadAkpPath(blocks));
			PhoneLauncher.waitFor("apk", 20000, () -> apk.exists());
			assertArrayEquals(big, Files.readAllBytes(apk.toPath()));
			Application app = RuntimeEnvironment.getApplication();
			// Once the apk is complete, the app is expected to start an activity whose data is the
			// apk's file URI, which is the install.
			PhoneLauncher.waitFor("install", 5000, () -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
		} finally {
			second.stop();
		}
	}

	@Test
	public void pausedDownloadResumesFromWhereItStopped() throws Exception {
		initApp();
		App racer = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.racer");
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(racer));
		byte[] whole = served("com.elfgames.racer_2.0.1.apk");
		// The first 200 bytes are written as a .tmp file beside the apk, as a download stopped
		// partway would leave them.
		try (FileOutputStream part = new FileOutputStream(apk.getPath() + ".tmp")) {
			part.write(Arrays.copyOf(whole, 200));
		}
		racer.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
		AppManager.getInstance().addApp(racer);
		// The paused game is handed straight to DownloadManager.
		DownloadManager.getInstance().addNewTask(racer, false);
		PhoneLauncher.waitFor("apk", 10000, () -> apk.exists());
		// The finished file must equal the whole served apk, and the partial .tmp file must be
		// gone.
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
		assertTrue(!new File(apk.getPath() + ".tmp").exists());
	}
}
