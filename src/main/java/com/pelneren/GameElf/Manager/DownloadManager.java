/*
 * Queues app APK downloads as tasks in two TaskManager queues, one for user-started downloads and
 * one for automatic ones, with DownloadAppTask tasks looked up by app id. addNewTask, insertToHead
 * and startDownloadTask all create tasks, and the last two first filter apps through
 * isNeedDownload. isNeedDownload checks the app's status and the current network from
 * GElfSettings, and it may set the app's status to waiting as a side effect. Lists for the
 * download view and the pending downloads are built from AppManager's list of the user's apps.
 */
package com.pelneren.GameElf.Manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.Task.DownloadAppTask;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.task.Task;
import com.pelneren.task.TaskManager;
import com.pelneren.util.MyLogger;

import java.util.ArrayList;

public class DownloadManager {
	/**
	 * Queue names and the tag are the keys TaskManager uses to find tasks; a task is found by
	 * queue, this tag and the app id.
	 */
	final private String DOWNLOAD_TASK_QUEUE = "DOWNLOAD_TASK_QUEUE";
	final private String AUTODOWNLOAD_TASK_QUEUE = "AUTO_DOWNLOAD_TASK_QUEUE";
	final private String TASK_TAG = "DownloadAppTask";
	Context context;
	/**
	 * Created lazily on first getInstance call, using the application context.
	 */
	static DownloadManager instance;

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager(MyApplication.getInstans());
		}
		return instance;
	}

	public DownloadManager(Context context) {
		this.context = context;
	}

	/** 添加下载任务 */
	public void addNewTask(App app, Boolean isAutoDownload) {
		if (app == null)
			return;
		// Finding any automatic task for this app clears the whole automatic queue, not just that
		// one task, before the app is queued for a manual download.
		DownloadAppTask autoDownloadTask = (DownloadAppTask) TaskManager.getInstance().getTask(AUTODOWNLOAD_TASK_QUEUE, TASK_TAG, app.getId());
		if (autoDownloadTask != null) {
			removeAutoDownloadTask();
		}
		DownloadAppTask task = (DownloadAppTask) TaskManager.getInstance().getTask(DOWNLOAD_TASK_QUEUE, TASK_TAG, app.getId());
		if (task != null) {
			String url1 = task.app.getApkUrl();
			String url2 = app.getApkUrl();
			// 下载地址相同时沿用已有任务的状态
			if (url1 != null && url2 != null && url1.equals(url2)) {
				// The new App object takes over the old status and progress, so the running task
				// carries on with it and no second task is queued.
				app.setStatus(task.app.getStatus());
				app.setProgress(task.app.getProgress());
				task.app = app;
				return;
			} else {
				// Different URL: the old task is paused, and every file of this app in the APK
				// directory is deleted before a fresh task is queued.
				task.pause(false);
				ClientManager.getInstance().deleteApkFiles(app.getId());
			}
		}
		// The handler is null here, unlike in insertToHead. The flag picks the queue, e.g. false
		// goes to the manual queue.
		task = new DownloadAppTask(null, app, isAutoDownload);
		
		if (isAutoDownload == false)
			TaskManager.getInstance().addTask(DOWNLOAD_TASK_QUEUE, task);
		else
			TaskManager.getInstance().addTask(AUTODOWNLOAD_TASK_QUEUE, task);
	}

	/** 删除下载任务 */
	public void delTask(App app) {
		if (app != null) {
			DownloadAppTask task = (DownloadAppTask) TaskManager.getInstance().getTask(DOWNLOAD_TASK_QUEUE, TASK_TAG, app.getId());
			if (task != null) {
				// Pausing first stops a task that may be running before it leaves the queue. The
				// drop runs even when no task was found.
				task.pause(false);
			}
			TaskManager.getInstance().dropTask(DOWNLOAD_TASK_QUEUE, TASK_TAG, app.getId());
		}
	}

	public int getDonwloadTaskNum() {
		// Counts only the manual queue; automatic tasks are not included.
		return TaskManager.getInstance().getTaskNum(DOWNLOAD_TASK_QUEUE);
	}

	/** 通过AppManager获取是我的应用的列表，然后获取要显示的应用个数 */
	public ArrayList<App> getDownladViewData() {
		ArrayList<App> ret = new ArrayList<App>();
		// The loop walks a copy of AppManager's list rather than the list itself.
		ArrayList<App> myApps = new ArrayList<App>();
		myApps.addAll(AppManager.getInstance().getMyAppList());
		for (App app : myApps) {
			AppStatus status = app.getStatus();
			// Keeps every app with any status other than idle or installed, e.g. waiting, paused
			// and downloaded apps all appear.
			if (status != AppStatus.STATUS_IDLE && status != AppStatus.STATUS_INSTALLED) {
				ret.add(app);
			}
		}
		GElfLog.logI("DownloadManager", "getDownladViewData", " 获取下载列表个数为:" + ret.size());
		return ret;
	}

	/** 获取需要下载的应用 */
	public ArrayList<App> getNeedDownloadTask() {
		ArrayList<App> appList = new ArrayList<App>();
		for (App app : AppManager.getInstance().getMyAppList()) {
			// isNeedDownload can change an app's status to waiting even when it returns false.
			if (isNeedDownload(app)) {
				appList.add(app);
			}
		}
		return appList;
	}

	/** 将下载列表中的应用插入队首 */
	public void insertToHead(App app, Handler mHandler) {
		Task task;
		DownloadAppTask initTask;
		// The target slot is just after the running task, or slot 0 when nothing is running. For
		// example, if the running task sits at index 2, index becomes 3.
		int index = 0;
		task = TaskManager.getInstance().getRunningTask(DOWNLOAD_TASK_QUEUE);
		initTask = (DownloadAppTask) TaskManager.getInstance().getTask(DOWNLOAD_TASK_QUEUE, TASK_TAG, app.getId());
		if (task != null) {
			index = TaskManager.getInstance().getTaskIndex(DOWNLOAD_TASK_QUEUE, task) + 1;
		}
		boolean isShowProgress = false;
		if (initTask != null) {
			TaskManager.getInstance().moveTask(DOWNLOAD_TASK_QUEUE, TASK_TAG, app.getId(), index);
			if (task != null) {
				// The running task is paused with true and also moved to the same target index, so
				// it stays in the queue rather than being dropped.
				task.pause(true);
				TaskManager.getInstance().moveTask(DOWNLOAD_TASK_QUEUE, task.getTag(), task.getSubTag(), index);
			} else {
				MyLogger.logD("DownloadManager", "insertToHead runtask is null ");
			}
		} else {
			MyLogger.logD("DownloadManager", "insert new init task to head" + app.getId());
			// Apps already queued skip this check; a new task is only made when the network and
			// status rules allow a download.
			if (isNeedDownload(app)) {
				app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
				DownloadAppTask newTask = new DownloadAppTask(mHandler, app, isShowProgress);
				TaskManager.getInstance().addTask(DOWNLOAD_TASK_QUEUE, newTask, index);
				if (task != null) {
					task.pause(true);
					TaskManager.getInstance().moveTask(DOWNLOAD_TASK_QUEUE, task.getTag(), task.getSubTag(), index);
				} else {
					MyLogger.logD("DownloadManager", "insert new task runtask is null ");
				}
			}
		}
	}

	/**
	 * 判断是否需要下载
	 */
	public boolean isNeedDownload(App app) {
		AppStatus status = app.getStatus();
		// Installed, paused and downloaded apps return false straight away, before the network is
		// checked.
		if (status == AppStatus.STATUS_INSTALLED || status == AppStatus.STATUS_DOWNLOAD_PAUSED || status == AppStatus.STATUS_DOWNLOADED) {
			return false;
		}
		int networkType = GElfSettings.getInstans().checkNetWorkType();
		MyLogger.logI("DownloadManager", "cheackAppNeedDownload-> networkType=" + networkType);
		switch (networkType) {
			// -1 means neither mobile nor Wi-Fi is connected or connecting. The app is marked
			// waiting so it can be picked up later.
			case -1:
				app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
				return false;
			case ConnectivityManager.TYPE_MOBILE:
				// On mobile data only apps with download type 0 start at once; any other type is
				// marked waiting.
				if (app.getDownloadType() == 0) {
					return true;
				} else {
					app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
					if (app.isPreset()){//预置应用要立即下载
						return true;
					}
					return false;
				}
			// Wi-Fi, the only other value checkNetWorkType returns, allows every download.
			default:
				return true;
		}
	}

	/**
	 * 取消所有下载列表
	 */
	public void removeAllTask() {
		// Both queues are dropped. The service is told to show a paused notification only if its
		// instance exists.
		TaskManager.getInstance().dropTaskQueue(DOWNLOAD_TASK_QUEUE);
		TaskManager.getInstance().dropTaskQueue(AUTODOWNLOAD_TASK_QUEUE);
		if (GameElfService.getInstans() != null) {
			GameElfService.getInstans().setDownloadNotifyPause();
		}
	}

	/**
	 * 取消自动下载列表
	 */
	public void removeAutoDownloadTask() {
		TaskManager.getInstance().dropTaskQueue(AUTODOWNLOAD_TASK_QUEUE);
	}

	/** 开始下载任务 */
	public void startDownloadTask() {
		for (App app : getNeedDownloadTask()) {
			// A repeated call does not queue duplicates, because addNewTask reuses an existing
			// manual task that has the same APK URL.
			addNewTask(app, false);
		}
	}
}
