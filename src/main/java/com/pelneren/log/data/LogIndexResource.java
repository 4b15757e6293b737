/*
 * One row of the key index table, mapping a key to the file and line that hold its log item.
 */
package com.pelneren.log.data;

import android.database.Cursor;

import com.pelneren.wrapper.DBValueFilterEncryptWrapper;

/**
 * Where the log item of a key is kept: a file name ("templog" while still in the temp database)
 * and a 1-based line number.
 */
public class LogIndexResource {
	public String key;
	public String fileName;
	public int lineNum;

	public void setKey(String key) {
		this.key = key;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNum() {
		return lineNum;
	}

	/**
	 * Each column passes through the filter, which must have the same encrypt setting as when the
	 * row was written; line_num is parsed with Integer.parseInt after decoding, so text that is
	 * not a number throws.
	 */
	public void buildByCoursor(Cursor cursor, DBValueFilterEncryptWrapper filter) {
		key = filter.outString(cursor.getString(cursor.getColumnIndex("key")));
		fileName = filter.outString(cursor.getString(cursor.getColumnIndex("file_name")));
		lineNum = filter.outInt(cursor.getString(cursor.getColumnIndex("line_num")));
	}
}
