/*
 * Holds string key/value pairs in memory in a java.util.Properties object and mirrors them to one
 * file. The getters and put methods touch only memory. load fills memory from the file, and save
 * rewrites the whole file. Puts are therefore kept on disk only after save, which
 * PrefsBase.writeValue calls after each put. The typed getters parse the stored text and return
 * the given default when the key is missing or does not parse.
 */
package com.dorvivia.snail.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyFile {
    private Properties properties;
    private File file;

    public PropertyFile(String filename) {
        properties = new Properties();
        file = new File(filename);
    }

    public final int getInt(String key, int def) {
        String value = properties.getProperty(key);
        // If the text does not parse, the default is kept. For example, stored text "12x" returns
        // def.
        int i = def;
        if (value != null) {
            try {
                i = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }
        }
        return i;
    }

    public final long getLong(String key, long def) {
        String value = properties.getProperty(key);
        long i = def;
        if (value != null) {
            try {
                i = Long.parseLong(value);
            } catch (NumberFormatException nfe) {
            }
        }
        return i;
    }

    public final String getString(String key, String def) {
        return properties.getProperty(key, def);
    }

    public final void remove(String key) {
        properties.remove(key);
    }

    public final boolean load() {
        boolean ok = false;
        FileInputStream is = null;
        try {
            // If the file is absent, memory is left as it was and false is returned, so a first
            // run starts empty.
            if (!file.exists()) {
                return false;
            }

            is = new FileInputStream(file);
            // Properties.load adds to the entries already in memory. Keys that are not in the file
            // remain.
            properties.load(is);
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ee) {
                }
            }
        }
        return ok;
    }

    public final boolean getBoolean(String key, boolean def) {
        String value = properties.getProperty(key);
        // A key that is present always parses. Only "true", in any letter case, gives true, and
        // any other text gives false rather than def.
        return (value != null) ? Boolean.parseBoolean(value) : def;
    }

    public final void putInt(String key, int value) {
        properties.setProperty(key, String.valueOf(value));
    }

    public final void putLong(String key, long value) {
        properties.setProperty(key, String.valueOf(value));
    }

    public final void putString(String key, String value) {
        properties.setProperty(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        properties.setProperty(key, String.valueOf(value));
    }

    public final boolean save() {
        boolean ok = false;
        FileOutputStream os = null;
        try {
            File parent = file.getParentFile();
            // The parent directories and the file are created first so the output stream can be
            // opened.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            // Passing false truncates the file, so it is rewritten with every entry currently in
            // memory.
            os = new FileOutputStream(file, false);
            properties.save(os, null);
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ee) {
                }
            }
        }
        return ok;
    }
}
