/*
 * Collects shared string keys, such as ENTRY_TAG and NOTIFY_TYPE, and the int codes that callers
 * store under them or compare against.
 */
package com.pelneren.GameElf.Data;

public class Consts {
	
	public static final String PUSH_NOTIFY_KEY = "notice";
	
	public static final int CLIENT_INIT_IDLE = 0;
	public static final int CLIENT_INIT_ING = 1;
	public static final int CLIENT_INIT_END = 2;
	
	public static final int DOWNLOAD_NOTIFY = 2;
	
	public static final int PUSH_NOTIFY = 1;
	
	public static final String ENTRY_TAG = "entry_tag";
	public static final int ENTRY_TAG_NORMAL = 0;
	public static final int ENTRY_TAG_NOTIFY = 1;
	
	/**
	 * The four notification ids 30 to 33 are distinct, so Android keeps notifications posted under
	 * different ids apart instead of replacing one with another.
	 */
	public static final int NOTIFICATION_ID_PUSH_MESSAGE = 30;
	public static final int NOTIFICATION_ID_APP_DOWNLOADING = 31;
	public static final int NOTIFICATION_ID_DOWNLOAD_COMPLETE = 32;
	public static final int NOTIFICATION_TIP_LIVE = 33;

	public static final String NOTIFY_TYPE = "notify_type";

	public static final String NOTIFCATION_APP_ID = "app_id";
}
