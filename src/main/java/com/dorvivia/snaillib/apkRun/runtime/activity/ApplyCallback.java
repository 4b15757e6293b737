/*
 * Runs after the write thread has opened the commit's latch, so the ApplyTask wait it starts
 * returns at once.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

/**
 * Run after the disk write of an applied commit: ends the wait of its ApplyTask.
 */
final class ApplyCallback implements Runnable {
	private final PrefsEditor editor;
	private final ApplyTask task;

	ApplyCallback(PrefsEditor editor, ApplyTask task) {
		this.editor = editor;
		this.task = task;
	}

	@Override
	public void run() {
		task.run();
	}
}
