/*
 * Reports user actions to Umeng analytics and mirrors each one into the local log. Each event
 * method builds a HashMap of string parameters, most of them adding the channel ID from
 * ClientManager. It flattens the map with MapToString for GElfLog, then passes the same map to
 * MobclickAgent.onEvent under one of the event-name constants. A lazily created singleton holds
 * the application context used for those calls. shareGame fills the social controller held by
 * GameCardFragment with text, image and platform setup, then either opens the share panel or, when
 * auto-share is on, posts in the background.
 */
package com.pelneren.GameElf.ActionLog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.Snapshot;
import com.pelneren.GameElf.Fragment.GameCardFragment;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActionLog {

	// 事件名称
	private static final String EVENT_RUN_GAME = "rungame";
	private static final String EVENT_IMPORT_LOC_GAME = "import";
	private static final String EVENT_SEE_VIDEO = "see_video";
	private static final String EVENT_PRESET_GAME = "preset";
	/**
	 * Both setting switches report under this one event and differ only by parameter key.
	 */
	private static final String EVENT_SETTING_CHANGE = "setting_change";
	private static final String EVENT_INTO_TRIBE = "into_tribe";
	private static final String EVENT_SHOW_NOTIFY = "show_notify";
	private static final String EVENT_DOWNLOAD_GAME_BEGIN = "download";
	private static final String EVENT_DOWNLOAD_GAME_END = "download_end";
	private static final String EVENT_VIEW_INTRODUCTION = "view_introduction";
	private static final String EVENT_VIEW_STRATEGY = "game_strategy";
	private static final String TAG = "ActionLog";
	private static ActionLog instans;
	/**
	 * Read when the singleton is built, so getInstance must not run before MyApplication.onCreate
	 * has run, or getInstans throws NullPointerException.
	 */
	Context context = MyApplication.getInstans();

	private ActionLog() {
	}

	/**
	 * Double-checked creation: the outer check skips the lock once the instance exists, and the
	 * inner check stops two racing threads from each building one.
	 */
	public static ActionLog getInstance() {
		if (instans == null) {
			synchronized (ActionLog.class) {
				if (instans == null) {
					instans = new ActionLog();
				}
			}
		}
		return instans;
	}

	/**
	 * Renders each entry as key=value followed by a space, in HashMap iteration order; for
	 * example, {name=x, channel=3} gives "name=x channel=3 " in some order. Null values print as
	 * null, and an empty map gives an empty string.
	 */
	private String MapToString(HashMap<String, String> events_map) {
		String strlog = "";
		Iterator<String> iter = events_map.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			Object val = events_map.get(key);
			strlog += key + "=" + val + " ";
		}
		return strlog;
	}

	public void runGame(String GameName, String inWay) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("game_name", GameName);
		events_map.put("inWay", inWay);
		// String concatenation turns the channel ID into text, since the map holds only strings.
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		// The same map is logged and then sent, so the log line lists exactly the parameters that
		// were reported.
		GElfLog.logI(TAG, "runGame", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_RUN_GAME, events_map);
	}

	// 导入本地游戏事件
	public void importApp(String PackageName) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		events_map.put("name", PackageName);
		GElfLog.logI(TAG, "importApp", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_IMPORT_LOC_GAME, events_map);
	}

	// 预置游戏事件
	public void preSetGame(String GameName) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("name", GameName);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		GElfLog.logI(TAG, "preSetGame", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_PRESET_GAME, events_map);
	}

	// 查看视频事件
	public void seeVideo(String VideoUrl) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("name", VideoUrl);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		GElfLog.logI(TAG, "seeVideo", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_SEE_VIDEO, events_map);
	}

	// 游戏介绍界面启动事件
	public void viewIntroduction(String in, String inInfo, String gameName) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("in", in);
		events_map.put("inInfo", inInfo);
		events_map.put("game_name", gameName);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		GElfLog.logI(TAG, "viewIntroduction", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_VIEW_INTRODUCTION, events_map);
	}

	// 游戏攻略查看事件

	public void viewStrategy(String GameName) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("game_name", GameName);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		GElfLog.logI(TAG, "viewStrategy", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_VIEW_STRATEGY, events_map);
	}

	// 开关变化事件
	public void bgDownloadSettingChange(boolean onoff) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		// Example: true sends bg_download=open; setting events carry no channel.
		events_map.put("bg_download", onoff ? "open" : "close");
		GElfLog.logI(TAG, "bgDownloadSettingChange", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_SETTING_CHANGE, events_map);
	}

	// 开关变化事件
	public void autoShareSettingChange(boolean onoff) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("auto_share", onoff ? "open" : "close");
		GElfLog.logI(TAG, "autoShareSettingChange", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_SETTING_CHANGE, events_map);
	}

	public void intoTribe(String TribeName) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("name", TribeName);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		GElfLog.logI(TAG, "intoTribe", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_INTO_TRIBE, events_map);
	}

	public void showNotify(String action) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("action", action);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		GElfLog.logI(TAG, "showNotify", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_SHOW_NOTIFY, events_map);
	}

	// 游戏下载事件
	public void begainDownload(String game_name,String download_type) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("game_name", game_name);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		events_map.put("download_type", download_type);
		// Network type is sampled when the download starts: only ConnectivityManager.TYPE_WIFI
		// gives wifi, and any other value from checkNetWorkType is reported as other.
		if (GElfSettings.getInstans().checkNetWorkType() == ConnectivityManager.TYPE_WIFI)
			events_map.put("net_type", "wifi");
		else
			events_map.put("net_type", "other");
		GElfLog.logI(TAG, "begainDownload", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_DOWNLOAD_GAME_BEGIN, events_map);
	}

	/**
	 * Unlike begainDownload, this event carries no download_type or net_type.
	 */
	public void endDownload(String game_name) {
		HashMap<String, String> events_map = new HashMap<String, String>();
		events_map.put("game_name", game_name);
		events_map.put("channel", "" + ClientManager.getInstance().getChannelID());
		GElfLog.logI(TAG, "endDownload", MapToString(events_map));
		MobclickAgent.onEvent(context, EVENT_DOWNLOAD_GAME_END, events_map);
	}

	/**
	 * Shares a game, or the app itself when app is null. openDir true opens the share panel; false
	 * attempts a silent multi-platform post, subject to the auto-share setting. The context
	 * parameter hides the field of the same name.
	 */
	public void shareGame(final Activity context, final App app,
			Boolean openDir) {

		String url;
		UMImage image;
		
		if (app != null) {
			url = app.getApkUrl();
			ArrayList<Snapshot> sns = app.getSnapshots();
			// The first snapshot is the preferred image; the icon URL is used when there are no
			// snapshots.
			if (sns != null && sns.size() > 0) {
				image = new UMImage(context, sns.get(0).getImage());
			} else
				image = new UMImage(context, app.getIconUrl());

		} else {// 分享大厅
			// With no app, the link comes from the client_url preference, with an empty string as
			// the fallback, and the image is the bundled qrcode drawable.
			url = context.getSharedPreferences("gelf_settings", Context.MODE_PRIVATE)
					.getString("client_url", "");
			image = new UMImage(context, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.qrcode)).getBitmap());
		}
		// The text is the share_game string, then the quoted game name (or 最游戏 for the app
		// itself), a full-width colon, and "~ " before the URL.
		String content = context.getResources().getString(R.string.share_game)
				+ "\""
				+ (app == null?"最游戏":app.getName())
				+ "\"："
				+ "~ " + url;

		// Each call writes onto the shared controller, so its content and media replace those from
		// any earlier call.
		GameCardFragment.controller.setShareContent(content);
		GameCardFragment.controller.setShareMedia(image);
		SocializeConfig mConfig = GameCardFragment.controller.getConfig();
		// SSO handlers are registered for QZone, Sina and Tencent Weibo before the platforms are
		// configured.
		mConfig.setSsoHandler(new QZoneSsoHandler(context));
		mConfig.setSsoHandler(new SinaSsoHandler());
		mConfig.setSsoHandler(new TencentWBSsoHandler());

		// 微信  QQ
		mConfig.supportWXPlatform(context, "YOUR_WX_APP_ID", url);
		mConfig.supportWXCirclePlatform(context, "YOUR_WX_APP_ID",
				url);
		mConfig.supportQQPlatform(context, url);
		
		// Orders the share panel's platforms and removes RenRen, Douban and email from it.
		mConfig.setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ,SHARE_MEDIA.SMS
				);
		mConfig.removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.EMAIL);

		// 判断是直接打开分享界面还是后台分享
		if (openDir) {
			GameCardFragment.controller.openShare(context, false);
		} else {
			// The background path posts only when the auto-share switch is on; otherwise it just
			// logs.
			if (GElfSettings.getInstans().getAutoShareSwitch()) {
				GElfLog.logI("ActionLog", "shareGame", "后台分享开关已打开");
				// Posts to six platforms; SMS is in the panel order but not in this post.
				GameCardFragment.controller.postShareMulti(context,
						new SocializeListeners.MulStatusListener() {

							@Override
							public void onStart() {
								GElfLog.logI("ActionLog", "shareGame",
										"后台开始分享");
							}

							@Override
							public void onComplete(MultiStatus status, int code,
									SocializeEntity entity) {
								GElfLog.logI("ActionLog", "shareGame",
										"后台开始分享完成");
								// On completion, marks the item as shared in the share
								// preferences, keyed by app ID or by the fixed package string for
								// the app itself; commit writes synchronously.
								context.getSharedPreferences("share",
										Context.MODE_PRIVATE).edit().putBoolean(
										app == null ? "com.pelneren.gameElf"
												: app.getId(), true).commit();
							}
						}, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,
						SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ);
			} else {
				GElfLog.logI("ActionLog", "shareGame", "后台分享开关已关闭");
			}
		}
	}
}
