/*
 * Builds a Resources object over a fresh AssetManager that holds only the given APK. It takes the
 * host's display metrics and configuration at call time, so dimensions and qualifiers resolve as
 * they do for the host.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Opens a plugin APK's resources, measured and configured like the host's.
 */
public class ResourcesLoader {
	private final Context context;

	public ResourcesLoader(Context context) {
		this.context = context;
	}

	public Resources load(String path, PackageInfo info) {
		AssetManager assets = new AssetManager();
		assets.addAssetPath(path);
		Resources host = context.getResources();
		return new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
	}
}
