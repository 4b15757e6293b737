/*
 * Exercises LogManager on a logs folder in the app's files. Items are buffered until three fill a
 * log file under logs/sl. Keyed items can be read and replaced both before and after that move.
 * Encrypted files hold no plain text. doSubmitLog sends files to the backend and deletes only
 * those whose uuid comes back in the receipt. Further tests run through LogManagerAsync's thread
 * and check the temp-table helper's upgrade.
 */
package com.pelneren.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelneren.io.NetConnectTester;
import com.pelneren.io.NetConnectTryerConfig;
import com.pelneren.log.db.TempLogDBOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
	/** A caller's log item: one line of text. */
	static class Event implements LogParcelableI {
		String text;

		Event(String text) {
			this.text = text;
		}

		@Override
		public void writeToParcel(LogParcel parcel) {
			parcel.setData(text);
		}

		@Override
		public void readFromParcel(LogParcelableI self, LogParcel parcel) {
			((Event) self).text = parcel.getData();
		}
	}

	static {
		// the library's caller loads the native XXTEA library, as the app does
		System.loadLibrary("encode");
	}

	Context context = RuntimeEnvironment.getApplication();
	File dataDir;
	LogManager manager;

	@Before
	public void setUp() throws Exception {
		PhoneLauncher.powerOn();
		// The sl subfolder of this folder is where full log files appear.
		dataDir = new File(context.getFilesDir(), "logs");
	}

	@After
	public void tearDown() {
		// Exits the last manager a test made; a test that hands its manager to another owner
		// clears the field first.
		if (manager != null) {
			manager.exit();
		}
	}

	LogManager manager(boolean encrypt) {
		LogManagerConfig config = new LogManagerConfig();
		config.mDataDir = dataDir.getPath();
		config.mVersion = "1.0";
		config.mServerURL = "http://127.0.0.1:18080/log";
		// Three items fill a file, so the tests below reach a file with their third add.
		config.mLogMaxSize = 3;
		config.mEableKeyIndex = true;
		config.mEnableDataEnCrypt = encrypt;
		manager = new LogManager(context, config);
		return manager;
	}

	File[] submitFiles() {
		// listFiles gives null when sl does not exist yet, which is read as no files; sorting by
		// name keeps the order stable.
		File[] files = new File(dataDir, "sl").listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	String get(String key) {
		Event out = new Event(null);
		// Fails the test when the key is unknown, so callers only ever get text for items that are
		// present.
		assertTrue(manager.getItem(key, out));
		return out.text;
	}

	@Test
	public void itemsReachALogFileAtTheSizeLimit() throws Exception {
		manager(false);
		manager.addItem(new Event("a"));
		manager.addItem(new Event("b"));
		assertEquals(0, submitFiles().length);
		manager.addItem(new Event("c"));
		File[] files = submitFiles();
		assertEquals(1, files.length);
		// The name carries the version, a uuid-like part, the item count 3 and a last field that
		// starts at 0.
		assertTrue(files[0].getName(), files[0].getName().matches("sub_1\\.0_[-0-9a-f]+_3_0\\.bat"));
		assertEquals(List.of("a", "b", "c"), Files.readAllLines(files[0].toPath()));
	}

	@Test
	public void getAndSetByKeyInTheTempTableAndInAFile() {
		manager(false);
		manager.addItem("first", new Event("one"));
		manager.addItem("second", new Event("one"));
		assertEquals("one", get("second"));
		assertTrue(manager.setItem("second", new Event("中国象棋")));
		assertEquals("中国象棋", get("second"));
		// only the item's own row changes, not another with the same text
		assertEquals("one", get("first"));
		// The third keyed add reaches the limit, so all three items move into a file, and the
		// setItem and getItem calls below work on that file.
		manager.addItem("third", new Event("three"));
		// the three items are in a file now
		assertTrue(manager.setItem("first", new Event("eins")));
		assertEquals("eins", get("first"));
		assertEquals("中国象棋", get("second"));
		// An unknown key makes getItem return false.
		assertFalse(manager.getItem("fourth", new Event(null)));
	}

	@Test
	public void encryptedStorageReadsBackAndKeepsNoPlainText() throws Exception {
		manager(true);
		for (String s : new String[] { "secret-1", "secret-2", "secret-3" }) {
			manager.addItem(s, new Event(s));
		}
		assertEquals("secret-2", get("secret-2"));
		byte[] stored = Files.readAllBytes(submitFiles()[0].toPath());
		// ISO-8859-1 maps each byte to exactly one char, so any plain copy of the text among the
		// bytes would show up in this search.
		assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("secret"));
	}

	@Test
	public void submitDeletesAcknowledgedFilesAndKeepsOthers() throws Exception {
		// Runs once plain and once encrypted; each round's texts end in the flag, so the backend's
		// log list tells the two rounds apart.
		for (boolean encrypt : new boolean[] { false, true }) {
			manager(encrypt);
			for (String s : new String[] { "x", "y", "中国象棋" }) {
				manager.addItem(new Event(s + encrypt));
			}
			// a file left with no log lines is not acknowledged
			File empty = new File(dataDir, "sl/sub_1.0_0000-empty_1_0.bat");
			// The name follows the log-file pattern with item count 1, but the file is empty, so
			// the receipt never names it.
			assertTrue(empty.createNewFile());
			NetConnectTryerConfig probe = new NetConnectTryerConfig();
			probe.mUrl = "http://127.0.0.1:18080/probe";
			manager.setNetConnectTester(new NetConnectTester(context, probe));

			// The test expects false while a file stays behind, even though the three real items
			// were acknowledged and their file deleted.
			assertFalse(manager.doSubmitLog());
			File[] left = submitFiles();
			assertEquals(1, left.length);
			// The last field of the name has gone from 0 to 1 after the one submit that left the
			// file in place.
			assertEquals("sub_1.0_0000-empty_1_1.bat", left[0].getName());
			assertTrue(PhoneLauncher.backend.logs.contains("中国象棋" + encrypt));
			// The leftover is removed and the manager exited, so the next round starts with an
			// empty sl folder.
			left[0].delete();
			manager.exit();
		}
	}

	@Test
	public void aProbeAnsweredWithoutItsNumberKeepsTheLogs() throws Exception {
		manager(false);
		for (String s : new String[] { "x", "y", "z" }) {
			manager.addItem(new Event(s));
		}
		NetConnectTryerConfig probe = new NetConnectTryerConfig();
		// This URL serves a catalogue page, which does not echo the number the probe sends, so the
		// connection counts as failed and the log file stays.
		probe.mUrl = "http://127.0.0.1:18080/files/guide/chess.html";
		manager.setNetConnectTester(new NetConnectTester(context, probe));
		assertFalse(manager.doSubmitLog());
		assertEquals(1, submitFiles().length);
	}

	@Test
	public void asyncManagerDoesTheSameOnItsThread() throws Exception {
		// The async manager wraps the manager made here and takes the tracer of a default config.
		LogManagerAsync async = new LogManagerAsync(context, manager(false), new LogManagerConfig().mTracer);
		async.addItem("k", new Event("v"));
		final String[] read = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		async.modifyItem(new LogRunnable() {
			@Override
			public void run() {
				Event out = new Event(null);
				mLogMgr.getItem("k", out);
				// v@true means the item was read back and the runnable ran off the main looper.
				read[0] = out.text + "@" + (Looper.myLooper() != Looper.getMainLooper());
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("v@true", read[0]);
		// Clearing the field keeps tearDown from exiting the wrapped manager; async.exit is called
		// instead.
		manager = null;
		async.exit();
	}

	@Test
	public void upgradeRecreatesTheTempTable() {
		// The row inserted into table t is gone after onUpgrade, which shows the table is dropped
		// and created again.
		TempLogDBOpenHelper helper = new TempLogDBOpenHelper(context, "upgrade_db", "t");
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into t values ('0', 'old')");
		helper.onUpgrade(db, 1, 2);
		assertEquals(0, db.rawQuery("select * from t", null).getCount());
		helper.close();
	}
}
