package com.dorvivia.snail.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrefsBase {
    SharedPreferences prefs;
    PropertyFile fileStore;
    private boolean useFileStore = false;

    /**
     * Opens the SharedPreferences with the given name in private mode. The
     * mode and useFileStore arguments are not used.
     */
    public PrefsBase(Context context, String sharedPrefsNamespace, int mode,
            boolean useFileStore) {
        this.prefs = context.getSharedPreferences(sharedPrefsNamespace, 0);
    }

    Object selectValue(PrefEntry prefEntry) {
        return useFileStore ? prefEntry.primaryValue : prefEntry.secondaryValue;
    }

    final Object readValue(String key, Object def, int type) {
        Object value = null;
        switch (type) {
            case 1:
                if (prefs != null) {
                    value = prefs.getString(key, (String) def);
                } else if (fileStore != null) {
                    value = fileStore.getString(key, (String) def);
                }
                break;
            case 2:

                if (prefs != null) {
                    value = prefs.getInt(key, (Integer) def);
                } else if (fileStore != null) {
                    value = fileStore.getInt(key, (Integer) def);
                }
                break;
            case 3:
                if (prefs != null) {
                    value = prefs.getLong(key, (Long) def);
                } else if (fileStore != null) {
                    value = fileStore.getLong(key, (Long) def);
                }
                break;
            case 4:
                if (prefs != null) {
                    value = prefs.getBoolean(key, (Boolean) def);
                } else if (fileStore != null) {
                    value = fileStore.getBoolean(key, (Boolean) def);
                }
                break;
        }
        return value;
    }

    static String today() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    final boolean writeValue(String key, Object value, int type) {
        boolean ok = false;

        switch (type) {
            case (1):
                if (prefs != null) {
                    ok = prefs.edit().putString(key, (String) value).commit();
                } else if (fileStore != null) {
                    fileStore.putString(key, (String) value);
                    ok = fileStore.save();
                }
                break;
            case (2):

				if (prefs != null) {
					ok = prefs.edit().putInt(key, (Integer) value).commit();
				} else if (fileStore != null) {
					fileStore.putInt(key, (Integer) value);
					ok = fileStore.save();
				}
				break;
			case (3):

				if (prefs != null) {
					ok = prefs.edit().putLong(key, (Long) value).commit();
				} else if (fileStore != null) {
					fileStore.putLong(key, (Long) value);
					ok = fileStore.save();
				}
				break;
			case (4):

				if (prefs != null) {
					ok = prefs.edit().putBoolean(key, (Boolean) value)
							.commit();
				} else if (fileStore != null) {
					fileStore.putBoolean(key, (Boolean) value);
					ok = fileStore.save();
				}
				break;
		}
		return ok;
	}

	/**
	 * Factory method for creating int values.
	 * 
	 * @param key
	 *            Key for the value to store.
	 * @param type
	 *            Not used; the entry is always read and written directly.
	 * @param primaryInt
	 *            Default value used when useFileStore is set.
	 * @param secondaryInt
	 *            Default value used otherwise.
	 */
	public final IntPref createIntPref(String key,
			int type, int primaryInt, int secondaryInt) {
		IntPref object = new IntPref(this);
		object.key = key;
		object.type = 1;
		object.primaryValue = primaryInt;
		object.secondaryValue = secondaryInt;
		return object;
	}

	/**
	 * Factory method for creating long int values. The type and default
	 * arguments are not used; the entry is read and written directly and its
	 * defaults are always 0.
	 * 
	 * @param key
	 *            Key for the value to store.
	 */
	public final LongPref createLongPref(String key,
			int type, long longValue, long secondaryLong) {
		LongPref object = new LongPref(this);
		object.key = key;
		object.type = 1;
		object.primaryValue = 0L;
		object.secondaryValue = 0L;
		return object;
	}

}
