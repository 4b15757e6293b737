package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.dorvivia.snail.util.CommonUtil;
import com.dorvivia.snaillib.apkRun.reflect.ActivityThreadAccessor;
import com.dorvivia.snaillib.apkRun.reflect.ClassLoaderReleaser;
import com.dorvivia.snaillib.apkRun.reflect.FieldAccessor;
import com.dorvivia.snaillib.apkRun.reflect.ResourceNameMapper;
import com.dorvivia.snaillib.apkRun.reflect.ResourcesLoader;
import com.dorvivia.snaillib.apkRun.install.AppStore;
import com.dorvivia.snaillib.apkRun.runtime.activity.ThemeInfo;
import com.dorvivia.snaillib.apkRun.runtime.manifest.ActivityRouter;
import com.dorvivia.snaillib.apkRun.runtime.manifest.ManifestInfoProvider;
import com.dorvivia.snaillib.apkRun.runtime.manifest.ManifestParser;
import com.dorvivia.snaillib.apkRun.runtime.manifest.ProviderInstaller;
import com.dorvivia.snaillib.apkRun.runtime.manifest.SignatureStore;
import com.dorvivia.snaillib.apkRun.runtime.manifest.SystemServices;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import dalvik.system.DexClassLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Core runtime for a plugin app instance.
 * Manages package info, resources, components, providers, and receivers.
 */
public class PluginRuntime {

	private Resources resources = null;
	private PackageInfo packageInfo = null;
	private String dataDir = null;
	private String nativeLibDir = null;
	private String apkPath = null;
	private Context context;
	private String packageName;
	private RuntimeConfig config;
	private String packagePrefix;
	private static ClassLoader pluginClassLoader = null;
	private ApplicationHolder applicationHolder = null;
	private ManifestParser componentResolver = null;
	private ManifestInfoProvider infoProvider = null;
	private ActivityRouter intentResolver = null;
	private ProviderInstaller providerInstaller = null;
	private SystemServices serviceRegistry = null;
	private Collection receivers = new Vector();
	private List notifications = new Vector();
	private SignatureStore signatureChecker = null;

	public PluginRuntime(Context hostContext, RuntimeConfig runtimeConfig) {
		this.context = hostContext;
		this.config = runtimeConfig;
		this.packageName = this.context.getPackageName()
				.replace(".", "-");
		this.packagePrefix = this.packageName + ".";
		this.serviceRegistry = new SystemServices(this, this.context);
	}

	private Resources loadResources(String apkPath, PackageInfo pkgInfo) {
		ResourceNameMapper nameMapper = new ResourceNameMapper();
		ResourcesLoader loader = new ResourcesLoader(context);
		String assetPath = nameMapper.mapName(apkPath);
		return loader.load(assetPath, pkgInfo);
	}

	public static void clearClassLoader() {
		if (pluginClassLoader != null) {
			new ClassLoaderReleaser(pluginClassLoader).release();
			pluginClassLoader = null;
		}
	}

	/**
	 * Restore the original intent from extras.
	 */
	public static Intent restoreIntentExtras(Intent wrapper) {
		String key = CommonUtil.lookup("", "");
		Intent restored = wrapper.getParcelableExtra(key);
		if (restored != null) {
			restored.setExtrasClassLoader(pluginClassLoader);
		}
		return restored;
	}

	private PackageInfo loadPackageInfo(String apkPath, String dataDir) {
		PackageInfo info = context.getPackageManager()
				.getPackageArchiveInfo(apkPath, 21919);
		info.applicationInfo.sourceDir = apkPath;
		info.applicationInfo.dataDir = dataDir;

		if (signatureChecker != null) {
			info.signatures = signatureChecker.loadSignatures();
		}
		return info;
	}

	public static ClassLoader getClassLoader() {
		return pluginClassLoader;
	}

