/*
 * Runs as the app's long-lived background service: it registers receivers for package, storage and
 * network events, keeps a shared connection flag, and reacts by updating app records, starting or
 * dropping downloads and posting notifications. Push notices, download progress and database-check
 * results all arrive as messages handled by process, which turns each message code into a
 * notification or follow-up work. A database check runs at most once a day; the server's
 * modification times are compared with the ones saved locally, and a background thread downloads
 * whichever database is newer. onCreate must run first, because it sets the static instance, the
 * handler and the receivers that every later path uses.
 */
package com.pelneren.GameElf.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.pelneren.GameElf.Activity.NullActivity;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.Consts;
import com.pelneren.GameElf.Data.Notice;
import com.pelneren.GameElf.Data.RequestDataBean.RequestDbCheckBean;
import com.pelneren.GameElf.Data.RequestDataBean.RequestRecommendBean;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.BroadReceiver;
import com.pelneren.GameElf.Message.BroadReceiverInterface;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.PushMessageReceiver;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.Parser.CheckDbUpdateParser.CheckDbUpdateBean;
import com.pelneren.GameElf.Parser.RecommendParser.RecommendBean;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Task.CheckDbUpdateTask;
import com.pelneren.GameElf.Task.RecommendTask;
import com.pelneren.GameElf.util.DataZipAndEncode;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.UtilHelper;
import com.pelneren.GameElf.util.Utils;
import com.pelneren.io.FileHelper;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.message.SDStateFilter;
import com.pelneren.message.SDStateProcessor;
import com.pelneren.message.SDStateReceiver;
import com.pelneren.status.StatusCode;
import com.pelneren.task.TaskManager;
import com.pelneren.util.MyLogger;
import com.pelneren.util.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own receiver callback for phone data, storage state and package broadcasts, and as
 * the message processor for its handler.
 */
public class GameElfService extends Service implements PhoneDataProcessor,
		MessageProcessor, SDStateProcessor,BroadReceiverInterface {
	private static String TAG = "GameElfService";
	/**
	 * Message code for a push notice posted later; it shares one switch in process with the
	 * download codes and the database-check code, so all of them must stay distinct.
	 */
	public static final int WHAT_SHOW_NOTICE = 14;
	/**
	 * Bundle key under which a Notice travels, both in start intents and in delayed handler
	 * messages.
	 */
	public static final String PUSH_NOTIFY_KEY = "notice";

	/**
	 * Connection state shared by every instance and static caller; it is seeded in init and then
	 * changed only when networkStateChanged sees a real transition.
	 */
	public static boolean isConnect = false;
	/**
	 * Last known network type; networkStateChanged sets it to -1 when the connection drops.
	 */
	public int netType;

	/**
	 * Set only in onCreate and never cleared in onDestroy, so getInstans returns null until the
	 * service has been created.
	 */
	private static GameElfService instans;

	public static GameElfService getInstans() {
		return instans;
	}

	/**
	 * Order matters here: the connection flag and network type are read before the receivers are
	 * registered, and the handler exists before ClientManager starts, so callbacks that fire early
	 * can already use both.
	 */
	void init() {
		isConnect = GElfSettings.getInstans().isLinked();
		netType = GElfSettings.getInstans().checkNetWorkType();
		registReceiver();
		mHandler = new TaskHandler(this);

		// ClientManager is started only from the idle state, so a service that is created again
		// does not start it a second time.
		if (ClientManager.getInstance().getInitState() == Consts.CLIENT_INIT_IDLE) {
			ClientManager.getInstance().init();
		}
	}

	/**
	 * Handler built with this service as its processor; database-check results and delayed notices
	 * come back through it to process.
	 */
	TaskHandler mHandler;
	PhoneDataReceiver phoneDataReceiver;
	SDStateReceiver sdStateReceiver;
	BroadReceiver mBroadReceiver;

	/**
	 * Binding is not supported, so the service can only be started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public GameElfService() {

	}


	@Override
	public void onCreate() {
		super.onCreate();
		GElfLog.logI(TAG, "onCreate", " service onCreate");
		// Published before init so code reached from the receivers and from ClientManager.init can
		// already find the service.
		GameElfService.instans = this;
		init();
		
		// Push: 设置是否在 DEBUG 状态输出 LOG
		PushSettings.enableDebugMode(this, MyLogger.isVisible);
		// Push: 启动Push服务
		if (PushManager.isPushEnabled(this)) {
			GElfLog.logI(TAG, "onCreate", "百度未连接");
		    // Starts the push client with the api_key meta-data value and tags this device with
		    // its channel ID, so pushes can be aimed at a channel; this runs only when
		    // isPushEnabled returns true.
		    PushManager.startWork(this,
					0,
					Utils.getMetaValue(this, "api_key"));
		    List<String> tags= new ArrayList<String>();
		    tags.add(""+ClientManager.getInstance().getChannelID());
		    PushManager.setTags(this, tags);
		}else {
			GElfLog.logI(TAG, "onCreate", "百度已连接");
		}

	}

	@Override
	public void onDestroy() {
        // All three receivers were registered in onCreate; unregistering one that was never
        // registered throws IllegalArgumentException, so the two methods have to stay paired.
        unRegisteReceiver();
		super.onDestroy();

	}


	static {
		// Loads the native library when the class loads; any Throwable is caught and only logged,
		// so the class still loads when the library is missing.
		try {
			System.loadLibrary("encode");
		} catch (Throwable e) {
			MyLogger.logD(TAG, "load libsnail_x.so fail");
		}
	}

	void registReceiver() {
		// register phone data receiver
		phoneDataReceiver = new PhoneDataReceiver(this);
		this.registerReceiver(phoneDataReceiver, new PhoneDataFilter());
		// register storage receiver
		sdStateReceiver = new SDStateReceiver(this);
		this.registerReceiver(sdStateReceiver, new SDStateFilter());
		
		// broadcast receiver

		mBroadReceiver = new BroadReceiver(this);
		// Package broadcasts carry a package: URI, so the filter needs the "package" data scheme
		// or none of the three actions would match.
		IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");  
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");
		this.registerReceiver(mBroadReceiver, filter);
	}

	void unRegisteReceiver() {
		// unregister phone data receiver
		this.unregisterReceiver(phoneDataReceiver);

		// unregister storage receiver
		this.unregisterReceiver(sdStateReceiver);

		// broadcast receiver
		this.unregisterReceiver(mBroadReceiver);
	}


	/**
	 * A start intent may carry a Notice under PUSH_NOTIFY_KEY to show; whatever the intent holds,
	 * every start also asks for a database check, which the 24-hour interval still limits.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GElfLog.logD(TAG, "onStartCommand", "===========onStartCommand=========");
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey(PUSH_NOTIFY_KEY)) {
				Notice notice = bundle.getParcelable(PUSH_NOTIFY_KEY);
				if (notice != null) {
					showNotice(notice);
				} else {
					MyLogger.logE(TAG, TAG + " onStartCommand->"
							+ "error:notice==null");
				}

			}
		}
		checkDbUpdate(false);
		
		// The return value is whatever the base Service gives for this call.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Keeps the local app records in step with installs and removals; action is assumed to be
	 * non-null.
	 */
	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		GElfLog.logD(TAG, "onReceive", "action=" + action);
		if (action.equals("android.intent.action.PACKAGE_ADDED")
				|| action.equals("android.intent.action.PACKAGE_REPLACED")) {
			// data string is "package:<packageName>"
			String packageName = intent.getDataString().substring(8);
			GElfLog.logI(TAG, "onReceive", "packageName=" + packageName);
			App app = null;
			// In foreground mode the object held in the "my apps" list is preferred, so the
			// instance the UI shows is the one updated; the lookup by ID is the fallback.
			if (ClientManager.getInstance().getMode() == ClientManager.MODE_FORE) {
				Iterator<App> iterator = AppManager.getInstance()
						.getMyAppList().iterator();
				while (iterator.hasNext()) {
					App temp = iterator.next();
					if (temp.getId().equals(packageName)) {
						app = temp;
						break;
					}
				}
				if (app == null) {
					app = AppManager.getInstance().getAppById(packageName);
				}
			} else {
				app = AppManager.getInstance().getAppById(packageName);
			}
			if (app != null) {
				app.setStatus(AppStatus.STATUS_INSTALLED);
				app.setNeedUpdate(false);
				// Once installed, the local version is set to the server version, so the app no
				// longer looks out of date.
				app.setLocalVersion(app.getServerVersion());
				AppManager.getInstance().updateApp(app);
				// Clears any downloading or download-complete notification for this app, then
				// deletes both the finished APK and its partial .tmp file.
				cancelDownloadNotify(app);
				String apkPath = ClientManager.getInstance()
						.getDownloadAkpPath(app);
				FileHelper.deleteFile(apkPath + ".tmp");
				FileHelper.deleteFile(apkPath);
			}
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			String packageName = intent.getDataString().substring(8);
			App app = AppManager.getInstance().getAppById(packageName);
			if (app != null) {
				AppManager.getInstance().delApp(app);
			}
		}
	}

