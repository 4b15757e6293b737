/*
 * Keeps a system context that callers set, and passes each package lookup straight to the
 * PackageManager the caller supplies. A package that is not installed surfaces to the caller as
 * NameNotFoundException.
 */
package com.dorvivia.arm.wrap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package queries of the host app, made through the system PackageManager.
 */
public class PackageManagerWrapper {
	private static Context sSysContext;

	public static void setSysContext(Context context) {
		sSysContext = context;
	}

	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}
}
