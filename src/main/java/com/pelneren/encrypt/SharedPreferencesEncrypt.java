/*
 * Reads back values that EditorEncrypt wrote, encrypting the requested key to find the entry and
 * decrypting the stored text.
 */
package com.pelneren.encrypt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences whose keys and values are stored XXTEA-encrypted (Base64 text) in the named
 * preferences file.
 */
public class SharedPreferencesEncrypt {
	private SharedPreferences mPrefs;

	public SharedPreferencesEncrypt(Context context, String name, int mode) {
		mPrefs = context.getSharedPreferences(name, mode);
	}

	public String getString(String key, String defValue) {
		// Asking with null lets a missing key be told apart before anything is decrypted.
		String value = mPrefs.getString(XXTEANative.encrypt(key), null);
		return value == null ? defValue : XXTEANative.decrypt(value);
	}

	public long getLong(String key, long defValue) {
		String value = getString(key, null);
		try {
			// A stored "5" gives 5; a missing key or text such as "abc" gives defValue.
			return value == null ? defValue : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public SharedPreferences.Editor edit() {
		return new EditorEncrypt(mPrefs.edit());
	}
}
