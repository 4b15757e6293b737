/*
 * Wraps one long setting kept in a PrefsBase store and mirrors IntPref, with value type 3 and Long
 * values. The default comes from selectValue. The type field chooses between three modes: a direct
 * read and write, a write capped at the default, or text tagged with today's date that is dropped
 * on a later day. Entries from the PrefsBase factory have type 1, and both of their defaults are
 * 0.
 */
package com.dorvivia.snail.c;

import com.dorvivia.snail.d.CommonUtil;

public final class LongPref extends PrefEntry {
    /**
     * Backing store for this entry. Expired dated values are removed through its prefs or
     * fileStore field.
     */
    private PrefsBase store;

    public LongPref(PrefsBase prefsBase) {
        store = prefsBase;
    }

    public final long getValue() {
        int valueType = 3;
        // This is primaryValue when the store uses the file store, otherwise secondaryValue.
        // Factory-made entries set both to 0L.
        Object def = store.selectValue(this);
        Object value;
        switch (type) {
            case 2:
            case 1:
                value = store.readValue(key, def, valueType);
                break;
            case 3:
                // stored as "date<separator>value"; only valid on the day it was written
                Object stored = store.readValue(key, null, 1);

                Object storedValue = null;
                if (stored != null) {
                    String separator = CommonUtil.decode("Aw==",
                            "9352d325-f915-4102-a7de-9356b5f46cf0");
                    // The first part is the write date and the second part is the value text that
                    // setValue stored for type 3.
                    String[] dateAndValue = ((String) stored).split(separator);
                    String storedDate = dateAndValue[0];
                    String today = PrefsBase.today();

                    // If the dates differ, the key is removed and def is returned. For example, a
                    // value of 40 stored yesterday reads today as 0 for a factory-made entry.
                    if (today.equals(storedDate)) {
                        storedValue = dateAndValue[1];
                        stored = storedValue;
                    } else {
                        if (store.prefs != null) {
                            store.prefs.edit().remove(key).commit();
                        } else if (store.fileStore != null) {
                            store.fileStore.remove(key);
                        }
                        stored = null;
                        storedValue = null;
                    }
                }
                // valueType is fixed at 3 here, so the text after the separator is parsed with
                // Long.valueOf.
                if (stored != null) {
                    switch (valueType) {
                        case 1:
                            value = (String) storedValue;
                            break;
                        case 4:
                            value = Boolean.valueOf((String) storedValue);
                            break;
                        case 2:
                            value = Integer.valueOf((String) storedValue);
                            break;
                        case 3:
                            value = Long.valueOf((String) storedValue);
                            break;
                        default:
                            value = null;
                    }
                } else {
                    value = def;
                }
                break;
            default:
                value = def;
                break;
        }
        // value is a Long from readValue, from parsing, or from the default, which the factory
        // boxes as a long.
        return (Long) value;
    }

    public final boolean setValue(long l) {
        int valueType = 3;
        Object newValue = l;
        boolean ok = false;

        switch (type) {
            case 2:
                // capped at the default value, then stored like type 1
                Object def = store.selectValue(this);
                // Compared through Comparable against the Long default. With the factory default
                // of 0, type 2 stores 0 for any positive input, while -5 is stored unchanged.
                if (((Comparable) newValue).compareTo(def) > 0) {
                    newValue = def;
                }
            case 1:
                // Returns the commit result for SharedPreferences, or the save result for the file
                // store.
                ok = store.writeValue(key, newValue, valueType);

                break;
            case 3:
                String value = null;
                switch (valueType) {
                    case 1:
                        value = (String) newValue;
                        break;
                    case 4:
                        value = String.valueOf(newValue);
                        break;
                    case 2:
                        value = String.valueOf(newValue);
                        break;
                    case 3:
                        value = String.valueOf(newValue);
                        break;
                    default:
                        value = null;
                }
                // For input 12, the text written is today's yyyy-MM-dd date, the separator and 12,
                // stored as a String with value type 1.
                String today = PrefsBase.today();
                String separator = CommonUtil.decode("Aw==",
                        "9352d325-f915-4102-a7de-9356b5f46cf0");
                newValue = today + separator + value;
                ok = store.writeValue(key, newValue, 1);
                break;
        }
        // Remains false when type is none of 1, 2 or 3.
        return ok;
    }
}
