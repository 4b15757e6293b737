/*
 * Application subclass that sets logger visibility from the build's DEBUG flag and keeps a static
 * reference to itself for global context access.
 */
package com.pelneren.GameElf;

import android.app.Application;

import com.pelneren.util.MyLogger;

public  class MyApplication extends Application{

	static MyApplication instans;

	@Override
	public void onCreate() {
		MyLogger.isVisible = BuildConfig.DEBUG;
		super.onCreate();
		instans = this;
	}

	static public MyApplication getInstans() {
		if (instans == null)
			throw new NullPointerException("MyApplication is null!");
		return instans;
	}
	
}
