/*
 * Static helpers for placing a plugin's files on the host. Two of them copy a source folder's tree
 * into a target folder through LocalTreeCopier, one passes a native library folder through
 * unchanged, and one peels context wrappers to reach the innermost context.
 */
package com.dorvivia.snaillib.apkRun.install;

import android.content.Context;
import android.content.ContextWrapper;

import com.dorvivia.snail.c.a.LocalTreeCopier;

/**
 * Where a plugin's files are kept on the host, and the host's own base context.
 */
public final class AppStore {

	private AppStore() {
	}

	/** The context under every wrapper: the host's base context. */
	public static Context unwrapContext(Context context) {
		// Peels one wrapper per pass until the context is not a ContextWrapper or its base is
		// null, so a wrapper with no base is returned itself rather than null.
		while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	/** The folder a plugin's native libraries are loaded from. */
	public static String getLibDir(String nativeLibDir) {
		return nativeLibDir;
	}

	/** Copies a plugin's native libraries from one folder into another. */
	public static void copyLibs(String from, String to) {
		new LocalTreeCopier(from).copyTo(new LocalTreeCopier(to));
	}

	/** Copies a plugin's dex files from one folder into another. */
	public static void copyDex(String from, String to) {
		new LocalTreeCopier(from).copyTo(new LocalTreeCopier(to));
	}
}
