/*
 * Wraps a platform editor so every key and value passes through XXTEANative.encrypt before
 * storage. Typed puts all become text puts, which is why SharedPreferencesEncrypt parses numbers
 * back from strings. commit and apply go straight to the wrapped editor.
 */
package com.pelneren.encrypt;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Editor of SharedPreferencesEncrypt: every key and value is stored as encrypted text.
 */
public class EditorEncrypt implements SharedPreferences.Editor {
	private SharedPreferences.Editor mEditor;

	EditorEncrypt(SharedPreferences.Editor editor) {
		mEditor = editor;
	}

	@Override
	public SharedPreferences.Editor putString(String key, String value) {
		// Lookup in getString works only because the same key encrypts to the same text every
		// time.
		mEditor.putString(XXTEANative.encrypt(key), XXTEANative.encrypt(value));
		return this;
	}

	@Override
	public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
		// String sets are not supported and always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public SharedPreferences.Editor putInt(String key, int value) {
		// Stored as text: putInt(k, 42) stores the encrypted "42", and a reader has to parse it
		// back.
		return putString(key, String.valueOf(value));
	}

	@Override
	public SharedPreferences.Editor putLong(String key, long value) {
		return putString(key, String.valueOf(value));
	}

	@Override
	public SharedPreferences.Editor putFloat(String key, float value) {
		return putString(key, String.valueOf(value));
	}

	@Override
	public SharedPreferences.Editor putBoolean(String key, boolean value) {
		return putString(key, String.valueOf(value));
	}

	@Override
	public SharedPreferences.Editor remove(String key) {
		// The key is encrypted first, matching how putString stored it.
		mEditor.remove(XXTEANative.encrypt(key));
		return this;
	}

	@Override
	public SharedPreferences.Editor clear() {
		// Clears every entry of the preferences file, encrypted or not.
		mEditor.clear();
		return this;
	}

	@Override
	public boolean commit() {
		return mEditor.commit();
	}

	@Override
	public void apply() {
		mEditor.apply();
	}
}
