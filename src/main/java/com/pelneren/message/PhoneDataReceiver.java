/*
 * Translates two broadcast kinds into processor calls: for connectivity it reads the active
 * network once and reports connected state and type, and for SMS it unpacks the messages and hands
 * them over one at a time. The processor must not be null.
 */
package com.pelneren.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands connectivity changes and incoming SMS to its PhoneDataProcessor.
 */
public class PhoneDataReceiver extends BroadcastReceiver {
	private PhoneDataProcessor processor;

	public PhoneDataReceiver(PhoneDataProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing service or no active network both count as disconnected.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			boolean connected = info != null && info.isConnected();
			// State is reported before type, and when disconnected the type passed is -1.
			processor.networkStateChanged(connected);
			processor.networkChanged(connected ? info.getType() : -1);
		} else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
			// A long SMS can arrive as several parts; each is passed separately, in order.
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			if (messages != null) {
				for (SmsMessage message : messages) {
					processor.receiveSMS(message);
				}
			}
		}
	}
}
