/*
 * Callback that BroadReceiver invokes with each intent it receives.
 */
package com.pelneren.GameElf.Message;

import android.content.Intent;

public interface BroadReceiverInterface {
	public void onReceive(Intent intent);
}
