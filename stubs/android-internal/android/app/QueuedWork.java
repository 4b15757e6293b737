/*
 * Stand-in of Android 4.0's internal QueuedWork with the add(Runnable) that PrefsEditor calls
 * (later releases changed it). Not packaged, not on the run path.
 */
package android.app;

public class QueuedWork {

	/**
	 * Drops the finisher; Android 4.0's add queues it so waitToFinish runs it.
	 */
	public static void add(Runnable finisher) {
	}
}
