package com.dorvivia.snaillib.apkRun.runtime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.ConcurrentHashMap;

final class RuntimeConfigCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		RuntimeConfig config = new RuntimeConfig();
		config.prefix = source.readString();
		config.cancelOnExit = RuntimeConfig.readFlag(source);
		config.debug = RuntimeConfig.readFlag(source);
		source.readMap(config.cache, ConcurrentHashMap.class.getClassLoader());
		return config;
	}

	@Override
	public final Object[] newArray(int size) {
		return null;
	}

}
