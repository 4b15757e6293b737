/*
 * Callback through which TaskHandler hands each dispatched Message to its owner.
 */
package com.pelneren.GameElf.Message;

import android.os.Message;

public interface MessageProcessor {

	public void process(Message msg);

}
