/*
 * Holds the state of one commit, filled in before the write. The writer sets result before it
 * opens the one-shot latch, so a thread that awaits the latch then reads a settled outcome.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * One commit of a plugin preferences editor: the values to write, the keys that changed and the
 * listeners to tell, and the outcome of the write once the latch opens.
 */
final class EditorCommit {
	Map mapSnapshot;
	List changedKeys;
	Set keysSnapshot;
	boolean changed;
	final CountDownLatch latch = new CountDownLatch(1);
	volatile boolean result;
}
