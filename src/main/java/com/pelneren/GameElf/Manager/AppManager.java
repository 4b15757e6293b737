/*
 * Keeps an in-memory copy of the user's game list and the current ranking list, and links
 * DataManager storage, DownloadManager tasks and the device's package manager. init loads the list
 * and registers this object as an observer of DataManager. From then on, update patches myAppList,
 * its id-to-index map listMap and rankingAppList on insert, update and delete notices, then passes
 * them on to its own observers. listMap must always match the positions in myAppList. The class
 * also scans installed packages for import, saves their icons as PNG files, and starts install,
 * launch and uninstall through ApplicationHelper.
 */
package com.pelneren.GameElf.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.dorvivia.arm.wrap.PackageManagerWrapper;
import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppRanking;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.ObserverData;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.Parser.AppGradeParser.AppArgsbean;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;
import com.pelneren.database.DatabaseHelper;
import com.pelneren.io.FileHelper;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.util.MyLogger;
import com.pelneren.util.SimpleStringSplitter;
import com.pelneren.util.StringHelper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AppManager extends Observable implements Observer {

	/**
	 * Single shared instance, created on first use by getInstance.
	 */
	private static AppManager instance;

	private static String TAG = "AppManager";
	/**
	 * Application context from MyApplication, used for package queries and SharedPreferences.
	 */
	Context mContext;

	/**
	 * Cached game list; the list object is also the lock that guards both it and listMap.
	 */
	ArrayList<App> myAppList = new ArrayList<App>();
	/**
	 * Ranking entries last built by getRankingAppById. Each entry holds the same App object as the
	 * cache, so a status change shows in both lists.
	 */
	ArrayList<AppRanking> rankingAppList = new ArrayList<AppRanking>();

	/**
	 * Maps app id to its Integer index in myAppList. getMyApp and delFromCachedList rebuild it;
	 * addInCachedList appends to it.
	 */
	Map<String, Object> listMap = new HashMap<String, Object>();

	private AppManager(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Queues a download only when DownloadManager reports the app needs one.
	 */
	private void addDownloadTask(App app) {
		DownloadManager dl = DownloadManager.getInstance();
		if (dl.isNeedDownload(app)) {
			GElfLog.logI(TAG, "addDownloadTask", "需要下载");
			dl.addNewTask(app, false);
		} else {
			GElfLog.logI(TAG, "addDownloadTask", "不需要下载");
		}
	}

	/**
	 * Adds the app only when it is not already in the list, checked with App.equals. The new index
	 * is size-1, so with three cached apps the new one gets index 3.
	 */
	private void addInCachedList(App app) {
		synchronized (myAppList) {
			if (!myAppList.contains(app)) {
				myAppList.add(app);
				if (listMap != null) {
					listMap.put(app.getId(), myAppList.size() - 1);
					GElfLog.logI(TAG, "addInCachedList", "myAppListSize="
							+ (myAppList.size() - 1));
				}
				// Points each ranking entry at the cached object with its id, so both lists share
				// one instance.
				for (int i = 0; i < rankingAppList.size(); i++) {
					for (Iterator iterator = myAppList.iterator(); iterator.hasNext();) {
						App tmpApp = (App) iterator.next();
						if (rankingAppList.get(i).getApp().getId()
								.equals(tmpApp.getId())) {
							rankingAppList.get(i).setApp(tmpApp);
							break;
						}
					}

				}

			} else {
				GElfLog.logE(TAG, "addInCachedList", "缓存中已经存在此应用，不用添加");
			}
		}
	}

	/**
	 * Skipped when the icon file already exists, so the first saved icon is kept. Opaque drawables
	 * use RGB_565 and the rest use ARGB_8888. The path is returned whether or not the write
	 * succeeded.
	 */
	private String cacheLocAppIcon(Drawable d, String pkg) {
		String path = ClientManager.getInstance().getIconPath(pkg);
		if (!FileHelper.isExists(path)) {
			Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
					d.getIntrinsicHeight(),
					d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// The bounds must be set before drawing, or the drawable has nothing to render into on
			// the bitmap.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			d.draw(canvas);
			try {
				OutputStream outputStream = new BufferedOutputStream(
						new FileOutputStream(path), 4 * 1024);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Returns true when a package must be left out of the import list: either it is already added
	 * as a known app, or it appears in the blacklist table. A null helper returns false. The
	 * cursor is closed on both branches.
	 */
	private boolean checkLocApp(String pkg, DatabaseHelper dbh) {
		synchronized (this) {
			if (dbh == null) {
				return false;
			}
			App app = DataManager.getInstance().getAppByIdInLocalServer(pkg);
			if (app != null && app.isAdded()) {
				return true;
			}
			Cursor c = dbh.query("blacklist",
					new String[] { "packagename" }, new String[] { pkg });
			if (c != null && c.moveToNext()) {
				MyLogger.logD(TAG, "skip pkg: " + pkg);
				c.close();
				return true;
			}
			if (c != null)
				c.close();
			return false;
		}
	}

	/**
	 * Returns true for any non-null id, even when the id is not cached. The matching ranking entry
	 * is set to idle as well, because it can hold a different object from the cache.
	 */
	private boolean delFromCachedList(String id) {
		if (id == null) {
			GElfLog.logI(TAG, "delFromCachedList", " error: id==null return false");
			return false;
		}
		synchronized (rankingAppList) {
			for (int i = 0; i < rankingAppList.size(); i++) {
				App tmpApp = rankingAppList.get(i).getApp();
				if (tmpApp.getId().equals(id)) {
					tmpApp.setStatus(AppStatus.STATUS_IDLE);
					break;
				}
			}
		}
		synchronized (myAppList) {
			if (listMap != null && listMap.containsKey(id)) {
				int index = (Integer) listMap.get(id);
				if (index >= 0 && index < myAppList.size()) {
					App tmpApp = myAppList.get(index);
					tmpApp.setStatus(AppStatus.STATUS_IDLE);
					myAppList.remove(index);
				} else {
					GElfLog.logE(TAG, "delFromCachedList", "error: index out of size index="
							+ index);
				}
				// Removing an entry shifts every later index down by one, so the map is rebuilt.
				// For example, deleting index 1 from [a,b,c] moves c from index 2 to index 1.
				listMap.clear();
				for (int i = 0; i < myAppList.size(); i++) {
					App app = myAppList.get(i);
					listMap.put(app.getId(), i);
				}
			} else {
				GElfLog.logE(TAG, "delFromCachedList", "error: listMap.containsKey(id) == false");
			}
		}
		return true;
	}

	private String formatVersion(String s1) {
		String s = "0.0.0";
		if (s1 != null) {
			SimpleStringSplitter splitter = new SimpleStringSplitter(s1, '.');
			int i = 0;
			s = "";
			while (splitter.hasNext()) {
				i++;
				s += splitter.next();
				// The loop breaks before adding a dot, so the third part has no trailing dot.
				if (i >= 3) {
					break;
				}
				s += ".";
			}
			if (i == 0) {
				s = "0.0.0";
			} else if (i == 1) {
				s += "0.0";
			} else if (i == 2) {
				s += "0";
			}
		}
		return s;
	}

	/**
	 * Created lazily with the application context instead of any caller's context.
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager(MyApplication.getInstans());
		}
		return instance;
	}

	/**
	 * Reloads the list from DataManager and checks each record against the device. It also
	 * rebuilds listMap and refills myAppList. Apps stored as installed but no longer on the device
	 * are dropped and then deleted in storage on a background thread.
	 */
	private ArrayList<App> getMyApp() {
		synchronized (myAppList) {
			ArrayList<App> list = DataManager.getInstance().getMyApp();
			final ArrayList<String> delAppList = new ArrayList<String>();
			listMap.clear();
			for (int i = 0; i < list.size(); i++) {
				App app = list.get(i);

				boolean isAdded = ApplicationHelper.hasApp(mContext, app.getId());
				if (app.getStatus() == AppStatus.STATUS_INSTALLED && !isAdded) {
					// 记入待删除列表，稍后在后台线程中删除这些应用的数据
					delAppList.add(app.getId());
					// Decrementing i makes the next pass check the element that shifted into this
					// slot.
					list.remove(i);
					i--;
					GElfLog.logI(TAG, "getMyApp", " 外部已经卸载，删除此应用");
				} else {

					if (app.getStatus() != AppStatus.STATUS_INSTALLED && isAdded) {
						try {
							// An app not marked installed but present on the device counts as
							// installed only when its version name equals the server version. If
							// the package is not found, the error is printed and the status is
							// left unchanged.
							PackageInfo pkg = PackageManagerWrapper.getPackageInfo(mContext.getPackageManager(), app.getId(), 0);
							if (pkg.versionName
									.equals(app.getServerVersion())) {
								app.setStatus(AppStatus.STATUS_INSTALLED);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					// i is the position in the trimmed list, which becomes the same position in
					// myAppList after addAll.
					listMap.put(app.getId(), i);
					// 取进度
					String pp = ClientManager.getInstance().getDownloadAkpPath(
							app);
					String p = pp + ".tmp";
					if (FileHelper.isExists(p)) {
						// Progress is the partial file size as a percentage of the APK size. For
						// example, 2,500,000 of 10,000,000 bytes gives 25.
						int _p = (int) (100.0 * FileHelper.getFileSize(p) / app
								.getApkSize());
						app.setProgress(_p);
					}
					// 状态纠正
					if (app.getStatus() == AppStatus.STATUS_DOWNLOADED
							&& !FileHelper.isExists(pp)) {
						app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
					}

					if (app.getServerVersion() != null) {
						boolean ret = false;
						// An empty server version never counts as an update. Otherwise
						// compareVersion compares the server version with the local one.
						if (app.getServerVersion().equals("")) {
							ret = false;
						} else {
							ret = StringHelper.compareVersion(
									app.getServerVersion(),
									app.getLocalVersion());
						}
						app.setNeedUpdate(ret);
						GElfLog.logI(TAG, "getMyApp", "isNeedUpdate=" + ret + " local:"
								+ app.getLocalVersion() + " server:"
								+ app.getServerVersion());
					} else {
						app.setNeedUpdate(false);
					}
				}
			}
			// The same list object is cleared and refilled, so callers holding a reference see the
			// new contents.
			myAppList.clear();
			myAppList.addAll(list);
			if (delAppList.size() > 0) {
				new Thread() {
					public void run() {
						DataManager.getInstance().delAppById(delAppList);
					}

				}.start();
			}
		}
		return myAppList;
	}

	/**
	 * The app is marked installed only when the device has it and it does not need an update;
	 * otherwise it waits for download. In both cases the local version is set to the server
	 * version.
	 */
	private void setAddAppStatus(App app) {
		if (ApplicationHelper.hasApp(mContext, app.getId()) && !app.isNeedUpdate()) {
			app.setStatus(AppStatus.STATUS_INSTALLED);
		} else {
			app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
		}
		app.setLocalVersion(app.getServerVersion());
	}

	/**
	 * Starts the share action only when the "share" preferences have no true flag for this
	 * package. The context is cast to Activity, so it must be one.
	 */
	private void shareGame(Context context, App app) {
		String pkg = app.getId();
		SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		boolean has_share = sp.getBoolean(pkg, false);
		if (!has_share) {
			ActionLog.getInstance().shareGame((Activity) context, app, false);
		}
	}

	/**
	 * Putting the new object at the index and then removing index+1 replaces the entry without
	 * shifting other indexes. If the id is not in listMap, the cache is left alone, but ranking
	 * entries are still updated and true is returned.
	 */
	private boolean updateInCachedList(App app) {
		if (app == null) {
			GElfLog.logI(TAG, "updateInCachedList", " error:app==null return false");
			return false;
		}
		synchronized (myAppList) {
			String id = app.getId();
			if (listMap != null && listMap.containsKey(id)) {
				int index = (Integer) listMap.get(id);
				if (index < myAppList.size()) {
					myAppList.add(index, app);
					myAppList.remove(index + 1);
				} else {
					return false;
				}
			}
		}
		synchronized (rankingAppList) {
			for (int i = 0; i < rankingAppList.size(); i++) {
				if (rankingAppList.get(i).getApp().getId()
						.equals(app.getId())) {
					rankingAppList.get(i).setApp(app);
				}
			}
			return true;
		}
	}

	/**
	 * Sets the status first, then stores the app, then queues a download. Returns false for a null
	 * app or a failed insert.
	 */
	public boolean addApp(App app) {
		if (app == null) {
			GElfLog.logE(TAG, "addApp", " error: app  == null");
		} else {

			setAddAppStatus(app);
			if (insertApp(app)) {
				addDownloadTask(app);
				return true;
			} else {
				GElfLog.logE(TAG, "addApp", "error : insertApp failed");
			}
		}
		return false;
	}

	/**
	 * Imports only installed packages that getAppById already knows, from the local or the server
	 * database. Unknown packages are skipped, and the apps found are stored in one batch.
	 */
	public void autoImportLocalApp() {
		GElfLog.logD(TAG, "autoImportLocalApp", "==========");
		ArrayList<Map<String, Object>> aiLocAPPs = getAllLocInstalledApp();
		ArrayList<App> appToImport = new ArrayList<App>();
		int autoImportedApp = 0;
		for (Map<String, Object> map : aiLocAPPs) {
			App app = getAppById((String) map.get("pkg"));
			if (app == null) {
				continue;
			}
			app.setLocalVersion((String) map.get("ver"));
			app.setHaveRun(true);
			app.setPreset(false);

			app.setStatus(AppStatus.STATUS_INSTALLED);

			// 缓存图标
			cacheLocAppIcon((Drawable) map.get("icon"), (String) map.get("pkg"));
			appToImport.add(app);
			autoImportedApp++;
		}
		if (autoImportedApp > 0) {
			DataManager.getInstance().insertApps(appToImport);
			for (App app : appToImport) {
				ActionLog.getInstance().importApp(app.getName());
			}
		}
	}

	/**
	 * Removes every observer registered on this manager.
	 */
	public void removeAllObserver() {
		deleteObservers();
	}

	/**
	 * 删除任务
	 */
	public void delApp(App app) {
		// The download task is removed before the database record. The notification is cancelled
		// only while the service instance exists.
		if (app == null) {
			GElfLog.logI(TAG, "delApp", "error: delApp app == null");
		} else {
			// 删除数据库数据
			ArrayList<String> as = new ArrayList<String>();
			as.add(app.getId());
			// 删掉下载任务
			DownloadManager.getInstance().delTask(app);
			DataManager.getInstance().delAppById(as);
			// 删通知
			if (GameElfService.getInstans() != null) {
				GameElfService.getInstans().cancelDownloadNotify(app);
			}
			// 删安装包及临时文件
			String path = ClientManager.getInstance().getDownloadAkpPath(app);
			// Removes both the partial ".tmp" download and the finished APK.
			FileHelper.deleteFile(path + ".tmp");
			FileHelper.deleteFile(path);
		}
	}

	/*
	 * 遍历系统内安装的非系统应用，过滤后获取应用名、包名、版本和图标
	 */
	public ArrayList<Map<String, Object>> getAllLocInstalledApp() {
		// Each map has the keys "name", "pkg", "ver" (after formatVersion) and "icon" (a
		// Drawable). importLocalApps and autoImportLocalApp read these keys.
		ArrayList<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
		List<PackageInfo> packageInfos = mContext.getPackageManager()
				.getInstalledPackages(0);
		String myPackName = mContext.getPackageName();
		// One blacklist helper stays open for the whole loop so checkLocApp can query it, and it
		// is closed after the loop.
		DatabaseHelper dbh = new DatabaseHelper(mContext, "blacklist", null, 1);
		dbh.open();

		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			// A package is skipped, through the empty if-body, when it is a system app, its label
			// contains any listed keyword, it is this app itself, or checkLocApp returns true.
			String tmpName = packageInfo.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString();
			// 系统应用、名称含关键字的应用、自身及黑名单中的包过滤掉不显示
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| tmpName.contains("微博") || tmpName.contains("百度")
					|| tmpName.contains("交通") || tmpName.contains("查")
					|| tmpName.contains("小说") || tmpName.contains("贴吧")
					|| tmpName.contains("助手") || tmpName.contains("词典")
					|| tmpName.contains("旅游") || tmpName.contains("阅")
					|| tmpName.contains("书") || tmpName.contains("管家")
					|| tmpName.contains("银行") || tmpName.contains("铃声")
					|| tmpName.contains("地图") || tmpName.contains("浏览器")
					|| tmpName.contains("播放器") || tmpName.contains("市场")
					|| tmpName.contains("彩票") || tmpName.contains("屏")
					|| tmpName.contains("菜谱") || tmpName.contains("天气")
					|| tmpName.contains("电影") || tmpName.contains("票")
					|| tmpName.contains("段子") || tmpName.contains("插件")
					|| tmpName.contains("手机") || tmpName.contains("新闻")
					|| tmpName.contains("Player") || tmpName.contains("拍照")
					|| tmpName.contains("影音") || tmpName.contains("优化")
					|| tmpName.contains("Google") || tmpName.contains("公交")
					|| tmpName.contains("网易") || tmpName.contains("新浪")
					|| tmpName.contains("Path") || tmpName.contains("控件")
					|| tmpName.contains("管家") || tmpName.contains("应用")
					|| tmpName.contains("安全") || tmpName.contains("名片")
					|| tmpName.contains("Android") || tmpName.contains("android")
					|| tmpName.contains("安卓") || tmpName.contains("360")
					|| tmpName.contains("商城")
					|| tmpName.contains("天翼")
					|| tmpName.contains("英语")
					|| tmpName.contains("美丽说")
					|| tmpName.contains("蘑菇街")
					|| packageInfo.packageName.equals(myPackName)
					|| checkLocApp(packageInfo.packageName, dbh)) {

			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", packageInfo.applicationInfo.loadLabel(
						mContext.getPackageManager()).toString());
		        map.put("pkg", packageInfo.packageName);
				map.put("ver", formatVersion(packageInfo.versionName));
		        map.put("icon", packageInfo.applicationInfo
						.loadIcon(mContext.getPackageManager()));
		        apps.add(map);
			}
		}
		dbh.close();
		return apps;

	}

	/**
	 * Looks in the local database first, then the server database, and returns null if neither has
	 * the id.
	 */
	public App getAppById(String id) {
		App app = DataManager.getInstance().getAppById(id);
		if (app == null) {
			app = DataManager.getInstance().getAppByIdInServerDb(id);
		}
		return app;
	}

	/**
	 * The evaluation count is stored as "a:b", so "12:3" gives grades_0=12 and grades_1=3. dltimes
	 * is stored as a Long. Returns null when there is no record.
	 */
	public AppArgsbean getAppEvaluationById(String id) {
		HashMap<String, Object> map = DataManager.getInstance()
				.getAppArgsById(id);
		AppArgsbean args = null;
		if (map != null) {
			args = new AppArgsbean();
			args.dltimes = (int) ((Long) map.get("dltimes")).longValue();
			String _gradeCount = (String) map.get("evaluation_count");
			String[] grades = _gradeCount.split(":");
			GElfLog.logI(TAG, "getAppEvaluationById", "evaluation_count="
					+ _gradeCount + "grades=" + grades);
			args.grades_0 = Integer.valueOf(grades[0]);
			args.grades_1 = Integer.valueOf(grades[1]);
		} else {
			GElfLog.logE(TAG, "getAppEvaluationById", "error: getAppEvaluationById appMap==null");
		}
		return args;
	}

	/**
	 * Delegates to DownloadManager.
	 */
	public ArrayList<App> getDownloadTask() {
		return DownloadManager.getInstance().getNeedDownloadTask();
	}

	/**
	 * 读取本地应用列表
	 */
	public ArrayList<App> getMyAppList() {
		// An empty cache triggers a full reload on every call. The returned list is the internal
		// list itself.
		synchronized (myAppList) {
			return myAppList.size() > 0 ? myAppList : getMyApp();
		}
	}

	/**
	 * 获取排行榜应用，已在缓存中的应用替换为缓存中的对象
	 */
	public ArrayList<AppRanking> getRankingAppById(long arg) {
		// Each ranking entry whose id is cached gets the cached object, so status changes show in
		// both lists. The result then replaces the contents of rankingAppList, which is returned.
		ArrayList<AppRanking> list = DataManager.getInstance()
				.getRankingAppById(arg);
		synchronized (myAppList) {

			for (int i = 0; i < list.size(); i++) {
				App app = list.get(i).getApp();
				for (Iterator iterator = myAppList.iterator(); iterator
						.hasNext();) {
					App tmpApp = (App) iterator.next();
					if (app.getId().equals(tmpApp.getId())) {
						list.get(i).setApp(tmpApp);
						break;
					}
				}

			}
		}
		rankingAppList.clear();
		rankingAppList.addAll(list);
		return rankingAppList;
	}

	/**
	 * Adding at i and then removing i+1 swaps in the cached object and keeps the list order. The
	 * list comes from DataManager and is not stored here.
	 */
	public ArrayList<App> getRecommendApp() {
		ArrayList<App> list = DataManager.getInstance().getRecommendApp();
		synchronized (myAppList) {
			for (int i = 0; i < list.size(); i++) {
				App app = list.get(i);
				for (Iterator iterator = myAppList.iterator(); iterator
						.hasNext();) {
					App tmpApp = (App) iterator.next();
					if (app.getId().equals(tmpApp.getId())) {
						list.add(i, tmpApp);
						list.remove(i + 1);
						break;
					}
				}

			}
			return list;
		}
	}

	/**
	 * 导入应用（APP昵称、版本等信息）
	 * 
	 * @param apps
	 */
	public void importLocalApps(ArrayList<Map<String, Object>> apps) {
		// Unlike autoImportLocalApp, unknown packages get a new App, and the id and name are taken
		// from the map. Null or empty input does nothing.
		if (apps != null && apps.size() != 0) {
			ArrayList<App> appList = new ArrayList<App>();
			for (Map<String, Object> map : apps) {
				App app = getAppById((String) map.get("pkg"));
				if (app == null) {
					app = new App();
				}
				app.setId((String) map.get("pkg"));
				app.setLocalVersion((String) map.get("ver"));
				app.setName((String) map.get("name"));
				app.setHaveRun(true);
				app.setPreset(false);
				app.setStatus(AppStatus.STATUS_INSTALLED);

				// 缓存图标
				cacheLocAppIcon((Drawable) map.get("icon"),
						(String) map.get("pkg"));
				appList.add(app);
			}
			if (appList.size() != 0) {
				DataManager.getInstance().insertApps(appList);

				for (App app : appList) {
					ActionLog.getInstance().importApp(app.getName());
				}
			}
		}
	}

	/**
	 * DataManager is initialised before this object registers as its observer. The list is loaded
	 * so that update has a cache and index map to patch.
	 */
	public void init() {
		DataManager.getInstance().init();
		DataManager.getInstance().addObserver(this);
		getMyApp();
	}

	/**
	 * Always passes a list to DataManager; a null app gives an empty list.
	 */
	public boolean insertApp(App app) {
		ArrayList<App> insetAppList = new ArrayList<App>();
		if (app != null) {
			insetAppList.add(app);
		}
		return DataManager.getInstance().insertApps(insetAppList);
	}

	public boolean installApp(Context context, App app) {
		if (app != null) {
			// If the device already has this package at the server version, it is marked installed
			// and saved, and no install is started. The version installed is the device's, not
			// the local version, which is set to the server's when the game is added.
			if (ApplicationHelper.hasApp(context, app.getId())
					&& app.getServerVersion().equals(ApplicationHelper.getVersion(context, app.getId()))) {
				MyToast.getToast(context, "应用已经安装").show();
				app.setStatus(AppStatus.STATUS_INSTALLED);
				updateApp(app);
				return true;
			}
			boolean canInstall = true;
			if (canInstall) {
				String appPath = ClientManager.getInstance()
						.getDownloadAkpPath(app);
				// Returns false with a message when the APK is missing. A true result only means
				// the install was handed to ApplicationHelper.
				if (!FileHelper.isExists(appPath)) {
					MyToast.getToast(context, "安装文件不存在，请重新下载!").show();
					GElfLog.logE(TAG, "installApp", " error:apk not fond:" + appPath);
					return false;
				}
				ApplicationHelper.install(context, appPath);
				GElfLog.logI(TAG, "installApp", " packageName=" + app.getId());
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks only the server database.
	 */
	public boolean isAppExists(String app) {
		return DataManager.getInstance().checkAppInServerDb(app);
	}



	/**
	 * Reads the per-package flag from "app_see_table"; it defaults to false.
	 */
	public boolean isAppSee(String pkg) {
		SharedPreferences sp = mContext.getSharedPreferences("app_see_table",
				Context.MODE_PRIVATE);
		return sp.getBoolean(pkg, false);
	}

	/**
	 * A null notice is passed on as is. UPDATE patches the cache when the extra is an App and
	 * forwards the data. INSERT carries a list of App and DELETE a list of ids; both are forwarded
	 * with no argument. Any other notice is forwarded unchanged.
	 */
	@Override
	public void update(Observable observable, Object data) {
		GElfLog.logI(TAG, "update", "底层数据有变，重新拿数据 ");
		if (data == null) {
			// Observable ignores notifyObservers unless setChanged was called first.
			setChanged();
			notifyObservers();
		} else {
			switch (((ObserverData) data).whate) {
			case ObserverData.OBSERVER_WHAT_UPDATE:
				if (((ObserverData) data).extras instanceof App) {
					updateInCachedList((App) ((ObserverData) data).extras);
				}
				setChanged();
				notifyObservers(data);
				break;
			case ObserverData.OBSERVER_WHAT_INSERT:
				for (App app : (ArrayList<App>) ((ObserverData) data).extras) {
					addInCachedList(app);
				}
				setChanged();
				notifyObservers();
				break;
			case ObserverData.OBSERVER_WHAT_DELETE:
				for (String id : (ArrayList<String>) ((ObserverData) data).extras) {
					delFromCachedList(id);
				}
				setChanged();
				notifyObservers();
				break;
			default:
				setChanged();
				notifyObservers(data);
				break;
			}
		}

	}

	/**
	 * Inserts when the app is not in the my-game database, otherwise updates it. The update
	 * succeeds when at least one row changes.
	 */
	public boolean updateApp(App app) {

		if (!DataManager.getInstance().checkAppInMyGameDb(app.getId())) {
			GElfLog.logD(TAG, "updateApp", "insert app");
			return DataManager.getInstance().insertApp(app);
		}
		return DataManager.getInstance().updateApp(app) > 0 ? true : false;
	}

	/**
	 * Tries an update for each bean and inserts when the update returns false. Grades are joined
	 * as "a:b", the same format getAppEvaluationById splits. Observers are notified only when
	 * upUII is true.
	 */
	public boolean updateAppEvaluation(ArrayList<AppArgsbean> gradeArgs,
			boolean upUII) {
		for (AppArgsbean appArgsbean : gradeArgs) {
			String _grades = appArgsbean.grades_0 + ":" + appArgsbean.grades_1;
			if (!DataManager.getInstance().updateAppEvaluation(
					appArgsbean.qualified, appArgsbean.dltimes, _grades)) {
				DataManager.getInstance().insertAppEvaluation(
						appArgsbean.qualified, appArgsbean.dltimes, _grades);
			}
		}
		if (upUII) {
			setChanged();
			notifyObservers(new ObserverData(ObserverData.OBSERVER_WHAT_UPDATE_GRADE,
					gradeArgs));
		}
		return true;
	}

	/**
	 * Delegates to DataManager.
	 */
	public boolean updateRecommendApp(ArrayList<String> _list) {
		return DataManager.getInstance().updateRecommendApp(_list);
	}

	/**
	 * Returns false with a message when the game is not installed. Otherwise it launches the game
	 * and may offer sharing. A null app or id falls through to the error log.
	 */
	public boolean runApp(Context context, App app) {
		if (app != null) {
			String id = app.getId();
			if(id != null) {
			GElfLog.logI(TAG, "runApp", " app=" + id);
			if (!ApplicationHelper.hasApp(context, id)) {
				GElfLog.logE(TAG, "runApp", " error: app=" + id +" is not install");
				Toast.makeText(context, "游戏未安装", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				ApplicationHelper.run(context, id);
				// 检测应用是否已经分享，未分享则进行分享
				shareGame(context, app);

				return true;
			}
			}
		}
		GElfLog.logE(TAG, "runApp", " error: app or app.getid == null");
		return false;
	}

	public void setAppSee(String pkg) {
		SharedPreferences sp = mContext.getSharedPreferences("app_see_table",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is saved before observers receive the see-state
		// notice with the package name.
		sp.edit().putBoolean(pkg, true).commit();
		ObserverData data = new ObserverData(ObserverData.OBSERVER_WHAT_UPDATE_SEE_STATE,
				pkg);
		setChanged();
		notifyObservers(data);
	}

	/**
	 * Returns true for any non-null id, even when the package is not installed; in that case it
	 * only logs.
	 */
	public boolean unInstallApp(App app) {
		if (app != null) {
			String id = app.getId();
			if (id != null) {
				if (!ApplicationHelper.hasApp(mContext, id)) {
					GElfLog.logE(TAG, "unInstallApp", "error: not install app=" + id);
				} else {
					ApplicationHelper.uninstall(mContext, id);
				}
				return true;
			}
		}
		GElfLog.logE(TAG, "runApp", " error: app or app.getid == null");
		return false;
	}
}
