/*
 * Carries the plugin's run settings across a Parcel. writeToParcel writes the prefix, then the two
 * flags as 1 or 0, then the shared cache map, and a reader must take them back in that same order.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How the runtime runs a plugin: the prefix of its host slots, whether its notifications are
 * cancelled when it exits, debug mode, and objects it shares with the host.
 */
public class RuntimeConfig implements Parcelable {
	public static final Parcelable.Creator CREATOR = new RuntimeConfigCreator();

	public String prefix;
	public boolean cancelOnExit;
	public boolean debug;
	/**
	 * A ConcurrentHashMap, so shared objects can be read and put from several threads; it rejects
	 * null keys and null values.
	 */
	public Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

	/**
	 * Turns an int written by writeToParcel back into a flag, so any non-zero value reads as true.
	 */
	static boolean readFlag(Parcel source) {
		return source.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(prefix);
		dest.writeInt(cancelOnExit ? 1 : 0);
		dest.writeInt(debug ? 1 : 0);
		dest.writeMap(cache);
	}
}
