/*
 * Downloads one app's APK into a .tmp file through DownloadAppExcuter, resuming from the temp
 * file's size. On completion it notifies and installs for manual downloads, or records the finish
 * for automatic ones. Failures are retried up to MAX_RETYR_NUM extra times before the app is
 * marked failed. isPause and isFinish gate the callbacks: while paused, failures and finishes are
 * ignored until onExecute clears isPause, and onFinish does its work only once. Progress is
 * broadcast as action_app_progress for added apps.
 */
package com.pelneren.GameElf.Task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Excuter.DownloadAppExcuter;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.Broadcaster;
import com.pelneren.GameElf.Message.PushMessageReceiver;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.io.FileHelper;
import com.pelneren.status.StatusCode;
import com.pelneren.task.Task;

public class DownloadAppTask extends Task {

	/**
	 * Counts retries after the first failure, so there are three attempts in all. retryCount goes
	 * 0→1 and 1→2 with a retry each, and the third failure finds 2, not below 2, and gives up.
	 */
	final int MAX_RETYR_NUM = 2;

	int retryCount = 0;
	public App app;
	public DownloadAppExcuter exe;
	private String TAG = DownloadAppTask.class.getSimpleName();
	boolean isAutoDownload = false;

	public boolean isPause = false;
	boolean isFinish = false;

	/**
	 * app must not be null, since its id becomes the subTag. isAuto marks an automatic download,
	 * which skips AppManager.updateApp, the service notifications and installing.
	 */
	public DownloadAppTask(Handler handler, App app, boolean isAuto) {
		super(handler);
		GElfLog.logI(TAG, "DownloadAppTask", "begain");
		this.tag = DownloadAppTask.class.getSimpleName();
		this.subTag = app.getId();
		this.app = app;
		retryCount = 0;
		this.isAutoDownload = isAuto;

	}

	@Override
	protected void onDestroy() {
		// Setting isPause first turns any later onFail or onFinish from the stopped executer into
		// a no-op.
		isPause = true;
		if (exe != null) {
			exe.stop();
		}
	}

	@Override
	protected Object onExecute() {

		if (!GElfSettings.getInstans().isLinked()) {
			// Using up the retries makes onFail go straight to the failed state instead of
			// retrying offline.
			retryCount = MAX_RETYR_NUM;
			onFail(StatusCode.NETWORK_ERROR);
			return null;
		}
		isPause = false;
		app.setStatus(AppStatus.STATUS_DOWNLOADING);
		if (app.isAdded()) {
			onProgress(app.getProgress());
		}

		startDownload(false);
		ClientManager.getInstance().setDownloadSpeed(0);

		return null;
	}

	@Override
	protected void onFail(int errorCode) {
		if (!isPause) {
			if (retryCount < MAX_RETYR_NUM) {
				this.status = STATUS_RUNNING;
				retryCount++;
				startDownload(true);
				GElfLog.logD(tag, "onFail", "init download fail" + " retry "
						+ retryCount);
			} else {
				app.setStatus(AppStatus.STATUS_DOWNLOAD_FAILED);
				if (!this.isAutoDownload) {
					AppManager.getInstance().updateApp(app);
				}
				if (taskListener != null) {
					taskListener.onTaskFinish(this, null);
				}
				// The handler hears of the failure only while the client is in foreground mode and
				// the app is added.
				if (ClientManager.getInstance().getMode() == ClientManager.MODE_FORE
						&& app.isAdded()) {
					if (handler != null) {
						Message msg = new Message();
						Bundle args = new Bundle();
						args.putInt("status", errorCode);
						args.putParcelable("data", app);
						msg.setData(args);
						msg.what = TaskHandler.WHAT_APP_DOWNLOAD;
						handler.sendMessage(msg);
					}
				}
				GElfLog.logD(tag, "onFail", "init download fail" + " appid = "
						+ app.getId());
			}
		}
	}

