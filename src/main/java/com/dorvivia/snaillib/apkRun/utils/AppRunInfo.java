/*
 * Holds a plugin's file locations; every path is null until it is set.
 */
package com.dorvivia.snaillib.apkRun.utils;

/**
 * Where a plugin app lives: its APK, signature, data, native library and optimized dex folders.
 */
public class AppRunInfo {
	public String apkPath;
	public String signatureDir;
	public String dataDir;
	public String nativeLibDir;
	public String optimizedDir;
}
