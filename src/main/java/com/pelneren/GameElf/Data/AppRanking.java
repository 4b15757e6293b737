/*
 * Holds one ranking entry read from a cursor, with an App and a creation time attached afterwards.
 * changeCursor maps the rid, qualified, ranking and changes columns through the same lookup
 * helpers App uses: an absent column yields 0 or an empty string, and the type of the default
 * picks the cursor getter. createdTimeStamp and app are set only through their setters.
 */
package com.pelneren.GameElf.Data;

import android.database.Cursor;

public class AppRanking {
	int id;
	String qualified;
	int ranking;
	long createdTimeStamp;
	int changes;
	/**
	 * Read from the same qualified column that App.changeCursor stores as App.id.
	 */
	App app;
	
	private Object defauteValue(Object defaultValue)
	{
		Object result = null;
		
		if (defaultValue instanceof String)
		{
			result = "";
		}
		else if (defaultValue instanceof Boolean)
		{
			result = false;
		}
		else if (defaultValue instanceof Integer)
		{
			result = 0;
		}
		else if (defaultValue instanceof Long)
		{
			result = Long.valueOf(0);
		}
			
		return result;
	}
	
	private Object getValues(Cursor cursor, Object defaultValue, int index)
	{
		Object result = null;
		
		if (defaultValue instanceof String)
		{
			result = cursor.getString(index);
		}
		else if (defaultValue instanceof Boolean)
		{
			result = cursor.getInt(index) == 1;
		}
		else if (defaultValue instanceof Integer)
		{
			result = cursor.getInt(index);
		}
		else if (defaultValue instanceof Long)
		{
			result = cursor.getLong(index);
		}
		
		return result;
	}
	
	private Object getCursorValues(Cursor cursor, String name, Object defaultValue)
	{
		int index = cursor.getColumnIndex(name);
		if (index == -1)
		{
			return defauteValue(defaultValue);
		}
		else
		{
			return getValues(cursor, defaultValue, index);
		}
	}
	
	/**
	 * Overwrites the four cursor fields in place and returns this; the cursor must already be on a
	 * row, and createdTimeStamp and app are left as they were.
	 */
	public AppRanking changeCursor(Cursor cursor)
	{
		setId((Integer)getCursorValues(cursor, "rid", 0));
		setQualified((String)getCursorValues(cursor, "qualified", ""));
		setRanking((Integer)getCursorValues(cursor, "ranking", 0));
		setChanges((Integer)getCursorValues(cursor, "changes", 0));
		return this;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getQualified() {
		return qualified;
	}
	
	public void setQualified(String qualified) {
		this.qualified = qualified;
	}
	
	public int getRanking() {
		return ranking;
	}
	
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	
	public int getChanges() {
		return changes;
	}
	
	public void setChanges(int changes) {
		this.changes = changes;
	}
	
	public App getApp() {
		return app;
	}
	
	public void setApp(App app) {
		this.app = app;
	}

	public long getCreatedTimeStamp() {
		return createdTimeStamp;
	}

	public void setCreatedTimeStamp(long createdTimeStamp) {
		this.createdTimeStamp = createdTimeStamp;
	}
}
