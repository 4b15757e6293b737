/*
 * Buffers preference edits and folds them into a shared PrefsStore through the
 * SharedPreferences.Editor interface. The put and remove methods record changes under the editor's
 * own lock, and clear only sets a flag. snapshot merges the flag and the pending edits into the
 * store map under the store lock, and captures the result in an EditorCommit. commit hands that
 * snapshot to writeCommit and waits on its latch before notifying listeners. apply queues an
 * ApplyTask with QueuedWork, passes an ApplyCallback to writeCommit and notifies listeners without
 * waiting.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

import android.app.QueuedWork;
import android.content.SharedPreferences;

import com.google.android.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PrefsEditor implements SharedPreferences.Editor {
	private PrefsStore store;
	private final Map pending;
	/**
	 * Set by clear and consumed by snapshot before the pending entries are applied, so
	 * clear().putInt(k, 1) still leaves k set to 1.
	 */
	private boolean cleared;

	public PrefsEditor(PrefsStore store) {
		this.store = store;
		pending = Maps.newHashMap();
		cleared = false;
	}

	/**
	 * Applies clear first, then each pending entry, to store.map, and marks the commit changed
	 * only for keys whose value really differs; putting 5 over an existing 5 leaves changed false.
	 */
	private EditorCommit snapshot() {
		EditorCommit commit = new EditorCommit();
		synchronized (store) {
			// An earlier commit that is still in flight holds a reference to the current map, so
			// new edits go into a fresh copy rather than altering what that commit captured.
			if (store.writesInFlight > 0) {
				store.map = new HashMap(store.map);
			}
			commit.mapSnapshot = store.map;
			store.writesInFlight++;
			boolean hasListeners = store.listeners.size() > 0;

			// Changed keys are collected only when listeners exist; otherwise changedKeys and
			// keysSnapshot stay null.
			if (hasListeners) {
				commit.changedKeys = new ArrayList();
				commit.keysSnapshot = new HashSet(store.listeners.keySet());
			}

			synchronized (this) {

				if (cleared) {
					if (!store.map.isEmpty()) {
						commit.changed = true;
						store.map.clear();
					}
					cleared = false;
				}


				for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
					String name = (String) entry.getKey();
					Object value = entry.getValue();
					// the editor itself as value marks a removed key
					if (value == this) {
						if (!store.map.containsKey(name)) {
							continue;
						}
						store.map.remove(name);
					} else {
						// An equal existing value is skipped, but a stored null, or a new null
						// over a non-null value, is written and counted as a change.
						if (store.map.containsKey(name)) {
							Object existingValue = store.map.get(name);
							if (existingValue != null && existingValue.equals(value)) {
								continue;
							}
						}

						store.map.put(name, value);
					}

					commit.changed = true;
					if (hasListeners) {
						commit.changedKeys.add(name);
					}
				}

				pending.clear();
			}
		}

		return commit;
	}

	@Override
	public final void apply() {

		EditorCommit commit = snapshot();
		ApplyTask awaitCommit = new ApplyTask(this, commit);
		QueuedWork.add(awaitCommit);
		ApplyCallback commitCallback = new ApplyCallback(this, awaitCommit);

		// The callback is paired with the ApplyTask queued above, and apply returns without
		// waiting for the write.
		PrefsStore.writeCommit(store, commit, commitCallback);
		PrefsStore.notifyListeners(store, commit);
	}

	@Override
	public final SharedPreferences.Editor clear() {

		synchronized (this) {
			cleared = true;
		}
		return this;
	}

	@Override
	public final boolean commit() {
		EditorCommit commit = snapshot();
		PrefsStore.writeCommit(store, commit, null);

		try {
			// Blocks until the commit's latch is released; an interrupt returns false and skips
			// listener notification.
			commit.latch.await();
		} catch (InterruptedException e) {
			return false;
		}

		PrefsStore.notifyListeners(store, commit);
		return commit.result;
	}

	@Override
	public final SharedPreferences.Editor putBoolean(String key, boolean value) {

		synchronized (this) {
			pending.put(key, value);
		}

		return this;
	}

	@Override
	public final SharedPreferences.Editor putFloat(String key, float value) {

		synchronized (this) {
			pending.put(key, value);
		}
		return this;
	}

	@Override
	public final SharedPreferences.Editor putInt(String key, int value) {

		synchronized (this) {
			pending.put(key, value);
		}
		return this;
	}

	@Override
	public final SharedPreferences.Editor putLong(String key, long value) {

		synchronized (this) {
			pending.put(key, value);
		}
		return this;
	}

	@Override
	public final SharedPreferences.Editor putString(String key, String value) {

		synchronized (this) {
			pending.put(key, value);
		}
		return this;
	}

	@Override
	public final SharedPreferences.Editor putStringSet(String key, Set values) {

		return null;
	}

	@Override
	public final SharedPreferences.Editor remove(String key) {

		synchronized (this) {
			pending.put(key, this);
		}
		return this;
	}
}
