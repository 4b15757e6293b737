/*
 * Chooses plain or encrypted preferences at construction; exactly one of the two fields is set.
 */
package com.pelneren.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneren.encrypt.SharedPreferencesEncrypt;

/**
 * Named preferences, stored encrypted or plain.
 */
public class SharedPrefsWrapper {
	private SharedPreferences mPlain;
	private SharedPreferencesEncrypt mEncrypt;

	public SharedPrefsWrapper(Context context, String name, int mode, boolean encrypt) {
		if (encrypt) {
			mEncrypt = new SharedPreferencesEncrypt(context, name, mode);
		} else {
			mPlain = context.getSharedPreferences(name, mode);
		}
	}

	public SharedPreferences.Editor edit() {
		// Entries written in one mode are not found by the other, since encrypted mode stores
		// encrypted keys.
		return mEncrypt != null ? mEncrypt.edit() : mPlain.edit();
	}

	public long getLong(String key, long defValue) {
		return mEncrypt != null ? mEncrypt.getLong(key, defValue) : mPlain.getLong(key, defValue);
	}
}
