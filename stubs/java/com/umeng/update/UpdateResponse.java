package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's reply: the version offered.
 */
public class UpdateResponse {
	public String version;
}
