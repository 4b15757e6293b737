/*
 * Holds the action strings for the app's internal broadcasts and sends intents through the
 * application instance, so callers need no Context of their own.
 */
package com.pelneren.GameElf.Message;

import android.content.Intent;

import com.pelneren.GameElf.MyApplication;

public class Broadcaster {
	public static final String ACTION_UPDATE_APP_GRADE = "action_update_app_grade";
	/***
	 * app列表发生改变
	 */
	public static final String ACTION_ADD_APP = "action_add_app";
	public static final String ACTION_DELETE_APP = "action_delete_app";
	/***
	 * app状态发生改变
	 */
	public static final String ACTION_APP_UPDATE_STATUS = "action_app_status";
	/***
	 * app进度发生改变
	 */
	public static final String ACTION_APP_UPDATE_PROGRESS = "action_app_progress";	
	public static final String ACTION_CHANGE_WALLPAPER = "action_change_wallpaper";
	public static final String ACTION_CLICK_NOTIFY = "action_click_notify";
	public static final String ACTION_GET_RECOMMEND = "action_get_recommend";
	/**
	 * 发送广播工具方法
	 * @param intent 发送的广播
	 */
	public static void sendBroadcaster(final Intent intent) {
		// Uses the application singleton as the sending Context and sends the intent as given, so
		// the caller must set its action and extras before calling.
		MyApplication.getInstans().sendBroadcast(intent);
	}

}