	/**
	 * Strip the package prefix from an intent action.
	 */
	public final Intent stripActionPrefix(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			int idx = action.indexOf(packagePrefix);
			if (idx != -1) {
				intent.setAction(
						action.substring(idx + packagePrefix.length()));
			} else {
				intent.setAction(action);
			}
		}
		return intent;
	}

	/**
	 * Modify an intent to route to the correct component.
	 */
	public final Intent routeIntent(Intent intent, ComponentType compType) {
		return intentResolver.routeIntent(intent, compType);
	}

	/**
	 * Create theme info for an activity.
	 */
	public final ThemeInfo createThemeInfo(Context ctx) {
		ThemeInfo info = new ThemeInfo();
		Context unwrapped = AppStore.unwrapContext(ctx);
		ActivityThreadAccessor threadAccessor =
				new ActivityThreadAccessor(unwrapped);
		info.themeResId = resources.getIdentifier(
				"Theme", "style", "android");
		threadAccessor.select("mMainThread");
		return info;
	}

	/**
	 * Add plugin prefix to a name. System and package-scoped values pass
	 * through;
	 * everything else is prefixed.
	 */
	public final String addPrefix(String name) {
		boolean isSystem = name.indexOf("android.") != -1;
		boolean isPackage = name.indexOf(packageName) != -1;
		boolean isSsoAction = name.equals("sso_auth_result");

		if (isSystem || isPackage || isSsoAction) {
			return name;
		}
		return packagePrefix + name;
	}

	/**
	 * Clear the layout inflater's constructor cache.
	 */
	public final void clearInflaterCache() {
		LayoutInflater inflater = LayoutInflater.from(context);
		HashMap constructorMap = (HashMap) new FieldAccessor(inflater)
				.getField("sConstructorMap");
		constructorMap.clear();
	}

	public final void addNotification(String tag, int id) {
		NotificationEntry entry = new NotificationEntry(id, tag);
		notifications.add(entry);
	}

	public final void handleService(String serviceName, Context svcContext) {
		intentResolver.unregister(serviceName, svcContext);
	}

	public final void handleIntent(String action, Intent intent,
			Context ctx) {
		intentResolver.register(action, intent, ctx);
	}

	public final void callProvider(String authority, Bundle extras) {
		infoProvider.callProvider(authority, extras);
	}

	public final void initialize(String apkPath, String dataDir) {
		this.apkPath = apkPath;
		this.dataDir = dataDir;
		this.packageInfo = loadPackageInfo(apkPath, dataDir);
		this.resources = loadResources(apkPath, this.packageInfo);
	}

	public final void initializeWithDex(String apkPath, String sigDir,
			String dataDir, String nativeLibDir, String optimizedDir) {
		if (pluginClassLoader == null) {
			pluginClassLoader = new DexClassLoader(
					apkPath, optimizedDir, null, new LoaderCallback(this.context, this.config.debug));
		}

		this.dataDir = dataDir;
		this.nativeLibDir = nativeLibDir;
		this.apkPath = apkPath;
		this.signatureChecker = new SignatureStore(sigDir);
		this.signatureChecker.load();
		this.packageInfo = loadPackageInfo(apkPath, dataDir);
		this.componentResolver = new ManifestParser(apkPath, this.packageInfo);
		this.resources = loadResources(apkPath, this.packageInfo);
		this.infoProvider = new ManifestInfoProvider(this.resources, this.packageInfo);
		this.intentResolver = new ActivityRouter(this.componentResolver, this.infoProvider, this.context);
		this.providerInstaller = new ProviderInstaller(pluginClassLoader);
	}

	public final int initializeIdentifier(
			String resName, String resType) {
		String pkgName = context.getPackageName();
		return context.getResources().getIdentifier(resName, resType,
				pkgName);
	}

	public final String getNativeLibPath(String libName) {
		String libDir = AppStore.getLibDir(nativeLibDir);
		String path = String.format("%s/lib%s.so", libDir, libName);

		return path;
	}

	public final List queryActivities(Intent intent) {
		List classNames = intentResolver.collectTargets(intent);
		List results = new Vector();

		for (String name : (List<String>) classNames) {
			ActivityInfo activityInfo = infoProvider.findActivityInfo(name);
			ResolveInfo resolveInfo = new ResolveInfo();
			resolveInfo.activityInfo = activityInfo;
			results.add(resolveInfo);
		}
		return results;
	}

	public final void setDensity() {
		int flags = this.packageInfo.applicationInfo.flags;
		int anyDensity = flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES;
		if (anyDensity == 0) {
			Bitmap.setDefaultDensity(DisplayMetrics.DENSITY_DEFAULT);
		} else {
			Bitmap.setDefaultDensity(
					DisplayMetrics.DENSITY_DEVICE);
		}
	}

	public final void removeNotification(String tag, int id) {
		NotificationEntry entry = new NotificationEntry(id, tag);
		notifications.remove(entry);
	}

	public final int getAndroidIdentifier(
			String name, String type) {
		return context.getResources().getIdentifier(
				name, type, "android");
	}

	public final Intent resolveIntentComponent(Intent intent) {
		return intentResolver.findRecord(intent);
	}

	public final Resources getResourcesFor(String pkgName) {
		if (packageInfo.packageName.equals(pkgName)) {
			return resources;
		}
		return null;
	}

	public final List getProviders(String pkgName, int flags) {
		boolean matchesPkg = packageInfo.packageName.equals(pkgName);
		boolean isFullFlags = flags == -1;

		if (matchesPkg && isFullFlags) {
			List result = new Vector();
			ProviderInfo[] providers = packageInfo.providers;

			if (providers != null) {
				ProviderInfo provider;
				for (int i = 0; i < providers.length; i++) {
					provider = providers[i];
					result.add(provider);
				}
			}
			return result;
		}
		return null;
	}

	public final Intent resolveAction(Intent intent) {
		Intent resolved = intentResolver.redirectIntent(intent);

		if (resolved != null) {
			String forwardKey = CommonUtil.lookup("", "");
			if (!resolved.hasExtra(forwardKey)) {
				String action = resolved.getAction();
				if (action != null) {
					resolved.setAction(addPrefix(action));
				}
			}
		}
		return resolved;
	}

	public final PackageInfo getPackageInfoFor(String pkgName) {
		if (packageInfo.packageName.equals(pkgName)) {
			return packageInfo;
		}
		return null;
	}

	public final ComponentInfo resolveComponent(
			String category, String action) {
		return componentResolver.resolveInfo(category, action, null);
	}

	public final void registerReceivers() {
		Collection receiverClasses = componentResolver.getReceiverClassNames();

		for (String className : (Collection<String>) receiverClasses) {
			TransferReceiver receiver = new TransferReceiver(this);
			receiver.setReceiverClassName(className);

			IntentFilter filter = new IntentFilter();
			Collection actions = componentResolver.getReceiverActions(className);

			for (String action : (Collection<String>) actions) {
				filter.addAction(addPrefix(action));
			}
			receivers.add(receiver);
			context.registerReceiver(receiver, filter);
		}
	}

	public final ApplicationInfo getApplicationInfo(String pkgName) {
		if (packageInfo.packageName.equals(pkgName)) {
			return packageInfo.applicationInfo;
		}
		return null;
	}

	public final void unregisterReceivers() {
		Iterator iterator = receivers.iterator();

		while (iterator.hasNext()) {
			BroadcastReceiver receiver = (BroadcastReceiver) iterator.next();
			context.unregisterReceiver(receiver);
		}
		receivers.clear();
	}

	public final Object getService(String name) {
		return serviceRegistry.getService(name);
	}

	public final void installProviders() {
		ProviderInfo[] providers = packageInfo.providers;
		providerInstaller.install(getApplication(), providers);
	}

	public final int getActivityFlags(String componentName) {
		return infoProvider.findActivityFlags(componentName);
	}

	public final void createApplication() {
		Application hostApp = (Application) context.getApplicationContext();

		if (hostApp != null) {
			applicationHolder = new ApplicationHolder(this, hostApp);
			applicationHolder.create();
		}
	}

	public final Application getApplication() {
		if (applicationHolder == null) {
			createApplication();
		}

		if (applicationHolder == null) {
			return null;
		}
		return applicationHolder.getApplication();
	}

	public final String getComponentName(String action) {
		return infoProvider.findComponentName(action);
	}

	public final ActivityInfo getActivityInfo(String componentName) {
		return infoProvider.findActivityInfo(componentName);
	}

	public final void cancelNotifications() {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int count = notifications.size();

		for (int i = 0; i < count; i++) {
			NotificationEntry entry = (NotificationEntry) notifications.get(i);
			manager.cancel(entry.tag, entry.id);
		}
	}

	public final Bundle getMetaData(String key) {
		return infoProvider.findMetaData(key);
	}

	public final String getApkPath() {
		return apkPath;
	}

	public final int getComponentType(String name) {
		return infoProvider.findComponentType(name);
	}

	public final Resources getResources() {
		return resources;
	}

	public final int getServiceFlags(String componentName) {
		return infoProvider.findServiceFlags(componentName);
	}

	public final PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public final Context getContext() {
		return context;
	}

	public final String getTargetAction(String name) {
		return intentResolver.findClassNameByOwner(name);
	}

	public final String getDataDir() {
		return dataDir;
	}

	public final void removeCachedObject(String key) {
		if (config.cache != null) {
			config.cache.remove(key);
		}
	}

	public final Object getCachedObject(String key) {
		if (config.cache == null) {
			return null;
		}
		return config.cache.get(key);
	}

	public final void stopComponents() {
		intentResolver.finishAll();
	}

	public final void closeAssets() {
		resources.getAssets().close();
	}

	public final String getNativeLibDir() {
		return nativeLibDir;
	}
}
