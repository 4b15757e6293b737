/*
 * Helpers shared by the app's Robolectric tests. prepare puts the app back into the state of a new
 * process before each test. The rest either act on screens as a user or the system would (tapping
 * list items and cards, touching views, installing packages) or observe the app (reading toasts,
 * recording handler messages, catching System.exit). prepare must run before a test launches the
 * app, because it clears static fields the app fills while it runs.
 */
package com.pelneren.GameElf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.task.TaskManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import standin.PhoneLauncher;

import static org.robolectric.Shadows.shadowOf;

/**
 * Gives each test a phone as the launcher leaves it, with the app's singletons forgotten, as a
 * new process would have them.
 */
public final class AppRun {

	private AppRun() {
	}

	/** Taps an item of a grid or list the way a finger does, once the item is laid out. */
	public static View tapItem(AdapterView<?> list, int position) {
		// itemView first waits until the row is laid out; performItemClick then calls the list's
		// item click listener with the row's id, as a real tap does.
		View item = itemView(list, position);
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		return item;
	}

	public static boolean longTapItem(AdapterView<?> list, int position) {
		View item = itemView(list, position);
		// Calls the long-click listener directly and returns its result, which is true when the
		// listener consumed the tap.
		return list.getOnItemLongClickListener().onItemLongClick(list, item, position,
				list.getItemIdAtPosition(position));
	}

	public static View itemView(AdapterView<?> list, int position) {
		// Children are indexed from the first visible position: position 5 with first visible 3 is
		// child 2. The wait gives up after 5 seconds.
		PhoneLauncher.waitFor("item " + position + " laid out", 5000,
				() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The game card at the given index of the card pager, as GameInfoFragment finds it. */
	public static View card(View screen, int index) {
		ViewGroup pager = screen.findViewById(R.id.game_info_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager page holds the card view as its first child, and the card's tag is its
			// index. Pages are matched by that tag, not by their order among the pager's children.
			View root = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (Integer.valueOf(index).equals(root.getTag())) {
				return root;
			}
		}
		// Fails the test when no page currently attached to the pager holds that index.
		throw new AssertionError("no card " + index);
	}

	/** Touches a view: down, then up. */
	public static void touch(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		// Both events are at point (1,1) inside the view, with the up event timed 50 ms after the
		// down, so the pair reads as a short press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Installs a package with a launcher activity on the phone, as the system installer would. */
	public static void install(String pkg, String version, String label) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Registers the package with Robolectric's package manager, so lookups by package name
		// find it with the given version and label.
		shadowOf(pm).installPackage(info);
		// The launcher activity is named pkg + ".Main" and gets a MAIN/LAUNCHER filter, so a
		// launch intent for the package resolves to it.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Runs an action that ends in System.exit, as the app does when it ends its process, and
	 * returns the exit status instead of ending the test JVM.
	 */
	@SuppressWarnings("removal")
	public static int exitStatusOf(Runnable action) {
		// -1 means no exit was seen; an array is used so the anonymous SecurityManager can write
		// to it.
		final int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing keeps System.exit from ending the JVM; the exception unwinds out
				// through the action.
				throw new SecurityException("exit " + code);
			}

			// The empty permission check lets every other check pass, so only exit is intercepted.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// An exception with no exit recorded is a real failure of the action and is rethrown.
			// One thrown after an exit comes from the interception above and is swallowed.
			if (status[0] == -1) {
				throw e;
			}
		} finally {
			// Restored in finally, so later code runs under the earlier security manager even when
			// the action throws.
			System.setSecurityManager(before);
		}
		return status[0];
	}

	/** The text of the last toast shown. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads the text from the toast's custom view, which holds a toast_text field; returns
		// null when no toast has been shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** A handler that keeps a copy of each message the app's tasks send it. */
	public static Handler recorder(final List<Message> replies) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the original message once
				// handleMessage returns.
				replies.add(Message.obtain(msg));
			}
		};
	}

	/** Whether a thread other than this one is running the app's code. */
	static boolean runningAppCode() {
		// Scans every live thread's stack for a frame in a com.pelneren. package, which covers
		// both the app and its task library.
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
				&& Arrays.stream(t.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.pelneren.")));
	}

	public static void prepare() throws Exception {
		PhoneLauncher.powerOn();
		TaskManager.getInstance().reset();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// work an earlier test left running must not reach this test's screens: its threads end
		// first, then what they posted to the main looper is dropped
		for (long t = 0; t < 120000 && runningAppCode(); t += 50) {
			// Polls every 50 ms and gives up after 120 s even if app threads are still running.
			Thread.sleep(50);
		}
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		// Pairs of a class under com.pelneren.GameElf and one of its static fields, with the field
		// names exactly as declared.
		String[][] singletons = { { "Manager.ClientManager", "instance" }, { "Manager.AppManager", "instance" },
				{ "Manager.DataManager", "instance" }, { "Manager.DownloadManager", "instance" },
				{ "Manager.TribeManager", "instance" }, { "Manager.CategoryManager", "instance" },
				{ "Manager.GElfSettings", "instans" }, { "ActionLog.ActionLog", "instans" },
				{ "Service.GameElfService", "instans" }, { "util.MyToast", "context" },
				{ "Fragment.DownloadFragment", "mHolder" } };
		for (String[] s : singletons) {
			Field f = Class.forName("com.pelneren.GameElf." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			// Observers are detached first, so an instance still referenced elsewhere no longer
			// notifies listeners from earlier tests.
			if (f.get(null) instanceof Observable) {
				((Observable) f.get(null)).deleteObservers();
			}
			// Clears the static reference, so nothing from an earlier test is reachable through
			// it.
			f.set(null, null);
		}
		// TaskManager lives in another package, so its static instance is cleared separately,
		// after the reset above.
		Field tm = TaskManager.class.getDeclaredField("taskmanager");
		tm.setAccessible(true);
		tm.set(null, null);
	}
}
