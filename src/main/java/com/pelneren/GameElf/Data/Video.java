/*
 * Holds one video row read from a cursor and exposes its URL.
 */
package com.pelneren.GameElf.Data;

import android.database.Cursor;

/**
 * A game's video, read from a tb_app_video row.
 */
public class Video {
	String qualified;// id
	String modified;
	String url;
	String name;

	public Video() {
	}

	/**
	 * Reads the cursor's current row: qualified, modified, url and name.
	 */
	public void changeCursor(Cursor cursor) {
		qualified = cursor.getString(cursor.getColumnIndex("qualified"));
		modified = cursor.getString(cursor.getColumnIndex("modified"));
		url = cursor.getString(cursor.getColumnIndex("url"));
		name = cursor.getString(cursor.getColumnIndex("name"));
	}

	public String getUrl() {
		return url;
	}
}
