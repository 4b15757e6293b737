/*
 * Runs subclass work on a fresh thread and lets it be asked to stop cooperatively.
 */
package com.pelneren.task.executer;

/**
 * Does a task's work on a thread of its own once started; stop() only raises a flag that run()
 * checks.
 */
public abstract class Executer implements Runnable {
	protected volatile boolean isStopped = false;
	protected ExecuterListener executerListener;
	protected Object result;

	public void setExecuterListener(ExecuterListener listener) {
		this.executerListener = listener;
	}

	public void start() {
		// Each call starts a new thread named after the concrete class, so calling it twice runs
		// run() twice at once.
		new Thread(this, getClass().getSimpleName()).start();
	}

	public void stop() {
		// volatile makes the flag visible to the worker thread; nothing happens until run() checks
		// it.
		isStopped = true;
	}

	@Override
	public abstract void run();
}
