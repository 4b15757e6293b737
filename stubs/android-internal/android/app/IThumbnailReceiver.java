/*
 * Stand-in of Android 4.0.3's internal IThumbnailReceiver, named by ActivityManagerProxy. Not
 * packaged, not on the run path.
 */
package android.app;

public interface IThumbnailReceiver {
}
