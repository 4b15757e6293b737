/*
 * Runs LogManager calls on one dedicated HandlerThread so callers do not block. addItem,
 * modifyItem, submit and exit each post a message, and LogHandler carries them out in order of
 * arrival on that thread's looper. As a result, LogManager is touched through this class only from
 * that one thread. Messages posted after the exit message has been handled are not delivered,
 * because the looper has quit.
 */
package com.pelneren.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class LogManagerAsync {
	/**
	 * Carries the key and item of one addItem call in Message.obj to the log thread.
	 */
	private class LogAddItem {
		public String key;
		public LogParcelableI object;
	}

	private static class LogHandler extends Handler {
		private LogManager mLogManager;
		private Looper mLooper;

		public LogHandler(Looper looper, LogManager logManager) {
			super(looper);
			mLogManager = logManager;
			mLooper = looper;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUBMIT: {
				sTracer.fmtI("handing message", "submit log");
				mLogManager.submitLog();
				break;
			}

			case MSG_ADD_ITEM: {
				sTracer.fmtI("handing message", "add item");

				LogAddItem item = (LogAddItem) msg.obj;
				mLogManager.addItem(item.key, item.object);
				break;
			}

			case MSG_MODIFY_ITEM: {
				sTracer.fmtI("handing message", "modify item");

				LogRunnable runnableItem = (LogRunnable) msg.obj;
				// The handler sets its own LogManager on the runnable before running it, so
				// callers can build a LogRunnable without holding one.
				runnableItem.mLogMgr = mLogManager;
				runnableItem.run();
				break;
			}

			case MSG_EXIT: {
				sTracer.fmtI("handing message", "exit");

				mLogManager.exit();
				mLooper.quit();
			}

			default:
				sTracer.fmtI("handling message", "unkonw");
				break;
			}
		}
	}

	private static final int MSG_SUBMIT = 1;
	private static final int MSG_ADD_ITEM = 2;
	private static final int MSG_MODIFY_ITEM = 3;
	private static final int MSG_EXIT = 4;

	private static final String LOG_THREAD = "log_thread";

	/**
	 * Static so that the static LogHandler can use it; each new LogManagerAsync replaces the
	 * tracer for every instance.
	 */
	private static TraceI sTracer;

	private LogHandler mHandler;

	public LogManagerAsync(Context ctx, LogManager logManager,TraceI tracer) {
		sTracer = tracer;
		startHandlerThread(logManager);
	}

	private void startHandlerThread(LogManager logManager) {
		HandlerThread thread = new HandlerThread(LOG_THREAD);
		thread.start();

		// getLooper blocks until the started thread has prepared its looper, so the handler is
		// always bound to a live looper.
		Looper looper = thread.getLooper();
		mHandler = new LogHandler(looper, logManager);
	}

	public void addItem(String key, LogParcelableI item) {
		if (null != mHandler) {
			Message msg = mHandler.obtainMessage(MSG_ADD_ITEM);
			LogAddItem addItem = new LogAddItem();
			addItem.key = key;
			addItem.object = item;
			msg.obj = addItem;

			mHandler.sendMessage(msg);
		}
	}

	public void exit() {
		if (null != mHandler) {
			mHandler.sendEmptyMessage(MSG_EXIT);
		}
	}

	public void modifyItem(LogRunnable item) {
		if (null != mHandler) {
			Message msg = mHandler.obtainMessage(MSG_MODIFY_ITEM);
			msg.obj = item;
			mHandler.sendMessage(msg);
		}
	}

	public void submit() {
		if (null != mHandler) {
			mHandler.sendEmptyMessage(MSG_SUBMIT);
		}
	}
}
