/*
 * Static helpers built on Android's PackageManager and launcher broadcasts. They look up an
 * installed package's label, icon, version, APK size, cache size and install location. They also
 * fire intents to install, launch, uninstall or show details of an app, and broadcast launcher
 * intents that add or remove home-screen shortcuts. Most lookups catch every exception and return
 * a fallback (null, 0 or -1), so callers must read those values as "unknown". The Activity-based
 * shortcut creators call hasShortcut first, and hasShortcut writes the calling app's label into
 * the shared static title.
 */
package com.pelneren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import com.dorvivia.arm.wrap.PackageManagerWrapper;
import com.pelneren.io.FileHelper;

import java.io.File;
import java.util.List;

public class ApplicationHelper {
    private static final String SCHEME_PACKAGE = "package";
    /**
     * Written by hasShortcut and delShortcut's own lookup is separate; it keeps the previous value
     * when the label lookup fails, so the shortcut query can use a stale or null title.
     */
    public static String title;
    /**
     * 安装App
     * @param context
     * @param filePath
     */
    public static void InstallApp(Context context,String filePath){	
        // Adds no FLAG_ACTIVITY_NEW_TASK, so callers should pass an Activity context; install adds
        // the flag for any other context.
        Intent i = new Intent(Intent.ACTION_VIEW); 
        i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive"); 
        context.startActivity(i);
    }
    /**
     * 创建桌面快捷方式。
     * @param activity Context activity。
     * @param iconId 显示的图标。
     * @param appNameId 显示的名字。
     */
    public static void createShortCut(Activity activity,int iconId,int appNameId) {
        // Shortcuts are matched by app label, so creation is skipped whenever the launcher already
        // lists an entry with the same title. The launcher intent targets the calling activity's
        // own class as MAIN/LAUNCHER, so tapping it opens that activity.
        if (!hasShortcut(activity)) {
            Intent launcherIntent =  new Intent(); 
            launcherIntent.setClass(activity.getApplicationContext(), activity.getClass());
            launcherIntent.setAction(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The false "duplicate" extra asks the launcher not to add a second copy.
            Intent addShortcutIntent =  new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
            addShortcutIntent.putExtra( "duplicate" ,  
                         false);  //是否重复  
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,  activity.getString(appNameId)); 
            // The icon is sent as a resource reference that the launcher resolves against this
            // app's package.
            Parcelable icon = Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(),iconId);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,  icon); 
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent); 
            activity.sendBroadcast(addShortcutIntent);

        }
    }
    /**
     * 创建桌面快捷方式。
     * @param activity Context activity。
     * @param bitmap 显示的图标。
     * @param appNameId 显示的名字。
     */
    public static void createShortCut(Activity activity,Bitmap bitmap,int appNameId) {
        // Same flow as the resource-icon overload, except the icon is sent as a bitmap.
        if (!hasShortcut(activity)) {
            Intent launcherIntent =  new Intent(); 
            launcherIntent.setClass(activity.getApplicationContext(), activity.getClass());
            launcherIntent.setAction(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent addShortcutIntent =  new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
            addShortcutIntent.putExtra( "duplicate" ,  
                         false);  //是否重复  
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,  activity.getString(appNameId)); 
            // The bitmap itself is parceled into the broadcast, so a large bitmap enlarges the
            // intent.
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,  bitmap); 
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent); 
            activity.sendBroadcast(addShortcutIntent);

        }
    }
    /**
     * 创建桌面快捷方式。
     * @param context  Context
     * @param title   显示的名字
     * @param packageName  要创建的快捷方式的包名
     */
    public static void createShortcut(Context context,String title,String packageName) {  
        // Unlike createShortCut, this runs no hasShortcut check and relies only on the "duplicate"
        // extra.
        Intent shortcut = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT" );  
      
        // 快捷方式的名称  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);  
        shortcut.putExtra("duplicate", false); // 不允许重复创建  
          
        //点击快捷方式的操作  
        Intent sender = new Intent();  
        // The target activity is derived from the package name: "com.test.hello" gives
        // "com.test.hello.Splash". Tapping the shortcut fails for a package that has no such
        // activity.
        ComponentName comp = new ComponentName(packageName, packageName + ".Splash");  
        sender.setComponent(comp); 
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sender);  
          
        //快捷方式的图标  
        Intent.ShortcutIconResource icRes = new Intent.ShortcutIconResource();  
        // Only packageName is set on the icon resource; its resourceName stays unset.
        icRes.packageName = packageName;  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icRes); 
          
        // 发送广播  
        context.sendBroadcast(shortcut);  
    }  
    /**
     * 删除桌面快捷方式。
     * @param context
     */
    public static void delShortcut(Context context){
    	
	    // The launcher matches removal by name and intent, so both are rebuilt from this app's
	    // label and launch intent to equal the values used at creation. A failed label lookup
	    // leaves title null.
	    Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT"); 
	    String  title = null;
	    try { 
	     final PackageManager pm = context.getPackageManager(); 
	     title = pm.getApplicationLabel( 
	      pm.getApplicationInfo(context.getPackageName(),  
	        PackageManager.GET_META_DATA)).toString(); 
	    } catch (Exception e) { 
	    } 
	     
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title); 
	    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()); 
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); 
	    context.sendBroadcast(shortcut); 
	
    }
    /**
     * 获取已安装app信息
     * @param pm
     * @return PackageInfo
     */
    public static List<PackageInfo> getAppsInstalled(PackageManager pm){
    	// A null manager gives null. GET_UNINSTALLED_PACKAGES also lists packages that were
    	// removed but kept their data.
    	if(pm==null)return null;
        return pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    }
    /**
     * 获取App缓存大小
     * @param context
     * @return
     */
    public static long getCacheSize(Context context,String packageName){
    	String dir = null;
    	long length = 0;
    	try {
    		// Returns 0 on null arguments, a missing package or any failure, so 0 means either an
    		// empty cache or unknown.
    		if(context==null||packageName==null)return 0;
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			
			// The cache folder is assumed to sit under the app's data directory, e.g.
			// "/data/data/com.test.hello/cache", and FileHelper.getFolderSize totals it.
			dir = info.dataDir + "/cache";
			length = FileHelper.getFolderSize(dir);
		} catch (Exception e) {
			
		}
		return length;
    }
    
    /**
     * 获取ICON
     * @param context
     * @return
     */
    public static Drawable getIcon(Context context,String pakcageName){
    	Drawable draw = null;
    	try {
    		// Returns null on null arguments or a missing package.
    		if(context==null||pakcageName==null)return null;
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pakcageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			draw = info.loadIcon(pm);
		} catch (Exception e) {
			
		}
		return draw;
    }
    /**
     * 获取安装位置
     * @param context
     * @param pakcageName
     * @return
     */
    public static int getInstalledLocation(Context context,String pakcageName){
    	// Returns -1 for unknown, 0 for a path under "/data" and 1 for a path under "/mnt".
    	int location = -1;
    	try {
    		if(context==null||pakcageName==null)return -1;
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pakcageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			// Classification uses only the APK path prefix: "/data/app/x.apk" gives 0 and
			// "/mnt/asec/x/pkg.apk" gives 1; any other prefix falls through to -1.
			if(info.publicSourceDir.startsWith("/data")){
				return 0;//内存
			}if(info.publicSourceDir.startsWith("/mnt")){
				return 1;//SDC
			}
		} catch (Exception e) {
			
		}
		return location;
    }
    /**
     * 根据APK路径,获取包名
     * @param context
     * @param apkPath  /mnt/sdcard/test.apk
     * @return  com.test.hello
     */
    public static String getPakcageName(Context context,String apkPath){
    	String name = null;
    	try {
    		if(context==null||apkPath==null)return null;
			PackageManager pm = context.getPackageManager();
			// A file that cannot be parsed yields a null info; the resulting exception is caught
			// and null is returned.
			PackageInfo info = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
			name = info.packageName;
		} catch (Exception e) {
			
		}
		return name;
    }
    
    /**
     * 根据包名,获取其大小
     * @param context
     * @param packageName  com.test.hello
     * @return  返回字节
     */
    public static int getSize(Context context,String packageName){
    	// Counts only the APK file at publicSourceDir, not data or cache.
    	int size = 0;
    	try {
    		if(context==null||packageName==null)return 0;
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			File file = new File(info.publicSourceDir);
			// The cast to int wraps for files larger than Integer.MAX_VALUE bytes.
			size = (int)file.length();
		} catch (Exception e) {
			
		}
		return size;
    }   
	/**
	 * 获取APP版本号
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static String getVersion(Context context,String packageName) {
		String version = null;
		try {
			// Returns null on null arguments or on any failure in the lookup through
			// PackageManagerWrapper.
			if(context==null||packageName==null)return null;
			PackageManager pkgManager = context.getPackageManager();
			PackageInfo info =PackageManagerWrapper.getPackageInfo(pkgManager,packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	/**
	 * 判断是否该应用
	 * @param context Context
	 * @param packageName 包名如：cn.com.sina
	 * @return Boolean
	 */
	public static Boolean hasApp(Context context,String packageName) {
		// Only NameNotFoundException is caught, so other exceptions, such as a null context,
		// propagate. The boxed result is never null.
		PackageInfo info = null;
		try {
			PackageManager pm = context.getPackageManager();
			info = PackageManagerWrapper.getPackageInfo(pm,packageName,0);
		} catch (PackageManager.NameNotFoundException e) {
			MyLogger.logD("hasApp", "packageName is not exist!!");
		}
		if (info == null)
			return false;
		else
			return true;
	}
	/**
	 * 判断桌面是否有快捷方式
	 * @param context
	 * @return
	 */
	public static boolean hasShortcut(Context context) {
		// A failed label lookup leaves title with whatever an earlier call stored.
		try {
			final PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {}
		final String uriStr;
		// Queries the favorites provider of com.android.launcher below SDK 8 and of
		// com.android.launcher2 otherwise; other launchers are not consulted.
		if (android.os.Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = context.getContentResolver().query(CONTENT_URI, null,"title=?", new String[] { title }, null);
		// A null cursor counts as not found, so the Activity-based creators go on to add the
		// shortcut.
		boolean found = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return found;
	}
	/**
	 * 安装APP
	 * @param context
	 * @param path
	 */
	public static void install(Context context,String path) {
		 Intent intent = new Intent(Intent.ACTION_VIEW); 
		 intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive"); 
		 // NEW_TASK lets any Context, not only an Activity, start the installer screen.
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(intent);
	}   
	/**
	 * 启动APP
	 * @param context
	 * @param packageName
	 */
	public static void run(Context context,String packageName) {
		// A package with no launch intent returns silently, and a missing activity is swallowed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
		context.startActivity(intent); 
		} catch (ActivityNotFoundException e) {
		}
	}
	public static void runApp(Context context, String pkgname) {
		try {
			// A package with no launch intent yields null here; the resulting NullPointerException
			// becomes a short toast. No NEW_TASK flag is added, so an Activity context is
			// expected.
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgname));
		} catch (NullPointerException e) {
			Toast.makeText(context, "游戏未安装", Toast.LENGTH_SHORT).show();
		}
	}
	 /**
     * 调用系统InstalledAppDetails界面显示已安装应用程序的详细信息。 对于Android 2.3（Api Level
     * 9）以上，使用SDK提供的接口； 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）。
     * 
     * @param context
     * @param packageName
     *            应用程序的包名
     */
    public static void showDetails(Context context, String packageName) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9 and later the public settings action gets a package URI, e.g.
        // "package:com.test.hello". Older versions open InstalledAppDetails directly, passing the
        // name under "pkg" on API 8 and under "com.android.settings.ApplicationPkgName" below
        // that.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts(SCHEME_PACKAGE, packageName, null));
        } else {
            final String appPkgName = (Build.VERSION.SDK_INT == 8 ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }
	/**
	 * 卸载app
	 * @param context
	 * @param packageName
	 */
	public static void uninstall(Context context,String packageName) {
		// ACTION_DELETE with a package URI opens the system uninstall prompt; the app is removed
		// only if the user confirms.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",
				packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);		
	}
}
