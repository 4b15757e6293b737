/*
 * Callback an Executer uses to report back.
 */
package com.pelneren.task.executer;

/**
 * Receives an executer's result, failure code or progress, on the executer's thread.
 */
public interface ExecuterListener {

	public void onExecuterFinish(Object result);

	public void onExecuterFail(int errorCode);

	public void onExecuterProgress(int percent);
}
