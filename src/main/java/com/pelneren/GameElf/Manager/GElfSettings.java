/*
 * Holds client settings: the parsed client config, preference-backed switches stored in the
 * "gelf_settings" shared preferences, a background image choice, and checks for storage and
 * network state. init reads config.xml from assets, sets the request host and saves the share URL
 * to preferences. Most getters and setters read or write one preference key with commit, so a
 * setter's value is written before it returns. A single instance, built on first use with the
 * application context, is shared; DownloadManager uses its checkNetWorkType to decide whether
 * downloads may start.
 */
package com.pelneren.GameElf.Manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.pelneren.GameElf.Io.RequestHelper;
import com.pelneren.GameElf.Message.Broadcaster;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.Parser.ConfigParser;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.util.MyLogger;

import java.io.File;
import java.io.InputStream;

public class GElfSettings
{
	final String TAG = "GElfSettings";

	public static final String CLIENT_DOWNLOAD_URL = "client_url";
	static final String SERVER_VERSION = "server_version";
	static final String AUTO_SHARE = "auto_share";
	public static final String SETTING_PREFERENCE = "gelf_settings";

	/**
	 * getShareUrl and getChanelVer read only this stored config, not the share URL that init
	 * writes to preferences.
	 */
	void setConfig(ConfigParser.ClientConfig config)
	{
		mConfig = config;
	}

