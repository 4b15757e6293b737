/*
 * Creates each declared provider class through the plugin's class loader and attaches it to the
 * plugin application with its ProviderInfo. Nothing happens when either argument is null.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

/**
 * Creates the plugin's content providers from its class loader and attaches them to its
 * application.
 */
public final class ProviderInstaller {
	private final ClassLoader loader;

	public ProviderInstaller(ClassLoader loader) {
		this.loader = loader;
	}

	public void install(Application application, ProviderInfo[] providers) {
		if (providers == null || application == null) {
			return;
		}
		for (ProviderInfo info : providers) {
			try {
				ContentProvider provider = (ContentProvider) loader.loadClass(info.name).newInstance();
				provider.attachInfo(application, info);
			} catch (Exception e) {
				// The first provider that fails stops the loop, and the providers installed before
				// it stay attached.
				throw new IllegalStateException("cannot install the plugin's provider " + info.name, e);
			}
		}
	}
}
