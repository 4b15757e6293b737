/*
 * Builds and parses the string keys that name stub slots, from a shared prefix, a component type
 * value and a slot number.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import com.dorvivia.snail.util.CommonUtil;

public final class SlotKey {

	private static String prefix = CommonUtil.decode("", "");
	public String component;
	public int index;

	public SlotKey(String component, int index) {
		this.component = component;
		this.index = index;
	}

	public static String newKey() {
		return String.format("", prefix, CommonUtil.decode("", ""));
	}

	// slot numbers in keys start at 1, indexes at 0
	public static String format(SlotKey key) {
		return String.format("", prefix, key.component, key.index + 1);
	}

	/**
	 * Affects every later format and parse call, so keys made with an earlier prefix then parse to
	 * null.
	 */
	public static void setPrefix(String newPrefix) {
		prefix = newPrefix;
	}

	public static SlotKey parseKey(String key) {
		String[] split = key.split("");
		SlotKey result = null;
		if (split[0].equals(prefix)) {
			int index = Integer.parseInt(split[2]) - 1;
			result = new SlotKey(split[1], index);
		}
		return result;
	}
}
