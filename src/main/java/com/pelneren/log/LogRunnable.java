/*
 * Base for work queued to the log thread.
 */
package com.pelneren.log;

/**
 * Work run on LogManagerAsync's log thread, with the manager set in mLogMgr before run().
 */
public abstract class LogRunnable implements Runnable {
	/**
	 * Must be set before run() is called.
	 */
	public LogManager mLogMgr;
}
