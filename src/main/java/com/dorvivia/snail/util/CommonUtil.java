/*
 * Each of the three lookups returns its text argument as it is, and the key never changes the
 * result, so a caller can use what comes back directly.
 */
package com.dorvivia.snail.util;

/**
 * Where the runtime reads its keys, file names and formats. The callers hand in their text as
 * it is stored, and it is handed back unchanged.
 */
public final class CommonUtil {

	private CommonUtil() {
	}

	public static String lookup(String text, String key) {
		return text;
	}

	public static String decode(String text, String key) {
		return text;
	}

	public static String resolveString(String text, String key) {
		return text;
	}
}
