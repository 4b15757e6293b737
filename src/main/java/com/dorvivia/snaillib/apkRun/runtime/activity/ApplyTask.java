/*
 * Blocks until the commit's latch opens. If the thread is interrupted, it restores the interrupt
 * flag and returns without waiting any longer.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

/**
 * Waits for the disk write of an applied commit.
 */
final class ApplyTask implements Runnable {
	private final PrefsEditor editor;
	private final EditorCommit commit;

	ApplyTask(PrefsEditor editor, EditorCommit commit) {
		this.editor = editor;
		this.commit = commit;
	}

	@Override
	public void run() {
		try {
			commit.latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
