/*
 * Keeps a plugin's preference map in memory and saves it by serializing a HashMap copy over the
 * whole file. writeCommit performs the write for one EditorCommit, and notifyListeners reports
 * that commit's changed keys. The write and the writesInFlight count are guarded by the store's
 * own monitor.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A plugin's preferences file: the values in memory, written to disk whole by each commit of a
 * PrefsEditor. Listeners are kept with the preferences they listen to.
 */
public final class PrefsStore {
	int writesInFlight;
	Map map = new HashMap();
	Map<SharedPreferences.OnSharedPreferenceChangeListener, SharedPreferences> listeners =
			new WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, SharedPreferences>();
	private final File file;

	/**
	 * A file that cannot be read back as a map leaves the store empty, so a damaged file loses its
	 * values instead of failing construction.
	 */
	public PrefsStore(File file) {
		this.file = file;
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				map = (Map) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				map = new HashMap();
			}
		}
	}

	/** Writes the commit: at once for commit(), on a worker thread and then the callback for apply(). */
	static void writeCommit(final PrefsStore store, final EditorCommit commit, final Runnable afterWrite) {
		Runnable write = new Runnable() {
			@Override
			public void run() {
				synchronized (store) {
					// A commit that changed nothing reports success without touching the disk.
					commit.result = !commit.changed || store.write(commit.mapSnapshot);
					store.writesInFlight--;
				}
				// Opened after the lock is released and before afterWrite runs, so an ApplyTask
				// waiting on it is freed before the callback starts.
				commit.latch.countDown();
				if (afterWrite != null) {
					afterWrite.run();
				}
			}
		};
		// A null callback means commit(): the write runs on the caller's thread, which holds the
		// result when the call returns. Otherwise the write runs on its own thread.
		if (afterWrite == null) {
			write.run();
		} else {
			new Thread(write, "prefs-write").start();
		}
	}

	/** Tells the listeners of the keys the commit changed, on the main thread. */
	static void notifyListeners(final PrefsStore store, final EditorCommit commit) {
		if (commit.changedKeys == null || commit.changedKeys.isEmpty()) {
			return;
		}
		// Posted to the main looper so that listeners run on the main thread. Each changed key
		// goes to every listener in the commit's snapshot, together with the preferences that
		// listener was registered on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Object key : commit.changedKeys) {
					for (Object l : commit.keysSnapshot) {
						SharedPreferences.OnSharedPreferenceChangeListener listener =
								(SharedPreferences.OnSharedPreferenceChangeListener) l;
						listener.onSharedPreferenceChanged(store.listeners.get(listener), (String) key);
					}
				}
			}
		});
	}

	private boolean write(Map values) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new HashMap(values));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
