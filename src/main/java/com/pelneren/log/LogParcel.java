/*
 * Holds one log item's text as a single line.
 */
package com.pelneren.log;

/**
 * The stored text of one log item. It is kept as one line of a log file, so line breaks in it
 * are replaced by spaces.
 */
public class LogParcel {
	private String mData;

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		// "a\r\nb" becomes "a  b", with two spaces; null stays null.
		mData = data == null ? null : data.replace('\r', ' ').replace('\n', ' ');
	}
}
