/*
 * Forwards every Message delivered to it to a MessageProcessor and defines the what codes that
 * callers put in those messages. The no-argument super constructor ties it to the Looper of the
 * thread that creates it.
 */
package com.pelneren.GameElf.Message;

import android.os.Handler;
import android.os.Message;

public class TaskHandler extends Handler {

	public static final int WHAT_APP_DOWNLOAD = 1;// 下载应用
	public static final int WHAT_CHECK_DB_UPDATE = 2;// 检测数据库更新
	public static final int WHAT_LIVE = 3;
	public static final int WHAT_CHECK_VC = 4;// 检测是否最新版本
	public static final int WHAT_APP_GRADE = 5;// 获取一个应用评价
	public static final int WHAT_APP_GRADES = 6;// 获取多个应用评价
	public static final int WHAT_TRIBE_GRADE = 7;// 获取一个部落评价
	public static final int WHAT_TRIBE_GRADES = 8;// 获取多个部落评价
	public static final int WHAT_DOWNLOAD_STATE = 9;
	public static final int WHAT_RECOMMEND = 10;

	MessageProcessor processer;

	public TaskHandler(MessageProcessor processer) {
		super();
		this.processer = processer;
	}

	/**
	 * Once the processor reference is dropped, messages still queued are ignored instead of
	 * reaching the former processor.
	 */
	public void close() {
		processer = null;
	}

	@Override
	public void handleMessage(Message msg) {

		if (processer != null) {
			processer.process(msg);
		}
	}
}
