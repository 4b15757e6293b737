/*
 * Persists an array of package signatures as a properties file in a given directory. load reads
 * any existing file into memory, and saveSignatures and loadSignatures convert between Signature
 * objects and a count plus one indexed property per signature. save writes the properties back,
 * and saveSignatures changes only memory, so save must follow it. I/O errors are printed and
 * otherwise ignored.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.content.pm.Signature;

import com.dorvivia.snail.util.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class SignatureStore {
	private String directory;
	private Properties properties;

	public SignatureStore(String parentPath) {
		properties = new Properties();
		directory = parentPath;
	}

	public final void load() {

		InputStream in = null;
		try {
			File options = new File(directory, CommonUtil.decode("", ""));
			// A missing file is not treated as an error; the properties simply stay as they were.
			if (!options.exists()) {
				return;
			}
			in = new BufferedInputStream(new FileInputStream(options));
			properties.load(in);

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public final void saveSignatures(Signature[] signatures) {

		// A null array leaves the stored entries as they are; a shorter array updates the count,
		// but higher-indexed entries from an earlier call remain.
		if (signatures != null) {

			int size = signatures.length;
			properties.setProperty(CommonUtil.decode("", ""), Integer.toString(size));

			for (int i = 0; i < size; i++) {
				String key = String.format(CommonUtil.decode("", ""), i);
				String value = signatures[i].toCharsString();
				properties.setProperty(key, value);
			}
		}
	}

	public final void save() {

		OutputStream out = null;
		try {
			File file = new File(directory, CommonUtil.decode("", ""));
			out = new BufferedOutputStream(new FileOutputStream(file));
			properties.store(out, null);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public final Signature[] loadSignatures() {

		String countStr = properties.getProperty(CommonUtil.decode("", ""));
		// A missing count yields an empty array; each stored string goes back through the
		// Signature(String) constructor, which pairs with toCharsString.
		int count = countStr == null ? 0 : Integer.parseInt(countStr);
		List result = new ArrayList();

		for (int i = 0; i < count; i++) {
			String key = String.format(CommonUtil.decode("", ""), i);
			String value = properties.getProperty(key);
			Signature sig = new Signature(value);
			result.add(sig);
		}

		return (Signature[]) result.toArray(new Signature[result.size()]);
	}
}
