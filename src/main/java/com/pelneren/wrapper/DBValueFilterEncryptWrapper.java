/*
 * Applies or skips encryption to values crossing the database boundary, with string and int forms.
 */
package com.pelneren.wrapper;

import com.pelneren.encrypt.XXTEANative;

/**
 * Encodes values written to a database and decodes values read back, or passes them through when
 * encryption is off. The same input always gives the same stored form, so stored values can be
 * looked up.
 */
public class DBValueFilterEncryptWrapper {
	private boolean mEncrypt;

	public DBValueFilterEncryptWrapper(boolean encrypt) {
		mEncrypt = encrypt;
	}

	public String inString(String value) {
		return mEncrypt ? XXTEANative.encrypt(value) : value;
	}

	public String outString(String value) {
		return mEncrypt ? XXTEANative.decrypt(value) : value;
	}

	public String inInt(int value) {
		return inString(String.valueOf(value));
	}

	public int outInt(String value) {
		// Integer.parseInt throws on text that is not a number after decoding.
		return Integer.parseInt(outString(value));
	}
}
