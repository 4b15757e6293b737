/*
 * Stand-in of Android 4.0.3's internal IActivityWatcher, named by ActivityManagerProxy. Not packaged,
 * not on the run path.
 */
package android.app;

public interface IActivityWatcher {
}
