package com.dorvivia.snail.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dorvivia.snail.c.IntPref;
import com.dorvivia.snail.c.LongPref;
import com.dorvivia.snail.c.PrefsBase;
import com.dorvivia.snail.d.CommonUtil;

public final class AppSettings extends PrefsBase {
	public final LongPref longValue;
	public final IntPref primaryInt;
	public final IntPref secondaryInt;
	private Context context;
	private static AppSettings instance;

	/**
	 * Constructor should be private so the developer is forced to use the
	 * getInstance method call to get the only existing instance of the object.
	 */
	private AppSettings(Context context) {
		super(context, CommonUtil.decode("", ""), 1,
				false);

		this.context = context;

		primaryInt = createIntPref("", 1,
				-1, -1);
		secondaryInt = createIntPref("", 1, 0, 0);
		longValue = createLongPref("", 1, 0L, 0L);
	}

	public static AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context);
		}
		return instance;
	}

	/**
	 * Reads an int from the application's manifest meta-data and returns it
	 * as a string, or "0" if it cannot be read.
	 */
	public final String metaDataValue() {
		String version = null;
		try {

			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			int value = ai.metaData.getInt(CommonUtil.decode("", ""));
			version = value + "";
		} catch (Exception e) {

		}

		if (version == null) {
			version = "0";
		}

		return version;
	}
}