	void startDownload(boolean isRetry) {
		if (app != null) {
			String filename = ClientManager.getInstance().getDownloadAkpPath(
					app);
			long startPos = 0;
			// If the final APK already exists, the app is marked downloaded at 100% and finished
			// without any network work.
			if (FileHelper.isExists(filename)) {
				// dl complete
				app.setProgress(100);
				app.setStatus(AppStatus.STATUS_DOWNLOADED);
				if (!this.isAutoDownload) {
					AppManager.getInstance().updateApp(app);
				}
				onFinish(null);
			} else {
				// resume from the temp file if there is one
				String filePath_tmp = filename + ".tmp";
				if (FileHelper.isExists(filePath_tmp)) {
					startPos = FileHelper.getFileSize(filePath_tmp);
				}
				// Example: a .tmp of 1048576 bytes gives startPos 1048576, keeps the files and
				// resumes there. No .tmp, or an empty one, gives 0.
				if (startPos == 0) {
					// When starting from zero, every file of this app in the apk directory is
					// deleted first.
					ClientManager.getInstance().deleteApkFiles(app.getId());

				}

				if (!isPause) {
					exe = new DownloadAppExcuter(this, app, filePath_tmp,
							startPos, isAutoDownload);
					// A retry, which comes from onFail, calls run() directly on the calling
					// thread; a first attempt calls start().
					if (isRetry) {
						exe.run();
					} else {
						exe.start();
					}
					onProgress(app.getProgress());

				}
			}
		}
	}

	@Override
	protected void onFinish(Object param) {
		if (!isFinish) {
			if (!isPause) {
				isFinish = true;
				if (app.isAdded() && !isAutoDownload
						&& GameElfService.getInstans() != null
						&& app.getStatus() == AppStatus.STATUS_DOWNLOADED) {
					GameElfService.getInstans().downloadedNotify(app);
				}
				GElfLog.logD(tag, "onFinish", "" + app.getName());
				if (taskListener != null) {
					taskListener.onTaskFinish(this, null);
				}
				// Manual downloads are handed to installApp whatever the status. Automatic ones
				// record a finished download only when the status is STATUS_DOWNLOADED.
				if (this.isAutoDownload == false) {
					AppManager.getInstance().installApp(
							MyApplication.getInstans(), app);
				} else {
					if (app.getStatus() == AppStatus.STATUS_DOWNLOADED) {
						PushMessageReceiver.saveIsDownloadFinish(true);
					}
				}
			}
		}

	}

	@Override
	protected void onPause(boolean isCompletely) {
		if (!isFinish) {
			if (!isPause) {
				isPause = true;
				if (exe != null) {
					exe.stop();
				}
				exe = null;
				// isCompletely true marks the app waiting and false marks it paused. Either way
				// the executer has been stopped and dropped, and the listener gets onTaskPause.
				if (!isCompletely) {
					app.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
				} else {
					app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
				}
				if (app.isAdded()) {
					onProgress(app.getProgress());
				}
				if (taskListener != null) {
					taskListener.onTaskPause(this, isCompletely);
				}
				if (app.isAdded() && GameElfService.getInstans() != null
						&& !isAutoDownload) {
					GameElfService.getInstans()
							.showAppDownloadingNotify(app);
				}

				GElfLog.logD("InitAppTask", "onPause", "task pause "
						+ app.getId());
			}
		} else {
			exe = null;
		}

	}

	@Override
	protected void onProgress(int progress) {
		app.setProgress(progress);
		if (app.isAdded()) {
			Intent intent = new Intent("action_app_progress");
			intent.putExtra("ID", app.getId());
			intent.putExtra("progress", progress);
			Bundle args = new Bundle();
			args.putParcelable("app", app);
			intent.putExtras(args);
			Broadcaster.sendBroadcaster(intent);
			if (GameElfService.getInstans() != null && !isAutoDownload) {
				GameElfService.getInstans()
						.showAppDownloadingNotify(app);
			}
		}
	}
}
