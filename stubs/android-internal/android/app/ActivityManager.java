/*
 * Stand-in of Android 4.0.3's ActivityManager with just the nested types ActivityManagerProxy
 * names (TaskThumbnails is gone from later releases). Not packaged, not on the run path.
 */
package android.app;

public class ActivityManager {

	/**
	 * Empty here; Android's MemoryInfo carries availMem, threshold and lowMemory.
	 */
	public static class MemoryInfo {
	}

	public static class TaskThumbnails {
	}
}
