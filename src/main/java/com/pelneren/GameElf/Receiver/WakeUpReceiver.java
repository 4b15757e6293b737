/*
 * Starts GameElfService on every broadcast this receiver gets, without reading the intent's action
 * or extras; it only logs a debug line first.
 */
package com.pelneren.GameElf.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.util.MyLogger;

public class WakeUpReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		MyLogger.logD(WakeUpReceiver.class.getSimpleName(),
				"===========onReceive=========");
		Intent i = new Intent(context, GameElfService.class);
		context.startService(i);
	}
}
