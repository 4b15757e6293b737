package com.pelneren.GameElf.Data;

// the status is stored as its ordinal, so the order of the constants matters
public enum AppStatus {
	/**
	 * Must stay first: ordinal 0 is what a new App and a missing status column map to.
	 */
	STATUS_IDLE, 
	STATUS_DOWNLOAD_WAITING, 
	STATUS_DOWNLOADING, 
	STATUS_DOWNLOAD_PAUSED, 
	STATUS_DOWNLOAD_FAILED, 
	STATUS_DOWNLOADED, 
	STATUS_INSTALLED
}
