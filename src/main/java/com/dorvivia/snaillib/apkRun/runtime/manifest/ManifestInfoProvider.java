/*
 * Answers questions about components from the plugin's PackageInfo, by a linear search of its
 * arrays on class name. Every lookup returns null, 0 or -1 for an unknown name instead of failing;
 * callProvider is the one exception. Activities are searched before services, and services before
 * receivers.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;

import com.dorvivia.snaillib.apkRun.utils.ComponentType;

/**
 * What the plugin's package says of its components: activities, services, receivers and
 * providers, by class name.
 */
public final class ManifestInfoProvider {
	private final Resources resources;
	private final PackageInfo packageInfo;

	public ManifestInfoProvider(Resources resources, PackageInfo packageInfo) {
		this.resources = resources;
		this.packageInfo = packageInfo;
	}

	private static ActivityInfo find(ActivityInfo[] infos, String name) {
		// A PackageInfo array is null when the package was read without the matching flag or
		// declares no such component, so null counts as no match.
		if (infos != null) {
			for (ActivityInfo info : infos) {
				if (info.name.equals(name)) {
					return info;
				}
			}
		}
		return null;
	}

	private ServiceInfo findService(String name) {
		if (packageInfo.services != null) {
			for (ServiceInfo info : packageInfo.services) {
				if (info.name.equals(name)) {
					return info;
				}
			}
		}
		return null;
	}

	/** Fails unless the plugin declares a provider of that authority. */
	public void callProvider(String authority, Bundle extras) {
		if (packageInfo.providers != null) {
			for (ProviderInfo info : packageInfo.providers) {
				if (authority.equals(info.authority)) {
					// A match on authority is enough. Any other outcome, including a null
					// providers array, throws IllegalArgumentException naming the authority.
					return;
				}
			}
		}
		throw new IllegalArgumentException("no provider " + authority);
	}

	public ActivityInfo findActivityInfo(String name) {
		return find(packageInfo.activities, name);
	}

	public ActivityInfo getActivityInfo(String name) {
		return findActivityInfo(name);
	}

	public int findActivityFlags(String name) {
		ActivityInfo info = findActivityInfo(name);
		// Returns the activity's flags, or 0 when the name is not a declared activity.
		return info == null ? 0 : info.flags;
	}

	/** The activity an alias stands for, or the name itself. */
	public String findComponentName(String name) {
		ActivityInfo info = findActivityInfo(name);
		// Example: an alias whose targetActivity names a real activity returns that activity's
		// name. A plain activity, or an unknown name, returns the name it was given.
		return info != null && info.targetActivity != null ? info.targetActivity : name;
	}

	public Bundle findMetaData(String name) {
		ActivityInfo activity = findActivityInfo(name);
		if (activity != null) {
			// An activity match wins even when its metaData is null. Services are searched only
			// when no activity has that name.
			return activity.metaData;
		}
		ServiceInfo service = findService(name);
		return service == null ? null : service.metaData;
	}

	/** The ComponentType ordinal of the named component, or -1 when the plugin has none. */
	public int findComponentType(String name) {
		ActivityInfo activity = findActivityInfo(name);
		if (activity != null) {
			// Example: launchMode singleInstance gives SIACTIVITY's ordinal and singleTask gives
			// STACTIVITY's. Standard and singleTop give ACTIVITY's ordinal.
			return (activity.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ? ComponentType.SIACTIVITY
					: activity.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ? ComponentType.STACTIVITY
							: ComponentType.ACTIVITY).ordinal();
		}
		if (findService(name) != null) {
			return ComponentType.SERVICE.ordinal();
		}
		// Receivers are described by ActivityInfo too, so the same search serves them.
		return find(packageInfo.receivers, name) != null ? ComponentType.RECEIVER.ordinal() : -1;
	}

	public int findServiceFlags(String name) {
		ServiceInfo info = findService(name);
		// Returns the service's flags, or 0 when the name is not a declared service.
		return info == null ? 0 : info.flags;
	}
}
