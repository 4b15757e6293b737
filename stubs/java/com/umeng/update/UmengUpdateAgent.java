package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update service (an outside service, not rebuilt here). A check answers
 * as a device with no update service would: "no update" (status 1), posted to the main thread
 * like the real reply, to the listener set at that time.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/**
	 * The flag is ignored, so the reply comes on any network, unlike the real agent's Wi-Fi-only
	 * check.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
