package com.pelneren.GameElf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.Activity.EntryActivity;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.task.TaskManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a phone with a card does: the backend stand-in up, the app's singletons
 * fresh for each test, time passing on the main looper as it does on the threads.
 */
public final class AppRun {
	static Backend backend;

	private AppRun() {
	}

	/** Starts the backend once, mounts the card and forgets what an earlier test left behind. */
	public static void prepare() throws Exception {
		if (backend == null) {
			backend = Backend.startForApp(new File("."));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (TaskManager.getInstance() != null) {
			TaskManager.getInstance().reset();
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		String[][] singletons = { { "Manager.ClientManager", "instance" }, { "Manager.AppManager", "instance" },
				{ "Manager.DataManager", "instance" }, { "Manager.DownloadManager", "instance" },
				{ "Manager.TribeManager", "instance" }, { "Manager.CategoryManager", "instance" },
				{ "Manager.GElfSettings", "instans" }, { "ActionLog.ActionLog", "instans" },
				{ "Service.GameElfService", "instans" }, { "util.MyToast", "context" },
				{ "Fragment.DownloadFragment", "mHolder" } };
		for (String[] s : singletons) {
			Field f = Class.forName("com.pelneren.GameElf." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field tm = TaskManager.class.getDeclaredField("taskmanager");
		tm.setAccessible(true);
		tm.set(null, null);
	}

	/** Lets ms pass, running what falls due on the main looper. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits up to ms for the condition, failing the test if it never holds. */
	public static void waitFor(String what, long ms, BooleanSupplier condition) {
		for (long t = 0; t < ms; t += 100) {
			if (condition.getAsBoolean()) {
				return;
			}
			idle(100);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Starts the launcher activity and follows it to MainActivity once its init has finished. */
	public static MainActivity startApp() {
		ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
		idle(1600);
		Intent next = shadowOf(entry.get()).getNextStartedActivity();
		assertTrue("EntryActivity opened " + next,
				next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor("init", 10000, () -> ClientManager.getInstance().getInitState() == 2);
		idle(500);
		return main;
	}
}
