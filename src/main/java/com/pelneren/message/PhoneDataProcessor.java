/*
 * Callback interface that PhoneDataReceiver fills from broadcasts.
 */
package com.pelneren.message;

import android.telephony.SmsMessage;

/**
 * Told of incoming SMS and of changes of the network; netType uses ConnectivityManager's types,
 * -1 for none.
 */
public interface PhoneDataProcessor {

	public void receiveSMS(SmsMessage message);

	public void networkChanged(int netType);

	public void networkStateChanged(boolean isConnect);
}
