/*
 * Creates and resets the single index table whose name is given per instance, letting one helper
 * class serve several tables.
 */
package com.pelneren.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manages the key index table named at construction; values are text because they may be stored
 * encrypted.
 */
public class IndexDBOpenHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private String mTable;

	public IndexDBOpenHelper(Context context, String name, String table) {
		super(context, name, null, VERSION);
		mTable = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table name is placed into the SQL as is, so it must be a valid identifier.
		db.execSQL("CREATE TABLE " + mTable + " (key TEXT, file_name TEXT, line_num TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every stored index row, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + mTable);
		onCreate(db);
	}
}
