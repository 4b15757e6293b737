/*
 * Registers for the two broadcasts PhoneDataReceiver acts on.
 */
package com.pelneren.message;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Telephony;

/**
 * The broadcasts a PhoneDataReceiver handles: connectivity changes and incoming SMS.
 */
public class PhoneDataFilter extends IntentFilter {

	public PhoneDataFilter() {
		addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Receiving SMS broadcasts also needs the matching permission on the app.
		addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
	}
}
