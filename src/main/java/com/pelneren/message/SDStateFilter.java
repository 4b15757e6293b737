/*
 * Lists the storage card broadcasts for SDStateReceiver.
 */
package com.pelneren.message;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The storage card broadcasts an SDStateReceiver handles; they carry a file: URI.
 */
public class SDStateFilter extends IntentFilter {

	public SDStateFilter() {
		addAction(Intent.ACTION_MEDIA_MOUNTED);
		addAction(Intent.ACTION_MEDIA_REMOVED);
		addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI; without this scheme the filter would not match them.
		addDataScheme("file");
	}
}
