/*
 * Adapts a platform broadcast receiver to a callback: each received intent is handed to the
 * BroadReceiverInterface given at construction, and is dropped when none was given.
 */
package com.pelneren.GameElf.Message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadReceiver extends BroadcastReceiver {
	BroadReceiverInterface mBroadReceiverInterface;

	public BroadReceiver() {
	}

	public BroadReceiver(BroadReceiverInterface ri) {
		mBroadReceiverInterface = ri;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mBroadReceiverInterface != null) {
			mBroadReceiverInterface.onReceive(intent);
		}
	}
}