	public boolean isAvaiableSpace(int sdSize)
	{
		boolean bRes = false;
		String sdcard = Environment.getExternalStorageState();
		if (sdcard.equals(Environment.MEDIA_MOUNTED))
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Free space is counted in whole megabytes and truncated, e.g. 2,000 free blocks of
			// 4096 bytes is 8,192,000 bytes, which gives 7 MB.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);
			MyLogger.logD(TAG, "剩余空间 availableSpare = " + availableSpare + "M");

			// The comparison is strict, so with 7 MB free a request for 7 returns false. It also
			// returns false when external storage is not mounted.
			if (availableSpare > sdSize)
			{
				bRes = true;
			}
		}
		return bRes;
	}

	public void init()
	{
		AssetManager assetManager = mContext.getAssets();
		try
		{
			InputStream inputStream = assetManager.open("config.xml");
			ConfigParser parser = new ConfigParser(inputStream);
			ConfigParser.ClientConfig config = (ConfigParser.ClientConfig) parser.parse();
			// If opening or parsing the file throws, the exception is only printed, so the host
			// and the share URL preference are left unset.
			RequestHelper.setHost(config.host);
			inputStream.close();
			mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putString(CLIENT_DOWNLOAD_URL, config.shareUrl).commit();
			GElfLog.logD("GElfSettings", "init", "host="+config.host);
			GElfLog.logD("GElfSettings", "init", "share url="+config.shareUrl);
			GElfLog.logD("GElfSettings", "init", "chanel ver: "+(config.chanleVer == 0 ? "通用版本" : "电信版本"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	public static final int LOGIN_INTERNAL = 30*60*1000;

	ConfigParser.ClientConfig mConfig;
	Context mContext;
	private static GElfSettings instans = null;
	private GElfSettings(Context context)
	{
		this.mContext = context;
	}
	public static GElfSettings getInstans()
	{
		if (instans == null)
		{
			instans = new GElfSettings(MyApplication.getInstans());
		}
		return instans;
	}

	public String getShareUrl()
	{
		return mConfig.shareUrl;
	}

	public int getChanelVer()
	{
		return mConfig.chanleVer;
	}

	final String spf_know_stragety = "konw_stragety";

	public void setKnowStrategy(boolean know)
	{
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(spf_know_stragety, know).commit();
	}

	public boolean isKnowStrategy()
	{
		return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean(spf_know_stragety, false);
	}
	
	/**
	 * set and get whether to create a screen shot
	 */
	private static final String SCREEN_SHOT = "screen_shot";
	
	public void setCreateScreenShot(boolean screenShot){
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(SCREEN_SHOT, screenShot).commit();
	}
	
	public boolean isCreateScreenShot(){
		return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean(SCREEN_SHOT, false);
	}

	final String BG_DOWNLOAD_SWITCH = "bg_download_switch";

	public void setBgDownloadSwitch(boolean bopen)
	{
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(BG_DOWNLOAD_SWITCH, bopen).commit();
	}

	public boolean getBgDownloadSwitch()
	{
		// Unlike the other switches, which default to false, background download defaults to on
		// when never set.
		return mContext.getSharedPreferences(
			SETTING_PREFERENCE,
			Context.MODE_PRIVATE).getBoolean(BG_DOWNLOAD_SWITCH, true);
	}

	public void setBgDownloadSelectNoTip(boolean bselect)
	{
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit()
			.putBoolean("bg_switch_tip", bselect).commit();
	}

	public boolean isBgDownloadSelectNoTip()
	{
		return mContext.getSharedPreferences(SETTING_PREFERENCE,
			Context.MODE_PRIVATE).getBoolean("bg_switch_tip", false);
	}

	public void setAutoShareSwitch(boolean bOpen)
	{
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit()
			.putBoolean(AUTO_SHARE, bOpen).commit();
	}

	public Boolean getAutoShareSwitch()
	{
		return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE)
			.getBoolean(AUTO_SHARE, false);
	}

	/**
	 * The preference "bg_image" stores an index into this array, not a drawable id.
	 */
	final int[] BG_IMAGES = new int[] {
		R.drawable.main_bg1,
		R.drawable.main_bg2,
		R.drawable.main_bg3,
		R.drawable.main_bg4,
		R.drawable.main_bg5,
		R.drawable.main_bg6,
		R.drawable.main_bg7
	};

	public int getBgImageId()
	{
		int id = mContext.getSharedPreferences(SETTING_PREFERENCE,
			Context.MODE_PRIVATE).getInt("bg_image", 0);
		// A stored index past the end falls back to the first image, e.g. 7 with seven images
		// gives main_bg1.
		if (id >= BG_IMAGES.length)
			return BG_IMAGES[0];
		return BG_IMAGES[id];
	}

	public void setBgImage(int imgId)
	{
		// The argument is saved as the index that getBgImageId reads. The broadcast lets listeners
		// update the wallpaper.
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit()
			.putInt("bg_image", imgId).commit();
		Broadcaster.sendBroadcaster(new Intent("action_change_wallpaper"));
	}
	
	

	public int getBgImageIndex()
	{
		return mContext.getSharedPreferences(SETTING_PREFERENCE,
				Context.MODE_PRIVATE).getInt("bg_image", 0);
	}

	
	public int[] getAllBgImageId()
	{

		return BG_IMAGES;
	}

	public int checkNetWorkType()
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without mobile data (or without Wi-Fi) has no info for that type.
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State gprs = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		
		// Wi-Fi is checked last, so when both networks are connected or connecting the result is
		// TYPE_WIFI.
		int ret = -1;
		if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING)
		{
			ret = ConnectivityManager.TYPE_MOBILE;
		}
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
		{
			ret = ConnectivityManager.TYPE_WIFI;
		}

		return ret;
	}

	public boolean isLinked()
	{
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Unlike checkNetWorkType, this asks about the active network only, and counts it as
			// linked when it is available rather than connected.
			if (info != null && info.isAvailable())
			{
				return true;
			}
		}
		return false;
	}

	public void setServerVersion(String version)
	{
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putString(SERVER_VERSION, version).commit();
	}

	public String getServerVersion()
	{
		// Returns an empty string when no version has been saved.
		return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getString(SERVER_VERSION, "");
	}
	
	/**
	 * Kept in memory only, not in preferences, so it starts false each time an instance is
	 * created.
	 */
	boolean isSencryptAndZip = false;

	public boolean isSencryptAndZip()
	{
		return isSencryptAndZip;
	}

	public void setSencryptAndZip(boolean isSencryptAndZip)
	{
		this.isSencryptAndZip = isSencryptAndZip;
	}
	
	/***
	 * 设置是否把安装列表应用自动导入*
	 */
	
	public void setAutoImportApp(boolean auto){
		mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean("auto_import", auto).commit();

	}
	public boolean isAutoImportApp(){
		return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean("auto_import", false);

	}
}
