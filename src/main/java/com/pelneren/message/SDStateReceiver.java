/*
 * Maps media broadcasts to a mounted or not-mounted flag for its processor.
 */
package com.pelneren.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its SDStateProcessor whether the storage card is mounted.
 */
public class SDStateReceiver extends BroadcastReceiver {
	private SDStateProcessor processor;

	public SDStateReceiver(SDStateProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			processor.SDSateChanged(true);
		} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
				|| Intent.ACTION_MEDIA_EJECT.equals(action)) {
			// The four removal-type actions all report false; any other action is ignored.
			processor.SDSateChanged(false);
		}
	}
}
