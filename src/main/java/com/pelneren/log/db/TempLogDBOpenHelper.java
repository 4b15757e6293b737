/*
 * Defines the buffer table with row_one as a text primary key and row_two as text. An upgrade
 * drops and recreates the table, discarding buffered rows.
 */
package com.pelneren.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TempLogDBOpenHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private String mTempTable = null;

	private static final String DROP_TABLE = "DROP TABLE IF EXISTS %s";
	/**
	 * Public so TempLogDB reads and writes the same column names the schema creates.
	 */
	public static final String LINE_NUM = "row_one";
	public static final String LOG_DATA = "row_two";
	
	public TempLogDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public TempLogDBOpenHelper(Context context, String name, String tempTable) {
		this(context, name, null, VERSION);
		// onCreate runs on the first getWritableDatabase call, not during construction, so
		// mTempTable is already set when the table is created.
		mTempTable = tempTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql ="CREATE TABLE "+mTempTable+" (row_one PRIMARY KEY,row_two NTEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dropSql = String.format(DROP_TABLE, mTempTable);
		db.execSQL(dropSql);
		onCreate(db);
	}
}
