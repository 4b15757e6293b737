/*
 * Turns an APK path into its absolute form, resolving a relative path against the process's
 * working directory.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import java.io.File;

/**
 * Gives the asset path of a plugin's resources: its APK's absolute path.
 */
public class ResourceNameMapper {

	public String mapName(String apkPath) {
		return new File(apkPath).getAbsolutePath();
	}
}
