/*
 * Reads any named field of the wrapped context by reflection through FieldAccessor, and returns
 * null when that field is absent or cannot be read.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.content.Context;

/**
 * Reads fields of a base context, such as the thread it belongs to.
 */
public class ActivityThreadAccessor {
	private final Context context;

	public ActivityThreadAccessor(Context context) {
		this.context = context;
	}

	public Object select(String field) {
		return new FieldAccessor(context).getField(field);
	}
}
