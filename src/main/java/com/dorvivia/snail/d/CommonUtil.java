/*
 * Returns the text it is given unchanged, whatever key is passed, so callers get back exactly what
 * they stored.
 */
package com.dorvivia.snail.d;

/**
 * Where the preferences read their separators and names; the text is handed back unchanged.
 */
public final class CommonUtil {

	private CommonUtil() {
	}

	public static String decode(String text, String key) {
		return text;
	}
}
