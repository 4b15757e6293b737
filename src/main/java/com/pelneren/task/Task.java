/*
 * Keeps a task's status and turns executer callbacks into the subclass hooks. execute, pause and
 * destroy set the status and then call the matching hook; finishing or failing sets status to done
 * before onFinish or onFail runs. Progress leaves the status alone.
 */
package com.pelneren.task;

import android.os.Handler;

import com.pelneren.task.executer.ExecuterListener;

/**
 * A unit of work run by a TaskQueue. A status of 1 means running. The executer a task starts
 * reports back through the ExecuterListener methods, which call the task's own hooks.
 */
public abstract class Task implements ExecuterListener {
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_DONE = 3;

	/**
	 * Passed in by the creator; subclasses decide how to use it.
	 */
	protected Handler handler;
	protected String tag;
	protected String subTag;
	protected int status = STATUS_WAITING;
	protected TaskListener taskListener;
	public boolean canStop = true;

	public Task(Handler handler) {
		this.handler = handler;
	}

	public String getTag() {
		return tag;
	}

	public String getSubTag() {
		return subTag;
	}

	public int getPriority() {
		return 0;
	}

	public int getStatus() {
		return status;
	}

	public void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * The status changes before onExecute so code called from it already sees running; its return
	 * value is not used here.
	 */
	public void execute() {
		status = STATUS_RUNNING;
		onExecute();
	}

	public void pause(boolean isCompletely) {
		status = STATUS_PAUSED;
		onPause(isCompletely);
	}

	public void destroy() {
		status = STATUS_DONE;
		onDestroy();
	}

	/**
	 * Called on the executer's thread, so the hooks run there, not on the handler's thread.
	 */
	@Override
	public void onExecuterFinish(Object result) {
		status = STATUS_DONE;
		onFinish(result);
	}

	@Override
	public void onExecuterFail(int errorCode) {
		status = STATUS_DONE;
		onFail(errorCode);
	}

	@Override
	public void onExecuterProgress(int percent) {
		onProgress(percent);
	}

	protected abstract Object onExecute();

	protected abstract void onFinish(Object param);

	protected abstract void onFail(int errorCode);

	protected abstract void onPause(boolean isCompletely);

	protected abstract void onProgress(int progress);

	protected abstract void onDestroy();
}
