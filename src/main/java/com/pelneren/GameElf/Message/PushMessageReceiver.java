/*
 * Receives push-service broadcasts and turns a message push into a notice handled by
 * GameElfService, and may also queue an auto-download of the app named in the push's action. The
 * last auto-downloaded app id and a finished flag are kept in the private "lastpush" preferences.
 * startAutoDownload reads that id to discard the partial file of a superseded push, and writes it
 * when it queues a new task. Other push actions are only logged.
 */
package com.pelneren.GameElf.Message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.Notice;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.io.FileHelper;
import com.pelneren.util.MyLogger;

public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	AlertDialog.Builder builder;

	// A push may start the process: the native library that init needs is loaded as the service loads it.
	static {
		try {
			System.loadLibrary("encode");
		} catch (Throwable e) {
			GElfLog.logD(TAG, "loadLibrary", "load libsnail_x.so fail");
		}
	}

	/**
	 * For an app still in STATUS_IDLE it cancels the pending auto-download task and deletes every
	 * file in the APK directory whose name starts with the id; with id "12", a file named
	 * "123.apk" matches too. Unknown ids and apps in any other state are only logged.
	 */
	private static void deleteLastAutoDownloadFile(String id) {
		App app_ = AppManager.getInstance().getAppById(id);
		//未下载完成才需要删除,如果下载完成，应该是等待安装状态或者是安装状态
		if (app_ != null && app_.getStatus() == AppStatus.STATUS_IDLE) {
			DownloadManager.getInstance().removeAutoDownloadTask();
			String[] files = FileHelper.getFiles(ClientManager.getInstance()
					.getApkDir());
			// A null listing is skipped, so nothing is deleted.
			if (files != null)
				for (String fileName : files) {
					if (fileName.startsWith(id)) {
						FileHelper.deleteFile(ClientManager.getInstance()
								.getApkDir() + "/" + fileName);
					}
				}
			GElfLog.logI(TAG, "startAutoDownload ",
					" delete temp apk file that last push download.id=" + app_.getId());
		} else {
			GElfLog.logI(TAG, "startAutoDownload ",
					" not delete temp apk file. id=" + app_);

		}
	}

	/**
	 * 获取上一条推送下载的appId
	 */
	public static String getLastPushAppId(Context context) {
		// Reads the id stored by savePushAppId; null when none has been saved yet.
		SharedPreferences pref = context.getSharedPreferences(
				"lastpush", Context.MODE_PRIVATE);
		String lastId = pref.getString("id", null);
		MyLogger.logI(TAG, TAG + " getLastPushAppId->lastId=" + lastId);
		return lastId;
	}
	
	/**
	 * 获取上一条推送下载是否下载完成
	 */
	public static Boolean getPushAppIsDownloadFinish(Context context) {
		// Defaults to false when the flag was never written, the same answer as for an unfinished
		// download.
		SharedPreferences pref = context.getSharedPreferences(
				"lastpush", Context.MODE_PRIVATE);
		boolean isDownloadFinish = pref.getBoolean("isFinish", false);
		MyLogger.logI(TAG, TAG + " getPushAppIsDownloadFinish->isDownloadFinish=" + isDownloadFinish);
		return isDownloadFinish;
	}
	
	/**
	 * 保存上一条推送下载是否下载完成
	 * 
	 * @param isFinish true 完成 false 未完成
	 */
	public static void saveIsDownloadFinish(Boolean isFinish) {
		// Takes the application singleton instead of a passed Context, so code without a Context
		// can call it; while the instance is unset, the flag is not saved.
		Context context = MyApplication.getInstans();
		if(context != null){
			SharedPreferences pref = context.getSharedPreferences(
					"lastpush", Context.MODE_PRIVATE);
			pref.edit().putBoolean("isFinish", isFinish).commit();
			MyLogger.logI(TAG, TAG + " saveIsDownloadFinish->isFinish="
					+ isFinish);
		}
	}
	/**
	 * 保存系统推送的app信息,自动下载
	 * 
	 * @param id
	 *            app id
	 */
	public static void savePushAppId(Context context, String id) {
		SharedPreferences pref = context.getSharedPreferences(
				"lastpush", Context.MODE_PRIVATE);
		// commit writes synchronously, so the id is on disk before startAutoDownload returns.
		pref.edit().putString("id", id).commit();
		//刚开始下载时设定为false，用以区分下载是否完成
		pref.edit().putBoolean("isFinish", false).commit();
		MyLogger.logI(TAG, TAG + " savePushAppId->id=" + id);
	}

	/**
	 * 系统应用推送，开始自动下载
	 */
	public static void startAutoDownload(String id, Context c) {

			// Cancels the queued auto-download before looking at the new id, even when that id
			// turns out to be unknown.
			DownloadManager.getInstance().removeAutoDownloadTask();
			
				// The stored id is compared before it is overwritten below; a repeated push for
				// the same id keeps its partial file.
				String lastId = getLastPushAppId(c);
				// 上次自动下载的appid与此次不同时删除上次的下载文件
				if (lastId != null && !lastId.equals(id)) {
					deleteLastAutoDownloadFile(lastId);
				}
					
				
				App app_ = AppManager.getInstance().getAppById(id);
				// Unknown ids stop here and leave the stored last id unchanged.
				if (null == app_) {
					GElfLog.logE(TAG, "reciveNotify",
							"app is not exist,app="
									+ id);
					return;
				}
				//未下载完成才需要再加入自动下载序列，如果下载完成，应该是等待安装状态或者是安装状态
				if (app_.getStatus() == AppStatus.STATUS_IDLE) {
					GElfLog.logI(TAG,
							"startAutoDownload",
							" add autodownload task id=" + id);
					// The id is saved only when a task is actually queued, so an app that is past
					// STATUS_IDLE never becomes the last push id.
					app_.setDownloadType(1);
					DownloadManager.getInstance().addNewTask(app_, true);
					// 保存为最后一次推送下载的应用id
					savePushAppId(c, id);
				} else {
					GElfLog.logI(TAG,
							"startAutoDownload",
							" not add autodownload task .app.status="
									+ app_
											.getStatus()
											.name());
				}
	
	}

	/**
	 * Dispatches on the intent action; only the message action does work, while the receive and
	 * notification-click actions are just logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		GElfLog.logI(TAG, "onReceive", TAG + " onReceive");
		String intentAction = intent.getAction();

		if (intentAction == null) {
			GElfLog.logI(TAG, "onReceive", "error:intentAction == null");
		} else if (intentAction
				.equals("com.baidu.android.pushservice.action.MESSAGE")) {
			GElfLog.logI(TAG, "onReceive", "  ACTION_MESSAGE");
			Notice n = new Notice();
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");
			String type = intent.getStringExtra("type");
			String action_ = intent.getStringExtra("action");

			n.setTitle(title);
			n.setContent(content);
			// A missing type becomes "0" and a missing action becomes an empty string, so later
			// code can call length() on the action without a null check.
			n.setType(type == null ? "0" : type);
			n.setAction(action_ == null ? "" : action_);

			// Gets the raw action extra, which may be null, before the title and content check, so
			// pushes that are dropped are still passed on.
			ActionLog.getInstance().showNotify(action_);

			GElfLog.logI(TAG, "onReceive", "ACTION_MESSAGE notice=" + n.toString());

			if (TextUtils.isEmpty(n.getTitle())
					|| TextUtils.isEmpty(n.getContent())) {// 没有标题或则没有内容，不处理
				GElfLog.logI(TAG, "onReceive",
						"ACTION_MESSAGE notice.title or notice.content == null ");
				return ;
			}

			// The notice travels to GameElfService as a Parcelable extra under "notice"; the
			// service starts for every notice with a title and content, whatever the network type.
			Intent it = new Intent(context, GameElfService.class);
			Bundle b = new Bundle();
			b.putParcelable("notice", n);
			it.putExtras(b);

			context.startService(it);

			// Auto-download needs getCurrentNetType to return 1 and an action of at least 13
			// characters. The app id is the action from index 9 onward, so a 13-character action
			// yields a 4-character id, and shorter actions never reach substring.
			if(1== ClientManager.getInstance().getCurrentNetType(context)&&n.getAction().length() >= 13){
				// A push may start the process: the game data is set up as the service does.
				if (ClientManager.getInstance().getInitState() == 0) {
					ClientManager.getInstance().init();
				}
				// 截取action中的appid
				startAutoDownload(n.getAction().substring(9,
						n.getAction().length()), context);
			}

			

		} else if (intentAction
				.equals("com.baidu.android.pushservice.action.RECEIVE")) {
			GElfLog.logI(TAG, "onReceive", "ACTION_RECEIVE");
		} else if (intentAction
				.equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			GElfLog.logI(TAG, "onReceive", "ACTION_RECEIVER_NOTIFICATION_CLICK");
		}
	}

}
