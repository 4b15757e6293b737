/*
 * Handles a tap on an app notification by looking up the app named in the app_id extra and acting
 * on its download status. An idle app is shown in a GameInfoFragment inside this activity. An
 * installed app is run. A downloaded app whose package file exists is installed after MainActivity
 * is opened. Every other case, including no intent, no app_id or an unknown app, opens
 * MainActivity and finishes. Back also returns to MainActivity.
 */
package com.pelneren.GameElf.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.pelneren.GameElf.Base.BaseActivity;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Fragment.GameInfoFragment;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.io.FileHelper;
import com.pelneren.util.MyLogger;

import java.util.ArrayList;

public class NotifyActivity extends BaseActivity {
	static final String TAG = "NotifyActivity";

	/**
	 * app_id from the launch intent, read in startFromNotifaction.
	 */
	String notifyAppId;
	
	/**
	 * SINGLE_TOP with the launcher action and category, so a MainActivity already on top is reused
	 * instead of stacked.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		GElfLog.logD(TAG, "gotoMainActivity", "========gotoMainActivity======");
	}

	private void startFromNotifaction() {
		Intent tmp = getIntent();
		// data intent
		if (tmp != null) {
			notifyAppId = tmp.getStringExtra("app_id");
			if (notifyAppId != null) {
				MyLogger.logD(TAG, "startFromNotifaction notifyAppId=" + notifyAppId);
				App apkinfo = AppManager.getInstance().getAppById(notifyAppId);
				if (apkinfo != null) {
					// Only the idle status gets its own UI; the content view is set just in this
					// branch, so every other path finishes without a layout.
					if (apkinfo.getStatus() == AppStatus.STATUS_IDLE) {
						setContentView(R.layout.notify_activity_view);
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ArrayList<App> lists = new ArrayList<App>();
						lists.add(apkinfo);
						// Single-item list with index 0, so the fragment shows just this app.
						GameInfoFragment mNotifyFragment = new GameInfoFragment(lists, 0, true,
								null, null);
						ft.setCustomAnimations(R.anim.card_show, R.anim.fade, R.anim.card_show, R.anim.fade);
						ft.add(R.id.notify_root_view, mNotifyFragment);
						ft.commit();
					} else if ((apkinfo.getStatus() != AppStatus.STATUS_DOWNLOADED)
							&& (apkinfo.getStatus() != AppStatus.STATUS_INSTALLED)) {
						// Any status other than idle, downloaded or installed, for example one
						// still downloading, lands here.
						GElfLog.logD(TAG, "startFromNotifaction",
								"startFromNotifaction not download finish,goto main view status=" + apkinfo.getStatus());
						gotoMainActivity();
						finish();
					} else { // DOWNLOADED和INSTALLED
						boolean isRun = true;
						// statistics is have run
						if (!apkinfo.isHaveRun()) {
							// The first launch from a notification is recorded once and saved
							// through updateApp.
							apkinfo.setHaveRun(true);
							AppManager.getInstance().updateApp(apkinfo);
						}
						if (apkinfo.getStatus() == AppStatus.STATUS_INSTALLED) { // INSTALLED
																				// 直接运行
							AppManager.getInstance().runApp(this, apkinfo);
							GElfLog.logD(TAG, "startFromNotifaction", "startFromNotifaction run native app");
							finish();
						} else { // DOWNLOADED,先安装
							isRun = false;
							String akpPath = "";
							if (apkinfo.getStatus() == AppStatus.STATUS_DOWNLOADED) {
								akpPath = ClientManager.getInstance().getDownloadAkpPath(apkinfo);
							}
							// Installs only when the package file exists at the download path; a
							// missing file or an install exception leaves isRun false, and the
							// common exit below opens MainActivity.
							if (FileHelper.isExists(akpPath)) {
								GElfLog.logD(TAG, "startFromNotifaction", "startFromNotifaction install native app");
								try {
									// 先显示主界面，再安装
									gotoMainActivity();
									AppManager.getInstance().installApp(this, apkinfo);
									finish();
									// Returning here skips the isRun check, so MainActivity is not
									// started a second time.
									return;
								} catch (Exception e) {
									e.printStackTrace();
									isRun = false;
								}
							} else {
								GElfLog.logD(TAG, "startFromNotifaction",
										"startFromNotifaction install apk not exist,goto main view");
								isRun = false;
							}
						}

						if (!isRun) {
							gotoMainActivity();
							finish();
						}
					}
				} else { // apkinfo not found
					gotoMainActivity();
					finish();
				}
			} else { // notifyAppId == null
				GElfLog.logD(TAG, "startFromNotifaction", "startFromNotifaction notifyAppId==null,goto main view");
				gotoMainActivity();
				finish();
			}
		} else { // intent==null
			GElfLog.logD(TAG, "startFromNotifaction", "startFromNotifaction intent==null,goto main view");
			gotoMainActivity();
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startFromNotifaction();
		GElfLog.logD(TAG, "onCreat", "=======onCreate=======");
	}

	/**
	 * No handler messages are used by this activity.
	 */
	@Override
	public void process(Message msg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and finishes, then still passes the key on to the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			gotoMainActivity();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
