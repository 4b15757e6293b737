package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener: status 0 update, 1 no update.
 */
public interface UmengUpdateListener {

	public void onUpdateReturned(int status, UpdateResponse response);
}
