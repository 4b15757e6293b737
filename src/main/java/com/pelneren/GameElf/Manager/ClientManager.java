/*
 * Process-wide singleton, bound to the application context, that holds client state: storage
 * folders on external storage, the current user, run mode and layout, channel id and traffic
 * counters. init() builds the folders. On the first run it also copies bundled assets and marks
 * preset apps. It then starts GElfSettings and AppManager and loads the user, publishing progress
 * through initState. Other methods build the device report sent by login, run the Umeng update
 * check, and keep byte totals in the "flow" preferences, using snapshots taken by setStartFlow and
 * setEndFlow.
 */
package com.pelneren.GameElf.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.dorvivia.arm.wrap.PackageManagerWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Activity.EntryActivity;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.Consts;
import com.pelneren.GameElf.Data.PostData;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Data.User;
import com.pelneren.GameElf.Io.RequestHelper;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Task.DLstateTask;
import com.pelneren.GameElf.Task.LiveTask;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.io.FileHelper;
import com.pelneren.task.TaskManager;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.util.MyLogger;
import com.pelneren.util.PhoneHelper;
import com.pelneren.util.StringHelper;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientManager {
	private static String TAG = "ClientManager";
	private static ClientManager instance;

	/**
	 * Creates the instance on first call from MyApplication's context, so every later caller
	 * shares the same folders, user and counters.
	 */
	public static ClientManager getInstance() {
		if (instance == null) {
			instance = new ClientManager(MyApplication.getInstans());
		}
		return instance;
	}

	public static final String CLIENT_DIR = "GameElf2";
	public static final String IMAGE_DIR = "imgage";
	public static final String DOWNLOAD_DIR = "download";
	public static final String APK_DIR = "apks";
	public static final String ICON_DIR = "icon";
	public static final String SCREENSHOT_DIR = "screenshot";

	public static final int MODE_BACK = 0;
	public static final int MODE_FORE = 1;
	public static final int MODE_MAX = 2;
	public static final int MODE_EXIT = -1;
	public static final int LAYOUT_SMALL = 0;
	public static final int LAYOUT_MID = 1;
	public static final int LAYOUT_BIG = 2;
	public static final String CLIENT_UPDATE = "client_update";

	Context mContext;
	EntryActivity mEntryActivity = null;
	DisplayImageOptions mIconOptions;
	DisplayImageOptions mImageOptions;

	/**
	 * These four paths stay null until resetRootDir sees external storage mounted; only getRootDir
	 * retries that itself.
	 */
	String rootDir;
	String iconDir;
	String appScreenshotDir;
	String apkDir;
	/**
	 * Volatile so that a thread polling getInitState sees the CLIENT_INIT_ING and CLIENT_INIT_END
	 * values written inside init's synchronized block.
	 */
	volatile int initState;
	int mode;
	int layout;
	User user;
	/**
	 * Zero means the channel has not been read yet; getChannelID caches the meta-data value here.
	 */
	int chanelNum = 0;

	int downloadSpeed = 0;

	/**
	 * Ids of bundled apks, taken from asset names without their last four characters. copyLocData
	 * fills it, and parsePresetApps and reportPreApp read it. init clears it first, and
	 * copyLocData runs only on the first run, so on later runs it stays empty and reportPreApp
	 * sends nothing.
	 */
	ArrayList<String> preApps = new ArrayList<String>();;
	boolean isMainActivityExist = false;

	public boolean isMainActivityExist() {
		return isMainActivityExist;
	}

	public void setMainActivityExist(boolean isMainActivityExist) {
		this.isMainActivityExist = isMainActivityExist;
	}

	private ClientManager(Context context) {
		mContext = context;
	}

	/**
	 * Builds nested JSON for login: taoist (channel, version), system (android and release),
	 * traffic (stored gprs and wifi totals), and mobile (imsi, imei and a device object with
	 * build, screen, cpu, ram and sensors). A JSONException is printed and the object built so far
	 * is returned.
	 */
	private JSONObject buildLiveArgs() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = PhoneHelper.getIMSI(mContext);
		String imei = tm.getDeviceId();
		PackageManager manager = mContext.getPackageManager();
		// Stays "" if the package lookup fails.
		String version = "";
		try {
			version = PackageManagerWrapper.getPackageInfo(manager,
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String sv = String.valueOf(Build.VERSION.RELEASE);

		String product = Build.PRODUCT;
		String brand = Build.BRAND;
		String model = Build.MODEL;

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int h = d.getHeight();
		int w = d.getWidth();
		// Height comes first, so a portrait screen 480 wide and 800 high gives "800x480".
		String resolution = String.valueOf(h) + "x" + String.valueOf(w);

		String cpu = getMaxCpuFreq();

		// getTotalMemory gives the meminfo total divided by 1000, and this scales it by 1024*1024
		// and truncates. For example, 512.0 becomes "536870912", and a failed read gives "0".
		String ram = String
				.valueOf((long) (getTotalMemory() * 1024 * 1024));

		JSONObject object = new JSONObject();
		try {
			JSONObject taoist = new JSONObject();
			taoist.put("channel", getChannelID());
			taoist.put("version", version);

			JSONObject system = new JSONObject();
			system.put("name", "android");
			system.put("version", sv);

			JSONObject traffic = new JSONObject();
			traffic.put("gsm", getGprsFlow());
			traffic.put("wifi", getWifiFlow());

			JSONObject mobile = new JSONObject();
			mobile.put("imsi", imsi);
			mobile.put("imei", imei);

			JSONObject dJSONObject = new JSONObject();
			dJSONObject.put("brand", brand);
			dJSONObject.put("model", model);
			dJSONObject.put("manufacturer", product);
			dJSONObject.put("resolution", resolution);
			dJSONObject.put("frequency", cpu);
			dJSONObject.put("ram", ram);

			JSONObject sensors = new JSONObject();
			// The gravity sensor is always reported as 1.
			sensors.put("gravity", 1);

			dJSONObject.put("sensors", sensors);
			mobile.put("device", dJSONObject);

			object.put("taoist", taoist);
			object.put("system", system);
			object.put("traffic", traffic);
			object.put("mobile", mobile);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Copies the blacklist, db_apps and db_category assets to the database folder. It then walks
	 * the root asset list: names containing "png" go to the icon folder as icon_<name>, and names
	 * containing "apk" go to the apk folder. Files already present are skipped. It needs
	 * resetRootDir to have set the folders first. Any IOException, such as a missing db_apps
	 * asset, ends every copy that follows it.
	 */
	private void copyLocData() {
		AssetManager am = mContext.getAssets();
		try {
			InputStream bkis = am.open("blacklist");
			// All three databases share this parent folder, so it is created once.
			FileHelper.createFolder(mContext.getDatabasePath("blacklist").getParent());

			if (bkis != null) {
				FileHelper.writeFile(mContext.getDatabasePath("blacklist").getAbsolutePath(), bkis);
				bkis.close();
				GElfLog.logD(TAG, "copyLocData", "copy blacklist db success...");
			} else {
				GElfLog.logE(TAG, "copyLocData", "error: copy blacklist db");
			}

			InputStream gmis = am.open("db_apps");
			if (gmis != null) {
				FileHelper.writeFile(mContext.getDatabasePath("db_apps").getAbsolutePath(), gmis);
				gmis.close();
				GElfLog.logD(TAG, "copyLocData", "copy games db success...");
			} else {
				GElfLog.logE(TAG, "copyLocData", "error: copy games db");
			}

			InputStream ctis = am.open("db_category");
			if (ctis != null) {
				FileHelper.writeFile(mContext.getDatabasePath("db_category").getAbsolutePath(), ctis);
				ctis.close();
				GElfLog.logD(TAG, "copyLocData", "copy category db success...");
			} else {
				GElfLog.logE(TAG, "copyLocData", "error: copy category db");
			}

			String[] as = am.list("");
			for (String fnString : as) {
				String path = null;
				// "png" is tested first, so a name containing both "png" and "apk" goes to the
				// icon folder.
				if (fnString.contains("png")) {
					String iconPath = getIconDir() + "/icon_" + fnString;
					path = iconPath;
					if (FileHelper.isExists(path))
						continue;
				} else if (fnString.contains("apk")) {
					String apkpath = getApkDir() + "/" + fnString;
					path = apkpath;
					// "abc.apk" gives "abc". The id is added before the exists check, so already
					// copied apks are still marked as preset.
					preApps.add(fnString.substring(0, fnString.length() - 4));
					if (FileHelper.isExists(path))
						continue;
				}
				// Assets that match neither pattern leave path null and are not copied.
				if (path != null) {
					InputStream is = am.open(fnString);
					GElfLog.logD(TAG, "copyLocData", "copy path=" + path);
					if (is != null) {
						FileHelper.writeFile(path, is);
						is.close();
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取最大cpu主频
	 */
	private String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			if (result.length() == 0) {
				result = "800000";
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "800000";
		}
		return result.trim();
	}

	/**
	 * 获取系统总内存或总RAM
	 */
	private Double getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		Double ram = 0.0;
		try {
			FileReader fr = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(fr, 8192);
			String firstLine = reader.readLine();// 只读取meminfo第一行，系统总内存大小
			System.err.println("str2--------->" + firstLine);

			// Takes the number between "MemTotal:" and the trailing " kB" of the first meminfo
			// line. For "MemTotal:         512000 kB" that is "512000", giving 512.0. Any read or
			// parse failure returns 0.0.
			ram = (Double.parseDouble(firstLine.substring(firstLine.indexOf(':') + 1,
					firstLine.length() - 3).trim())) / 1000;

			fr.close(); // 关闭文件
		} catch (Exception ex) {
		}
		return ram;
	}

	/**
	 * Marks each copied apk as preset. An installed app takes its server version as local version,
	 * and any other app counts as already downloaded. An id missing from the game db is skipped.
	 */
	private void parsePresetApps() {
		try {
			for (int i = 0; i < preApps.size(); i++) {
				App app = AppManager.getInstance().getAppById(
						preApps.get(i));
				if (app == null) {
					GElfLog.logD(TAG, "parsePresetApps",
					"game db not contain the preset game");
					continue;
				}
				app.setPreset(true);
				if (ApplicationHelper.hasApp(mContext, app.getId())) {
					app.setLocalVersion(app.getServerVersion());
					app.setStatus(AppStatus.STATUS_INSTALLED);
				} else {
					app.setStatus(AppStatus.STATUS_DOWNLOADED);
				}
				AppManager.getInstance().updateApp(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * user must already exist, which initUser ensures. The stored "user" entry is replaced by the
	 * current IMSI whenever they differ. The other fields fall back to 0 or null when missing.
	 */
	private void readUserData() {
		SharedPreferences prf = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		user.setUid(prf.getLong("uid", 0));
		String localuser = PhoneHelper.getIMSI(mContext);
		String savedUser = prf.getString("user", null);
		if (!localuser.equals(savedUser)) {
			prf.edit().putString("user", localuser).commit();
		}
		user.setUser(localuser);
		user.setType(prf.getInt("type", 0));
		user.setState(prf.getInt("state", 0));
		user.setToken(prf.getString("token", null));
		user.setSession(prf.getString("session", null));
	}

	/**
	 * A null app, for example an id that getAppById did not find, is ignored. Otherwise it queues
	 * a DLstateTask built from the value 3 together with the app's id and server version, and it
	 * logs the preset game by name.
	 */
	private void report(App app) {
		if (app == null) {
			return;
		}

		DLstateTask task1 = new DLstateTask(null,
				3,
				new RequestDataBean.RequestDLStateBean(
						3, app.getId(), app
						.getServerVersion())
				.getRequestBody());
		TaskManager.getInstance().addTask(task1);
		ActionLog.getInstance().preSetGame(app.getName());
	}

	/**
	 * Adds bytes to the running "gprs" total. getGprsFlow reads that total and resetFlow sets it
	 * back to zero.
	 */
	public void addGprsFlow(long gprs) {
		SharedPreferences prf = mContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		long currentG = prf.getLong("gprs", 0);
		long tmpG = gprs + currentG;
		prf.edit().putLong("gprs", tmpG).commit();
	}

	/**
	 * Same as addGprsFlow, but for the "wifi" total.
	 */
	public void addWifiFlow(long wifi) {
		SharedPreferences prf = mContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		long currentG = prf.getLong("wifi", 0);
		long tmpG = wifi + currentG;
		prf.edit().putLong("wifi", tmpG).commit();
	}

	/**
	 * Auto popup is turned off, so an update dialog appears only from this listener. On status 0
	 * it shows the dialog and saves the version in GElfSettings, but only when
	 * StringHelper.compareVersion returns true for the offered version against the saved one;
	 * otherwise it just logs. Status 1 clears the saved version to "", and status 2 is only
	 * logged.
	 */
	public void checkServerVersion(final Context context) {
		GElfLog.logI(TAG, "checkServerVersion", "开始检测版本" + context);
		UmengUpdateAgent.update(context);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int statusCode,
					UpdateResponse updateResponse) {
				if (statusCode == 0) {
					if (StringHelper.compareVersion(updateResponse.version,
							GElfSettings.getInstans().getServerVersion()) ) {
						GElfLog.logI(TAG, "checkServerVersion",
								" onUpdateReturned 客户端有更新 updateResonse.version="
										+ updateResponse.version + " statusCode="
										+ statusCode);
						UmengUpdateAgent.showUpdateDialog(context,
								updateResponse);
						GElfSettings.getInstans().setServerVersion(
								updateResponse.version);
					} else {
						GElfLog.logI(TAG, "checkServerVersion",
								"  客户端有更新 但用户已经忽略了此次更新 version："
										+ updateResponse.version);
					}

				} else if (statusCode == 1) {
					GElfSettings.getInstans().setServerVersion("");
					GElfLog.logI(TAG, "checkServerVersion",
							" onUpdateReturned 客户端没有更新");
				} else if (statusCode == 2) {
					GElfLog.logI(TAG, "onUpdateReturned", "检测客户端版本超时");
				}
			}
		});
	}

	public String getApkDir() {
		return apkDir;
	}

	// 获取游戏图片路径
	public String getAppScreenshotPath(String id) {
		// A null id gives null. Id "123" gives "<screenshot dir>/screenshot_123.png".
		if (id == null) {
			return null;
		}
		return appScreenshotDir + "/screenshot_" + id + ".png";
	}

	/**
	 * Reads the UMENG_CHANNEL int from application meta-data. Any exception leaves chanelNum at 0,
	 * so the lookup runs again on the next call.
	 */
	public int getChannelID() {
		int result;
		if (chanelNum != 0) {
			result = chanelNum;
		} else {
			try {
				String pkgName = mContext.getPackageName();
				ApplicationInfo appInfo = mContext
						.getPackageManager()
						.getApplicationInfo(pkgName,
								PackageManager.GET_META_DATA);
				chanelNum = appInfo.metaData.getInt("UMENG_CHANNEL");
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = chanelNum;
		}
		return result;
	}

	/**
	 * Wi-Fi wins when both networks are connected. The result is -1 when neither is connected.
	 */
	public int getCurrentNetType(Context context) {
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gnetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (info != null
				&& info.getState() == NetworkInfo.State.CONNECTED) {
			type = ConnectivityManager.TYPE_WIFI;
			MyLogger.logD(TAG, "Current net type:  WIFI.");
		} else if (gnetInfo != null
				&& gnetInfo.getState() == NetworkInfo.State.CONNECTED) {
			type = ConnectivityManager.TYPE_MOBILE;
			MyLogger.logD(TAG, "Current net type:  mobile.");
		}

		return type;
	}

	/**
	 * Id "42" with server version "1.2" gives "<apk dir>/42_1.2.apk". A preset app gives "<apk
	 * dir>/42.apk", the same name copyLocData copied it to.
	 */
	public String getDownloadAkpPath(App app) {
		String path = getApkDir() + "/" + app.getId() + "_"
		+ app.getServerVersion() + ".apk";
		if (app.isPreset() == true) {
			path = getInstance().getApkDir() + "/" + app.getId()
			+ ".apk";
		}
		return path;
	}

	/**
	 * Deletes this app's files in the apk folder, as getDownloadAkpPath names them:
	 * "<id>_<version>.apk", its ".tmp", and the preset "<id>.apk". Another app whose id begins
	 * with this one keeps its files.
	 */
	public void deleteApkFiles(String id) {
		// Nothing is deleted when FileHelper.getFiles returns null.
		String[] files = FileHelper.getFiles(getApkDir());
		if (files != null) {
			for (String name : files) {
				if (name.startsWith(id + "_") || name.startsWith(id + ".apk")) {
					FileHelper.deleteFile(getApkDir() + "/" + name);
				}
			}
		}
	}

	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	public EntryActivity getEntryActivity() {
		return mEntryActivity;
	}

	// 获取Gprs流量
	public long getGprsFlow() {
		SharedPreferences prf = mContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		return prf.getLong("gprs", 0);
	}

	public String getIconDir() {
		return iconDir;
	}

	/**
	 * Built once and then cached. default_icon is used as the stub, for empty URIs and on failure.
	 * Images are cached in memory and on disk, fade in over 200 ms, and decode as RGB_565.
	 */
	public DisplayImageOptions getIconDisplayOptions() {
		if (mIconOptions == null) {
			mIconOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_icon)
			.showImageForEmptyUri(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon).cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(200))
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		return mIconOptions;
	}

	// 获取图标路径
	public String getIconPath(String id) {
		if (id == null) {
			return null;
		}
		return iconDir + "/icon_" + id + ".png";
	}

	/**
	 * Same settings as the icon options, but with default_image.
	 */
	public DisplayImageOptions getImageDisplayOptions() {
		if (mImageOptions == null) {
			mImageOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_image)
			.showImageForEmptyUri(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image)
			.cacheInMemory().cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(200))
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		return mImageOptions;
	}

	public int getInitState() {
		return initState;
	}

	public int getLayout() {
		return layout;
	}

	// -1:退出 0:后台运行 1:前台运行 2:最大化运行
	public int getMode() {
		return mode;
	}

	/**
	 * Retries resetRootDir while rootDir is null. It still returns null if external storage is not
	 * mounted.
	 */
	public String getRootDir() {
		if (rootDir == null) {
			resetRootDir();
		}
		return rootDir;
	}

	public String getScreenshotDir() {
		return appScreenshotDir;
	}

	public User getUser() {
		return user;
	}

	// 获取Wifi流量
	public long getWifiFlow() {
		SharedPreferences prf = mContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		return prf.getLong("wifi", 0);
	}

	/**
	 * The order matters. The folders must exist before copyLocData writes into them, and
	 * AppManager must be initialised before parsePresetApps looks up apps. isUsed is set only
	 * after both first-run steps, so later calls skip them. The lock makes concurrent callers run
	 * one after another.
	 */
	public void init() {
		synchronized (this) {
			// Clearing here prevents ids piling up when init runs more than once.
			preApps.clear();
			this.setInitState(Consts.CLIENT_INIT_ING);
			resetRootDir();
			if (!isUsed(mContext)) {
				copyLocData();
			}
			GElfSettings.getInstans().init();
			AppManager.getInstance().init();
			initUser();
			if (!isUsed(mContext)) {
				try {
					parsePresetApps();
				} catch (Exception e) {
					e.printStackTrace();
				}
				setIsUsed(mContext);
			}

			this.setInitState(Consts.CLIENT_INIT_END);
		}
	}

	/**
	 * Keeps an existing User object and overwrites its fields from preferences.
	 */
	public void initUser() {
		if (user == null) {
			user = new User();
		}

		readUserData();
	}

	/**
	 * Reads false until setIsUsed writes true into the "isUsed" preferences.
	 */
	public boolean isUsed(Context context) {
		SharedPreferences prf;
		prf = context.getSharedPreferences("isUsed", Context.MODE_PRIVATE);
		return prf.getBoolean("isUsed", false);
	}

	/**
	 * Wraps buildLiveArgs in a PostData named "live" with RequestHelper.LOGIN_METHOD_VER and
	 * queues a LiveTask that is given the handler.
	 */
	public void login(Handler handler) {
		JSONObject jobj = buildLiveArgs();

		String body = new PostData("live", RequestHelper.LOGIN_METHOD_VER, jobj).toString();
		GElfLog.logI(TAG, "login", "body:\n" + body);
		LiveTask task = new LiveTask(handler, body);
		TaskManager.getInstance().addTask(task);
	}

	/**
	 * Ids that are missing from the game db reach report as null and are skipped there.
	 */
	public void reportPreApp() {
		for (int i = 0; i < preApps.size(); i++) {
			App app = AppManager.getInstance().getAppById(
					preApps.get(i));
			report(app);
		}
	}

	/**
	 * Zeroes both totals, so getGprsFlow and getWifiFlow return 0 until more traffic is added.
	 */
	public void resetFlow() {
		SharedPreferences prf = mContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		prf.edit().putLong("wifi", 0).commit();
		prf.edit().putLong("gprs", 0).commit();

		MyLogger.logD(TAG, "======resetFlow======");
	}

	/**
	 * Builds GameElf2/download/apks, GameElf2/imgage/icon and GameElf2/imgage/screenshot under
	 * external storage. When storage is not mounted, every field keeps its earlier value, which is
	 * null on first use.
	 */
	public void resetRootDir() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			rootDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + CLIENT_DIR;
			FileHelper.createFolder(rootDir);
			GElfLog.logD(TAG, "resetRootDir", "root dir:" + rootDir);

			apkDir = rootDir + "/" + DOWNLOAD_DIR + "/" + APK_DIR;
			FileHelper.createFolder(apkDir);
			GElfLog.logD(TAG, "resetRootDir", "apk dir:" + apkDir);

			iconDir = rootDir + "/" + IMAGE_DIR + "/" + ICON_DIR;
			FileHelper.createFolder(iconDir);
			GElfLog.logD(TAG, "resetRootDir", "icon dir:" + iconDir);

			appScreenshotDir = rootDir + "/" + IMAGE_DIR + "/"
			+ SCREENSHOT_DIR;
			FileHelper.createFolder(appScreenshotDir);
			GElfLog.logD(TAG, "resetRootDir", "appScreenshotDir dir:"
					+ appScreenshotDir);
		}
	}

	/**
	 * Writes the same keys that readUserData reads, committing each field separately. user must
	 * not be null.
	 */
	public void saveUserData() {
		SharedPreferences prf = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		prf.edit().putLong("uid", user.getUid()).commit();
		prf.edit().putString("user", user.getUser()).commit();
		prf.edit().putInt("type", user.getType()).commit();
		prf.edit().putInt("state", user.getState()).commit();
		prf.edit().putString("token", user.getToken()).commit();
		prf.edit().putString("session", user.getSession()).commit();
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	/**
	 * Device byte counters snapshotted by setStartFlow and subtracted by setEndFlow. Both are 0 if
	 * setStartFlow was never called.
	 */
	long clientStartGprsFlow;
	long clientStartWifiFlow;

	/**
	 * Wi-Fi bytes are the total minus mobile bytes, and the change since setStartFlow is added to
	 * the stored totals. Example: start mobile 1000 and total 5000 (wifi 4000); end mobile 1500
	 * and total 9000 (wifi 7500). That adds 500 to gprs and 3500 to wifi.
	 */
	public void setEndFlow() {
		long endGprs = TrafficStats.getMobileRxBytes()
		+ TrafficStats.getMobileTxBytes();
		long end = TrafficStats.getTotalRxBytes()
		+ TrafficStats.getTotalTxBytes();
		long endWifi = end - endGprs;

		long newGprsFlow = endGprs - clientStartGprsFlow;
		long newWifiFlow = endWifi - clientStartWifiFlow;

		SharedPreferences prf = mContext.getSharedPreferences("flow", Context.MODE_PRIVATE);
		long wifi = prf.getLong("wifi", 0);
		long gprs = prf.getLong("gprs", 0);
		newWifiFlow = newWifiFlow + wifi;
		newGprsFlow = newGprsFlow + gprs;
		MyLogger.logD(TAG, "====end===wifi:" + newWifiFlow + " gprs:"
				+ newGprsFlow);
		prf.edit().putLong("wifi", newWifiFlow).commit();
		prf.edit().putLong("gprs", newGprsFlow).commit();
	}

	public void setEntryActivity(EntryActivity activity) {
		mEntryActivity = activity;
	}

	public void setInitState(int initState) {
		this.initState = initState;
	}

	public void setIsUsed(Context context) {
		SharedPreferences prf;
		prf = context.getSharedPreferences("isUsed", Context.MODE_PRIVATE);
		prf.edit().putBoolean("isUsed", true).commit();
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Keeps mobile bytes and wifi bytes (total minus mobile) as the baseline for setEndFlow.
	 */
	public void setStartFlow() {
		clientStartGprsFlow = TrafficStats.getMobileRxBytes()
		+ TrafficStats.getMobileTxBytes();
		clientStartWifiFlow = TrafficStats.getTotalRxBytes()
		+ TrafficStats.getTotalTxBytes();
		clientStartWifiFlow = clientStartWifiFlow - clientStartGprsFlow;

		MyLogger.logD(TAG, "=====Start====wifi:" + clientStartWifiFlow
				+ " gprs:" + clientStartGprsFlow);
	}

	/**
	 * Saves the new user to preferences straight away, so readUserData restores it on the next
	 * init.
	 */
	public void setUser(User user) {
		this.user = user;
		saveUserData();
	}
}