/**
 * Handles the database-check reply: it compares the server's modification times with the saved
 * ones and builds a bit mask, 1 for the category database and 2 for the game database, so 3 means
 * both.
 */
private void provessWHAT_CHECK_DB_UPDATE(Message msg) {
	Bundle data = msg.getData();
	if (data != null) {
		int status = data.getInt("status");
		// On a failed status, nothing is saved and the last-check time is left unchanged, so the
		// next call to checkDbUpdate tries again.
		if (status != StatusCode.SUCCESSFUL) {
			GElfLog.logD(TAG, "provessWHAT_CHECK_DB_UPDATE",
					"check db net error");
			return;
		}
		ResponseData dt = data
				.getParcelable("data");
		if (dt != null && dt.getError() >= 0) {
			// Only the first element of the response list is read; an empty list would throw here,
			// outside the try.
			CheckDbUpdateBean bean = (CheckDbUpdateBean) dt.getDateList().get(0);
			// Saved values default to time 0, so on first run any server time counts as newer and
			// both databases are fetched (need = 3).
			CheckDbUpdateBean localBean = readDbInfo();
			try {
				int need = 0;
				if (UtilHelper.timeStringToLong(bean.categoryDb_modified) > UtilHelper
						.timeStringToLong(localBean.categoryDb_modified)) {
					GElfLog.logI(TAG, "provessWHAT_CHECK_DB_UPDATE",
							"has new category db modify time:"
									+ bean.categoryDb_modified);
					need = 1;
				} else {
					GElfLog.logI(TAG, "provessWHAT_CHECK_DB_UPDATE",
							"no new category db");
				}
				if (UtilHelper.timeStringToLong(bean.gameDb_modified) > UtilHelper
						.timeStringToLong(localBean.gameDb_modified)) {
					GElfLog.logI(TAG, "provessWHAT_CHECK_DB_UPDATE",
							"has new game db modify time:"
									+ bean.gameDb_modified);
					need = need + 2;
				} else {
					GElfLog.logI(TAG, "provessWHAT_CHECK_DB_UPDATE",
							"no new game db");
				}
				// When there is nothing to fetch, the check time is saved at once; otherwise
				// downloadDb saves it after its thread finishes.
				if (need > 0) {
					downloadDb(bean, need);
				} else {
					getSharedPreferences(CHECK_DB_UPDATE_NAME, Context.MODE_PRIVATE)
							.edit()
							.putLong(CHECK_DB_UPDATE_LAST_KEY,
									System.currentTimeMillis()).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			GElfLog.logD(TAG, "provessWHAT_CHECK_DB_UPDATE",
					"check db service error：");
		}
	}
}

	/**
	 * Handles the message codes sent through mHandler, each on the handler's thread; a null
	 * message is only logged.
	 */
	@Override
	public void process(Message msg) {
		if (msg == null) {
			GElfLog.logD(TAG, "process", "process msg == null");
		} else {
			switch (msg.what) {
			case TaskHandler.WHAT_CHECK_DB_UPDATE: {
				provessWHAT_CHECK_DB_UPDATE(msg);
				break;
			}
			// A delayed notice goes straight to createPushNotice, without checking again whether
			// the app now exists.
			case WHAT_SHOW_NOTICE:
			{
				Bundle data = msg.getData();
				if (data != null) {
					Notice notice = data.getParcelable(PUSH_NOTIFY_KEY);
					if (notice!=null) {
						createPushNotice(notice);
					}
				}

				break;
			}
			// Carries the App parcelled under "data" by showAppDownloadingNotify.
			case MSG_SHOW_APP_DOWNLOADING:
			{
				
				Bundle data = msg.getData();
				App app = null;
				if (data != null) {
					app = data.getParcelable("data");
				}

				if (app != null) {
					appDownloadingNotify(app);
				}				
				break;
			}
			// Carries the App parcelled under "data" by downloadedNotify.
			case MSG_SHOW_APP_DONWLOADED:
			{				
				Bundle data = msg.getData();
				App app = null;
				if (data != null) {
					app = data.getParcelable("data");
				}

				if (app != null) {
					showDonloadedNotify(app);
				}				
				break;
			}
			}

		}

	}

	/**
	 * For "http:" actions: tapping the notice opens the action URL with ACTION_VIEW.
	 */
	private void goIntoBrowserNotify(Notice notice) {
		int icon = R.drawable.notif_icon;
		// Type "1" selects the notif_icon image inside the custom layout; any other type uses
		// ic_launcher. getType must not be null.
		if (notice.getType().equals("1")) {
			icon = R.drawable.notif_icon;
		} else {
			icon = R.drawable.ic_launcher;
		}
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		CharSequence tickerText = notice.getTitle(); // 状态栏显示的通知文本提示
		CharSequence contentTitle = notice.getTitle(); // 通知栏标题
		CharSequence contentText = notice.getContent(); // 通知栏内容

		// Uses the old public fields of Notification with a custom RemoteViews layout, not a
		// builder.
		Notification mNotification = new Notification();
		if (notice.getType().equals("1")) {
			mNotification.icon = R.drawable.notif_icon;
		} else {
			mNotification.icon = R.drawable.icon_status_bar;
		}
		mNotification.tickerText = tickerText;
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.custom_notyify_view);
		mNotification.contentView.setTextViewText(
				R.id.custom_notify_view_text1, contentTitle);

		mNotification.contentView.setTextViewText(
				R.id.custom_notify_view_text2, contentText);
		mNotification.contentView
				.setImageViewResource(R.id.custom_notify_view_icon, icon);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_SOUND;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice
				.getAction()));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 2 keeps this PendingIntent apart from the others in this class (1, 3, 4,
		// 5), so FLAG_UPDATE_CURRENT only replaces extras of the same kind.
		PendingIntent pi = PendingIntent.getActivity(this, 2, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.contentIntent = pi;
		// Every push notice uses the same notification ID, so a new notice replaces the one shown
		// before it.
		mNotificationManager.notify(Consts.NOTIFICATION_ID_PUSH_MESSAGE, mNotification);
	}
	/**
	 * Builds the notice that opens NullActivity with entry and notify-type extras; it also adds
	 * the app ID that goIntoClientNotify last stored in notifyAppId, read at the moment this runs.
	 */
	private void createPushNotice(Notice notice)
	{
		int icon = R.drawable.notif_icon;
		if (notice.getType().equals("1")) {
			icon = R.drawable.notif_icon;
		} else {
			icon = R.drawable.ic_launcher;
		}
		
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		CharSequence tickerText = notice.getTitle(); // 状态栏显示的通知文本提示
		CharSequence contentTitle = notice.getTitle(); // 通知栏标题
		CharSequence contentText = notice.getContent(); // 通知栏内容

		Notification mNotification = new Notification();
		if (notice.getType().equals("1")) {
			mNotification.icon = R.drawable.notif_icon;
		} else {
			mNotification.icon = R.drawable.icon_status_bar;
		}
		mNotification.tickerText = tickerText;
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.custom_notyify_view);
		mNotification.contentView.setTextViewText(
				R.id.custom_notify_view_text1, contentTitle);

		mNotification.contentView.setTextViewText(
				R.id.custom_notify_view_text2, contentText);
		mNotification.contentView
				.setImageViewResource(R.id.custom_notify_view_icon, icon);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_SOUND;
		
		Intent intent = new Intent();
		intent.putExtra("entry_tag", Consts.ENTRY_TAG_NOTIFY);
		intent.putExtra("notify_type", Consts.PUSH_NOTIFY);
		
		if (notifyAppId!=null) {
			intent.putExtra("app_id", notifyAppId);			
			GElfLog.logD(TAG, "createPushNotice", "goIntoClientNotify-----appid="
					+ notifyAppId);
		}
		intent.setClass(this, NullActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 3, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pi;
		mNotificationManager.notify(Consts.NOTIFICATION_ID_PUSH_MESSAGE, mNotification);
		
	}
	
	/**
	 * Shared between goIntoClientNotify and createPushNotice; it holds the app ID taken from the
	 * last "client:" action, or null.
	 */
	private String notifyAppId=null;

	/**
	 * For "client:" actions: it takes out the app ID and, if the app is unknown while the client
	 * is not in foreground mode, asks for a database check and shows the notice one minute later
	 * instead of now.
	 */
	private void goIntoClientNotify(Notice notice) {

		notifyAppId = null;
		if (notice.getAction().length()>=13) {
			notifyAppId = notice
					.getAction().substring(9,notice.getAction().length());
			if (AppManager.getInstance().getAppById(notifyAppId)==null &&
					ClientManager.getInstance().getMode() != ClientManager.MODE_FORE
					) {
				GElfLog.logD(TAG, "goIntoClientNotify", "app " + notifyAppId
						+ "not exist,getting from service");
				// Not forced, so the check still respects the 24-hour interval and may not run.
				checkDbUpdate(false);			
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putParcelable(PUSH_NOTIFY_KEY, notice);
				message.setData(bundle);
				message.what = WHAT_SHOW_NOTICE;
				// Sends the notice again after 60,000 ms (one minute), giving the database time to
				// arrive before the user can tap it.
				mHandler.sendMessageDelayed(message, 1000*60);
				return;
			}
		}
		createPushNotice(notice);
		
	}

	/**
	 * Fallback for actions that are neither "client:" nor "http:", including a null action; the
	 * content intent is an empty Intent under request code 1.
	 */
	private void notionToDoNofity(Notice notice) {
		int icon = R.drawable.notif_icon;
		if (notice.getType().equals("1")) {
			icon = R.drawable.notif_icon;
		} else {
			icon = R.drawable.ic_launcher;
		}
		// ico:通知栏里面的图标
		// tickerText：状态栏显示的通知文本提示
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		CharSequence tickerText = notice.getTitle(); // 状态栏显示的通知文本提示
		CharSequence contentTitle = notice.getTitle(); // 通知栏标题
		CharSequence contentText = notice.getContent(); // 通知栏内容

		Notification mNotification = new Notification();
		if (notice.getType().equals("1")) {
			mNotification.icon = R.drawable.notif_icon;
		} else {
			mNotification.icon = R.drawable.icon_status_bar;
		}
		mNotification.tickerText = tickerText;
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.custom_notyify_view);
		mNotification.contentView.setTextViewText(
				R.id.custom_notify_view_text1, contentTitle);

		mNotification.contentView.setTextViewText(
				R.id.custom_notify_view_text2, contentText);
		mNotification.contentView
				.setImageViewResource(R.id.custom_notify_view_icon, icon);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_SOUND;
		Intent intent = new Intent();
		PendingIntent pi = PendingIntent.getActivity(this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.contentIntent = pi;
		mNotificationManager.notify(Consts.NOTIFICATION_ID_PUSH_MESSAGE, mNotification);
	}

	/**
	 * Preference file names and keys; CHECK_DB_UPDATE_TIME is 24 × 3600 × 1000 = 86,400,000 ms,
	 * which is one day.
	 */
	static final String RECOMEND_INFO_NAME = "recommed_info";
	static final String CHECK_DB_UPDATE_NAME = "check_db";
	static final String CHECK_DB_UPDATE_LAST_KEY = "last";
	static final long CHECK_DB_UPDATE_TIME = 24 * 3600 * 1000;

	/**
	 * Saves the channel, ID and modification time of the recommendation result, committing each
	 * key on its own, then hands the game list to AppManager.
	 */
	public static void saveRecomendInfo(Context context, RecommendBean info) {
		SharedPreferences sp = context.getSharedPreferences(RECOMEND_INFO_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt("channel", info.result_channel).commit();
		sp.edit().putInt("id", info.result_id).commit();
		sp.edit().putString("modify", info.result_modified).commit();
		AppManager.getInstance().updateRecommendApp(info.gameList);
	}

	/**
	 * Missing values fall back to the client's channel ID, ID 0 and modification time 0, so a
	 * first request asks for everything.
	 */
	static RecommendBean readRecommendInfo(Context context) {
		RecommendBean info = new RecommendBean();
		SharedPreferences sp = context.getSharedPreferences(RECOMEND_INFO_NAME,
				Context.MODE_PRIVATE);
		info.result_channel = sp.getInt("channel",
				ClientManager.getInstance().getChannelID());
		info.result_id = sp.getInt("id", 0);
		info.result_modified = sp.getString("modify",
				UtilHelper.longToTimeStr(0));
		return info;
	}

	/**
	 * Sends a recommendation request only if the saved modification time is at least one day
	 * (86,400,000 ms) old; the reply goes to the caller's handler through RecommendTask.
	 */
	public static void getRecommenList(Context contex, Handler handle) {
		RecommendBean info = readRecommendInfo(contex);
		long lastModify = 0;
		try {
			// If the saved time cannot be parsed, lastModify stays 0 and the request is always
			// sent.
			lastModify = UtilHelper.timeStringToLong(info.result_modified);
		} catch (Exception e) {

		}
		long curMilliseconds = System.currentTimeMillis();
		if (curMilliseconds - lastModify < 86400000L) {
			GElfLog.logD(TAG, "getRecommenList",
					"internal is so short ,modify=" + info.result_modified);
		} else {
			String requestParam = new RequestRecommendBean(info.result_channel,
					info.result_id, info.result_modified).getRequestBody();

			GElfLog.logI(TAG, "getRecommenList", "body:\n" + requestParam);
			RecommendTask task = new RecommendTask(handle, requestParam);
			TaskManager.getInstance().addTask(task);
		}
		
	}

	/**
	 * Queues a CheckDbUpdateTask whose reply comes back to process; passing true skips the 24-hour
	 * limit, but a missing network still stops the request.
	 */
	void checkDbUpdate(boolean ignoreTimeInterval) {
		SharedPreferences sp = getSharedPreferences(CHECK_DB_UPDATE_NAME, Context.MODE_PRIVATE);
		long current = System.currentTimeMillis();
		long last = sp.getLong(CHECK_DB_UPDATE_LAST_KEY, 0);
		if (last == 0) {
			GElfLog.logD(TAG, "checkDbUpdate",
					"====first checkDbUpdate====");
		}
		// For example, with the last check 10 hours ago (36,000,000 ms, below 86,400,000), the
		// call returns unless ignoreTimeInterval is true.
		if ((current - last) < CHECK_DB_UPDATE_TIME && !ignoreTimeInterval) {
			GElfLog.logD(TAG, "checkDbUpdate",
					"interval time is not up, so return...");
			return;
		}
		if (!isConnect) {
			GElfLog.logD(TAG, "checkDbUpdate",
					" time‘s up, but the network is invalid,so return...");
			return;
		}
		String requestParam = new RequestDbCheckBean(1, 1)
				.getRequestBody();
		GElfLog.logD(TAG, "checkDbUpdate", "body:\n" + requestParam);
		CheckDbUpdateTask task = new CheckDbUpdateTask(mHandler, requestParam);
		TaskManager.getInstance().addTask(task);
	}

	static final String DB_INFO_NAME = "ser_db_info";

	/**
	 * Reads the saved server database info; modification times default to time 0 and versions
	 * default to 1.
	 */
	private CheckDbUpdateBean readDbInfo() {
		CheckDbUpdateBean info = new CheckDbUpdateBean();
		SharedPreferences sp = getSharedPreferences(DB_INFO_NAME, Context.MODE_PRIVATE);
		info.categoryDb_file = sp.getString("c_file", "");
		info.categoryDb_modified = sp.getString("c_modify",
				UtilHelper.longToTimeStr(0));
		info.categoryDb_size = sp.getInt("c_size", 0);
		info.categoryDb_version = sp.getInt("c_ver", 1);

		info.gameDb_file = sp.getString("g_file", "");
		info.gameDb_modified = sp.getString("g_modify",
				UtilHelper.longToTimeStr(0));
		info.gameDb_size = sp.getInt("g_size", 0);
		info.gameDb_version = sp.getInt("g_ver", 1);

		return info;
	}

	/** Saves the info of the database of this type (0 category, 1 game), once it is downloaded. */
	private void saveDbInfo(CheckDbUpdateBean info, int type) {
		SharedPreferences sp = getSharedPreferences(DB_INFO_NAME, Context.MODE_PRIVATE);
		if (type == 0) {
			sp.edit().putString("c_file", info.categoryDb_file).commit();
			sp.edit().putString("c_modify", info.categoryDb_modified).commit();
			sp.edit().putInt("c_size", info.categoryDb_size).commit();
			sp.edit().putInt("c_ver", info.categoryDb_version).commit();
			return;
		}

		sp.edit().putString("g_file", info.gameDb_file).commit();
		sp.edit().putString("g_modify", info.gameDb_modified).commit();
		sp.edit().putInt("g_size", info.gameDb_size).commit();
		sp.edit().putInt("g_ver", info.gameDb_version).commit();
	}

	/**
	 * Downloads on a new thread, one or both databases chosen by the bit mask from
	 * provessWHAT_CHECK_DB_UPDATE: 1 gives the category database only, 2 the game database only, 3
	 * the category database and then the game database.
	 */
	private void downloadDb(final CheckDbUpdateBean info, final int update) {

		new Thread() {
			@Override
			public void run() {

				int size = 0;
				int type = -1;
				// Any other value leaves size at 0, so the loop is skipped and only the check time
				// is saved.
				if (update == 3) {
					size = 2;
					type = 0;
				} else if (update == 1) {
					size = 1;
					type = 0;
				} else if (update == 2) {
					size = 1;
					type = 1;
				}
				// 0 is category,1 is game
				for (int i = 0; i < size; i++) {
					try {
						String urlStr = "";
						GElfLog.logD(TAG, "downloadDb", "start downloading "
								+ (type == 0 ? "category db" : "game db "));

						if (type == 0) {
							urlStr = info.categoryDb_file;

						} else {
							urlStr = info.gameDb_file;
						}

						URL url = new URL(urlStr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// Connect timeout is 50,000 ms; no read timeout is set here.
						conn.setConnectTimeout(50000);

						conn.setRequestMethod("GET");
						conn.setRequestProperty(
								"Accept",
								"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
						conn.setRequestProperty("Accept-Language", "zh-CN");
						conn.setRequestProperty("Referer", info.categoryDb_file);
						conn.setRequestProperty("Charset", "UTF-8");
						conn.setRequestProperty(
								"User-Agent",
								"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
						conn.setRequestProperty("Connection", "Keep-Alive");
						// request the file as a range starting at offset 0
						conn.setRequestProperty("Range", "bytes=" + "0-"
								+ (type == 0 ? info.categoryDb_size
										: info.gameDb_size));
						// The whole body is read into memory before its length is checked.
						InputStream is = conn.getInputStream();
						int contentLength = type == 0 ? info.categoryDb_size
								: info.gameDb_size;
						if (is != null) {
							byte[] bytes = UtilHelper.readDataFromStream(is);

							String descFilePath = getDatabasePath(
									type == 0 ? "db_category" : "db_apps").getAbsolutePath();
							FileOutputStream fos = new FileOutputStream(
									descFilePath + ".tmp");

							// The body must match the advertised size exactly, byte for byte,
							// before it is unzipped; on a mismatch the .tmp file is deleted and
							// the loop moves on.
							if (bytes.length == contentLength) {
								byte[] uncompressData = DataZipAndEncode
										.unzipByteArray(bytes);
								if (uncompressData != null) {
									// Unzipped data is written to a ".tmp" file next to the
									// database path, and the saved info for that type is updated
									// only after the write.
									fos.write(uncompressData);
									fos.flush();
									fos.close();
									saveDbInfo(info, type);
									GElfLog.logD(TAG, "downloadDb", (type == 0 ? "category db"
											: "game db ") + "download success: ");
								} else {
									GElfLog.logE(TAG, "downloadDb", (type == 0 ? "category db"
											: "game db ") + " unzip fail");
									// Returning here leaves the whole thread, so the second
									// database and the saving of the check time are both skipped.
									return;
								}

							} else {
								FileHelper.deleteFile(descFilePath
										+ ".tmp");
								GElfLog.logE(
										TAG,
										"downloadDb",
										(type == 0 ? "category db"
												: "game db ")
												+ "download fail ,invalid size ");
							}

						} else {
							GElfLog.logE(TAG, "downloadDb", (type == 0 ? "category db"
									: "game db ") + "inputstream is null");
						}
					} catch (Exception ex) {
						GElfLog.logE(TAG, "downloadDb",
								"=========network error==========");
						ex.printStackTrace();
					}

					// i is always below size here, so after the first pass type becomes 1; with
					// mask 3 the second pass handles the game database.
					if (i < size) {
						type = 1;
					}

				}
				// Saved even when a download failed, so the next check waits a full day.
				getSharedPreferences(CHECK_DB_UPDATE_NAME, Context.MODE_PRIVATE)
						.edit()
						.putLong(CHECK_DB_UPDATE_LAST_KEY,
								System.currentTimeMillis()).commit();
			}

		}.start();

	}

	@Override
	public void receiveSMS(SmsMessage message) {
	}

	/**
	 * isChanged false means the storage card was removed: downloads and their notification are
	 * cleared, the service stops and the process exits.
	 */
	@Override
	public void SDSateChanged(boolean isChanged) {
		// Runs on every storage change, before the removed case is handled.
		ClientManager.getInstance().init();
		MyLogger.logD(TAG,"SDSateChanged:" + isChanged);
		if (!isChanged) {
			//sd卡已被卸载
			closeDownloadNotify();
			DownloadManager.getInstance().removeAllTask();
			this.stopSelf();
            GElfLog.logD(TAG, "SDSateChanged", "=====T card is removed====stop service");
			// Ends the whole process right after stopSelf, so nothing queued after this point
			// runs.
			System.exit(0);
		}
	}

	/**
	 * Auto-downloads run only on Wi-Fi: any other network type drops them, and a switch to Wi-Fi
	 * resumes the last pushed app.
	 */
	@Override
	public void networkChanged(int netType) {
		MyLogger.logD(TAG, "network change:" + netType);
		if (ConnectivityManager.TYPE_WIFI != netType) {
			DownloadManager.getInstance().removeAutoDownloadTask();
		}else {
			processAutoDownload();
		}
		if (netType!=this.netType) {
			this.netType = netType;
		}
		
	}

	/**
	 * Acts only when the state really changes, so repeated broadcasts of the same state do
	 * nothing.
	 */
	@Override
	public void networkStateChanged(boolean isConnect) {
		GElfLog.logD(TAG, "networkStateChanged",
				"networkStateChanged:" + isConnect);
		if (GameElfService.isConnect != isConnect) {
			GameElfService.isConnect = isConnect;
			if (!isConnect) {
				// On disconnect, all download tasks are dropped, the progress notification shows
				// as paused and netType becomes -1.
				DownloadManager.getInstance().removeAllTask();
				setDownloadNotifyPause();
				GElfLog.logD(TAG, "networkStateChanged",
						"remove all task！！！！！");
				netType = -1;
			} else {
				GElfLog.logD(TAG, "networkStateChanged",
						" networkStateChanged-> submitLog");
				// Outside foreground mode, background downloads resume only when external storage
				// is mounted and the background-download setting is on.
				if (ClientManager.getInstance().getMode() != ClientManager.MODE_FORE) {
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())
							&& GElfSettings.getInstans().getBgDownloadSwitch()) {
						DownloadManager.getInstance().startDownloadTask();
					}
				} else {
					DownloadManager.getInstance().startDownloadTask();
					GElfLog.logD(TAG, "networkStateChanged",
							"MODE_FORE: let ui do task");
				}
				// Reconnecting also asks for a database check, still subject to the daily limit.
				checkDbUpdate(false);
			}
		}
	}

	/**
	 * Preset apps and null are ignored; the app ID is recorded so cancelDownloadNotify can remove
	 * the download-complete notice once the app is installed.
	 */
	public void downloadedNotify(App app) {
		if (app == null || app.isPreset()) {
			return;
		}
		curDownloadedAppId = app.getId();
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", app);
		msg.setData(bundle);
		msg.what = MSG_SHOW_APP_DONWLOADED;
		if (mHandler!=null) {
			mHandler.sendMessage(msg);
		}
		GElfLog.logI(TAG, "installNotify", "=====installNotify=====");
	}

	/**
	 * Chooses the notice kind by the action's prefix; it always returns true.
	 */
	public boolean showNotice(Notice notice) {
		String action = notice.getAction();
		GElfLog.logI(TAG, "showNotice", "show notice text:"
				+ notice.getContent());
		if (action != null && action.startsWith("client:", 0)) {
			goIntoClientNotify(notice);
		} else if (action != null && action.startsWith("http:", 0)) {
			goIntoBrowserNotify(notice);
		} else {
			GElfLog.logI(TAG, "showNotice", "notionToDoNofity");
			notionToDoNofity(notice);
		}

		return true;
	}

	/**
	 * MSG_SHOW_APP_DONWLOADED is 35; both values share the switch in process with WHAT_SHOW_NOTICE
	 * (14).
	 */
	private static final int MSG_SHOW_APP_DOWNLOADING = 34;
	private static final int MSG_SHOW_APP_DONWLOADED = MSG_SHOW_APP_DOWNLOADING + 1;
	
	/**
	 * The one live download-progress notification; null means none is shown, and
	 * creatDownloadNotify builds a new one when needed.
	 */
	private Notification appDownloadingNotify;

	/**
	 * Cancels the progress notification and drops the reference, so the next
	 * showAppDownloadingNotify builds a fresh one.
	 */
	public void closeDownloadNotify() {
		if (appDownloadingNotify != null) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			appDownloadingNotify.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.cancel(Consts.NOTIFICATION_ID_APP_DOWNLOADING);
			appDownloadingNotify = null;
		}
	}

	/**
	 * Start empty, so no app matches them before a download has been shown; app.getId() must not
	 * be null in cancelDownloadNotify.
	 */
	private String curDownloadingAppId = "";
	private String curDownloadedAppId = "";
	

	/**
	 * Removes a notification only when it belongs to this app, so installing some other app leaves
	 * the current download's notification in place.
	 */
	public void cancelDownloadNotify(App app) {
		if (curDownloadingAppId.equals(app.getId())) {
			MyLogger.logI(TAG, "cancelDownloadNotify");
			closeDownloadNotify();
		}
		if (curDownloadedAppId.equals(app.getId())) {
			MyLogger.logI(TAG, "curDownloadedAppId");
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(Consts.NOTIFICATION_ID_DOWNLOAD_COMPLETE);
		}
	}

	/**
	 * Posts the progress notification one last time with "paused" text and 0KB/S, then drops the
	 * reference, so later progress updates change nothing until it is rebuilt.
	 */
	public void setDownloadNotifyPause() {
		if (appDownloadingNotify != null) {
			synchronized (appDownloadingNotify) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				appDownloadingNotify.contentView.setTextViewText(
						R.id.content_view_text2, getString(R.string.download_pause));
				appDownloadingNotify.contentView.setTextViewText(
						R.id.content_view_text3, "0KB/S");
				appDownloadingNotify.contentView.setViewVisibility(R.id.content_view_text_time, View.GONE);	
				mNotificationManager.notify(Consts.NOTIFICATION_ID_APP_DOWNLOADING, appDownloadingNotify);
				appDownloadingNotify = null;
			}
		}
	}

	/**
	 * Creates the notification object if there is none, then posts the progress update through the
	 * handler, so it is drawn on the handler's thread by appDownloadingNotify.
	 */
	public void showAppDownloadingNotify(App app) {
		if (app == null || app.isPreset()) {
			return;
		}
		curDownloadingAppId = app.getId();
		if (appDownloadingNotify == null) {
			creatDownloadNotify(app);
		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", app);
		msg.setData(bundle);
		msg.what = MSG_SHOW_APP_DOWNLOADING;
		if (mHandler!=null) {
			mHandler.sendMessage(msg);
		}

	}
	/**
	 * Outside foreground mode, flushes the analytics data at most once per day (86,400,000 ms);
	 * the very first call flushes and saves the time even with no network.
	 */
	public void flashUMengLog() {
		synchronized (this) {
			if (ClientManager.getInstance().getMode() == ClientManager.MODE_FORE) {
				return;
			}
			SharedPreferences sp = getSharedPreferences("flash_umeng", Context.MODE_PRIVATE);
			long current = System.currentTimeMillis();
			long last = sp.getLong("last", 0);
			if (last == 0) {
				sp.edit().putLong("last", current).commit();
				MobclickAgent.flush(this);
				MyLogger.logD(TAG, "====first flashUMengLog====");
			}else if ((current - last) < 86400000L) {
				MyLogger.logD(TAG, "====flashUMengLog====interval time is not up, so return...");
				
			}else if (!isConnect) {
				MyLogger.logI(TAG, "flashUMengLog time‘s up, but the network is invalid,so return...");
				
			}else {
				MobclickAgent.flush(this);
				sp.edit().putLong("last", current).commit();
				MyLogger.logD(TAG, "====flashUMengLog====flush success...");
			}
		}
		
	}

	/**
	 * Builds only the icon and tap intent; the layout is filled in by appDownloadingNotify. With
	 * no connection nothing is created, so progress updates are skipped until a later call.
	 */
	public void creatDownloadNotify(App app) {


		if (appDownloadingNotify == null && isConnect) {
			appDownloadingNotify = new Notification();
			synchronized (appDownloadingNotify) {
				appDownloadingNotify.icon = R.drawable.icon_status_bar;

				Intent intent = new Intent();
				intent.putExtra("app_id", app.getId());
				intent.putExtra("entry_tag", Consts.ENTRY_TAG_NOTIFY);
				intent.putExtra("notify_type", Consts.DOWNLOAD_NOTIFY);

				intent.setClass(this, NullActivity.class);
				// The tap opens NullActivity with this app's ID and the download notify type,
				// under request code 4.
				PendingIntent pi = PendingIntent.getActivity(this, 4, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				appDownloadingNotify.contentIntent = pi;
			}
		}

	}

	/**
	 * Rebuilds the progress layout on every update, from the app's progress, its size and the
	 * current download speed.
	 */
	public void appDownloadingNotify(App app) {

		synchronized (this) {
			if (app == null) {
				return;
			}
		
			int progress=app.getProgress();
			
			// Size in megabytes, for example 10,485,760 bytes → 10.0.
			float sizeM = app.getApkSize()/1024f/1024f;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (appDownloadingNotify != null) {
				synchronized (appDownloadingNotify) {
					appDownloadingNotify.contentView = new RemoteViews(
							getPackageName(),
							R.layout.downloading_notyify_view);
					appDownloadingNotify.tickerText = "【"
							+ app.getName() + "】"+ getString(R.string.download);
					appDownloadingNotify.contentView
							.setImageViewResource(
									R.id.content_view_icon,
									R.drawable.ic_launcher);

					appDownloadingNotify.contentView
							.setTextViewText(R.id.content_view_text1,
									app.getName());

					if (app.getDownloadType()==1) {
						appDownloadingNotify.contentView.setViewVisibility(R.id.notify_wifi_state, View.VISIBLE);
					}else {
						appDownloadingNotify.contentView.setViewVisibility(R.id.notify_wifi_state, View.GONE);
					}
					
					// Whole megabytes left, cut down to an int; with 10 MB at 40%, this is
					// (int)(10 − 4) = 6, and anything under 1 MB left gives 0.
					int restSize=(int) (sizeM-((float)progress*sizeM/100));
					int speed= ClientManager.getInstance().getDownloadSpeed();
					if (app.getStatus()==AppStatus.STATUS_DOWNLOAD_PAUSED || !isConnect) {
						speed=0;
					}
					int second=-1;
					if (speed>0) {
						// With 6 MB left and a speed of 200, second = 6 × 1024 / 200 = 30, shown
						// as "30秒后完成"; a speed of 0 keeps second at -1.
						second=restSize*1024/speed;
					}
					String content="";
					
					if (second>=0 && second<60) {
						content+=second+"秒";
						content+="后完成";
					}else if (second>=60 && second<3600) {
						int min=(second)/60;
						content+=min+"分";
						int sec=second%60;
						if (sec>0) {
							content+=sec+"秒";
						}
						content+="后完成";
					}else if (second>=3600) {
						int h=second/3600;
						content+=h+"小时";
						int min=(second%3600)/60;
						if (min>0) {
							content+=min+"分";
						}
						content+="后完成";
					}else {
						content+="很久后完成";
					}
					appDownloadingNotify.contentView
					.setTextViewText(R.id.content_view_text_time,
							content);
				
					appDownloadingNotify.contentView
					.setTextViewText(
							R.id.content_view_text3,
							StringHelper.toUnitSize(speed*1000)+"/S");
					appDownloadingNotify.contentView
					.setTextViewText(
							R.id.content_view_text4,
							progress+"%  "+String.format("%.2fMB", sizeM));
					
					appDownloadingNotify.contentView
							.setProgressBar(R.id.content_view_progress,
									100, progress, false);
					// From 99% on, the progress notification is removed and this update is not
					// posted.
					if (progress >= 99) {
						closeDownloadNotify();
						return;
					}
					if (app.getStatus()==AppStatus.STATUS_DOWNLOAD_PAUSED || !isConnect) {
						appDownloadingNotify.contentView
								.setTextViewText(
										R.id.content_view_text3, "0KB/S");
						appDownloadingNotify.contentView
								.setTextViewText(
										R.id.content_view_text2,
										getString(R.string.download_pause));
								appDownloadingNotify.contentView.setViewVisibility(R.id.content_view_text_time, View.GONE);
					} else {
						if (app.getStatus()==AppStatus.STATUS_DOWNLOAD_FAILED) {
							appDownloadingNotify.contentView
							.setTextViewText(
									R.id.content_view_text3,
									"0KB/S");
							appDownloadingNotify.contentView
							.setTextViewText(R.id.content_view_text2, getString(R.string.download_fail));
					appDownloadingNotify.contentView.setViewVisibility(R.id.content_view_text_time, View.GONE);
						}else if (app.getStatus()==AppStatus.STATUS_DOWNLOAD_WAITING) {
							appDownloadingNotify.contentView
							.setTextViewText(R.id.content_view_text2, getString(R.string.download_waiting));
							appDownloadingNotify.contentView
							.setTextViewText(
									R.id.content_view_text3,
									"0KB/S");
							appDownloadingNotify.contentView.setViewVisibility(R.id.content_view_text_time, View.GONE);
						}else {
							appDownloadingNotify.contentView
							.setTextViewText(
									R.id.content_view_text2,
									getString(R.string.downloading));
							appDownloadingNotify.contentView.setViewVisibility(R.id.content_view_text_time, View.VISIBLE);
						}										
					}

				}
				if (appDownloadingNotify != null) {
					synchronized (appDownloadingNotify) {
						// No-clear flag, so the user cannot swipe the progress notification away
						// while the download runs.
						appDownloadingNotify.flags = Notification.FLAG_NO_CLEAR;
						int id = Consts.NOTIFICATION_ID_APP_DOWNLOADING;
						try {
							mNotificationManager.notify(id, appDownloadingNotify);
						} catch (Exception e) {
							// rebuild the notification if posting it fails
							mNotificationManager.cancel(id);
							appDownloadingNotify = null;
							creatDownloadNotify(app);
							e.printStackTrace();
						}
					}
				}
			}
		}
		
	}

	

	/**
	 * Posts the download-complete notice; tapping it opens the downloaded APK with the
	 * package-archive type, which starts installation.
	 */
	void showDonloadedNotify(App app) {
		synchronized (this) {
			GElfLog.logI(TAG, "showInstallNotify", "=====showInstallNotify=====");
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			Notification mNotification = new Notification();
			mNotification.icon = R.drawable.icon_status_bar;
			mNotification.tickerText = "【"+app.getName()+"】"+getString(R.string.download_ok);
			mNotification.contentView = new RemoteViews(getPackageName(),
					R.layout.custom_notyify_view);
			mNotification.contentView.setTextViewText(
					R.id.custom_notify_view_text1,
					app.getName());
			mNotification.contentView.setTextViewText(
					R.id.custom_notify_view_text2, getString(R.string.download_ok_and_look));
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(ClientManager.getInstance()
							.getDownloadAkpPath(app))),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 5 keeps this PendingIntent apart from the progress notification's,
			// which uses 4.
			PendingIntent pi = PendingIntent.getActivity(this, 5, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pi;
			mNotificationManager.notify(Consts.NOTIFICATION_ID_DOWNLOAD_COMPLETE, mNotification);
		}

	}

	/**
	 * Called when the network switches to Wi-Fi: it resumes the last pushed app if its download is
	 * unfinished and the app is known, and otherwise deletes that app's APK files.
	 */
	private void processAutoDownload() {
		String lastPushAppId = PushMessageReceiver.getLastPushAppId(this);
		boolean isFinish = PushMessageReceiver.getPushAppIsDownloadFinish(this);
		
		if (lastPushAppId!=null && !isFinish) {
			GElfLog.logI(TAG, "networkChanged", " ready to start autodownload");
			
			
			if (AppManager.getInstance().getAppById(lastPushAppId)!=null) {
				PushMessageReceiver.startAutoDownload(lastPushAppId, this);
			}else {
				ClientManager.getInstance().deleteApkFiles(lastPushAppId);
				
			}
		}
		
		
	}

}
