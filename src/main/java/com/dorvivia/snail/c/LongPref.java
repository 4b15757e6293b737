package com.dorvivia.snail.c;

import com.dorvivia.snail.d.CommonUtil;

public final class LongPref extends PrefEntry {
    private PrefsBase store;

    public LongPref(PrefsBase prefsBase) {
        store = prefsBase;
    }

    public final long getValue() {
        int valueType = 3;
        Object def = store.selectValue(this);
        Object value;
        switch (type) {
            case 2:
            case 1:
                value = store.readValue(key, def, valueType);
                break;
            case 3:
                // stored as "date<separator>value"; only valid on the day it was written
                String aux = key;
                Object def2 = null;
                Object value2 = store.readValue(aux, def2, 1);

                Object value3 = null;
                if (value2 != null) {
                    String separator = CommonUtil.decode("Aw==",
                            "9352d325-f915-4102-a7de-9356b5f46cf0");
                    String[] date_value = ((String) value2).split(separator);
                    String storedDate = date_value[0];
                    String today = PrefsBase.today();

                    if (today.equals(storedDate)) {
                        value3 = date_value[1];
                        value2 = value3;
                    } else {
                        if (store.prefs != null) {
                            store.prefs.edit().remove(aux).commit();
                        } else if (store.fileStore != null) {
                            store.fileStore.remove(aux);
                        }
                        value2 = (String) null;
                        value3 = (String) null;
                    }
                }
                if (value2 != null) {
                    switch (valueType) {
                        case ('\u0001'):
                            value = (String) value3;
                            break;
                        case ('\u0004'):
                            value = Boolean.valueOf((String) value3);
                            break;
                        case ('\u0002'):
                            value = Integer.valueOf((String) value3);
                            break;
                        case ('\u0003'):
                            value = Long.valueOf((String) value3);
                            break;
                        default:
                            value = (String) null;
                    }
                } else {
                    value = def;
                }
                break;
            default:
                value = def;
                break;
        }
        return (Long) value;
    }

    public final boolean setValue(long l) {
        int valueType = 3;
        Object newValue = (Long) l;
        boolean ok = false;

        switch (type) {
            case 2:
                // capped at the default value, then stored like type 1
                Object def = store.selectValue(this);
                if (((Comparable) newValue).compareTo(def) > 0) {
                    newValue = def;
                }
            case 1:
                ok = store.writeValue(key, newValue, valueType);

                break;
            case 3:
                String entryKey = key;
                Object tempValue = ((Long) newValue).longValue();
                String value = null;
                switch (valueType) {
                    case 1:
                        value = (String) tempValue;
                        break;
                    case 4:
                        value = (String.valueOf(tempValue));
                        break;
                    case 2:
                        value = (String.valueOf(tempValue));
                        break;
                    case 3:
                        value = (String.valueOf(tempValue));
                        break;
                    default:
                        value = null;
                }
                String today = PrefsBase.today();
                String separator = CommonUtil.decode("Aw==",
                        "9352d325-f915-4102-a7de-9356b5f46cf0");
                newValue = today + separator + value;
                ok = store.writeValue(entryKey, newValue, 1);
                break;
        }
        return ok;
    }
}
