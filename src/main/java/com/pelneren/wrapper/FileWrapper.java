/*
 * Gives one stream-based API over a file in either encrypted or plain form. In encrypted mode
 * every call goes to FileEncrypt; in plain mode bytes gather in memory until save writes them, and
 * load reads the whole file before getInputStream is used.
 */
package com.pelneren.wrapper;

import com.pelneren.encrypt.FileEncrypt;
import com.pelneren.io.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file read and written whole, XXTEA-encrypted through FileEncrypt or plain. Output is
 * buffered and reaches the file on save(); load() reads the file into memory.
 */
public class FileWrapper {
	private String mPath;
	private FileEncrypt mEncrypt;
	private ByteArrayOutputStream mOutput;
	private InputStream mInput;

	public FileWrapper(String path, boolean encrypt) {
		mPath = path;
		if (encrypt) {
			mEncrypt = new FileEncrypt(path);
		}
	}

	public OutputStream getOutputStream() {
		if (mEncrypt != null) {
			return mEncrypt.getOutputStream();
		}
		// Made once and reused, so repeated calls append to the same buffer.
		if (mOutput == null) {
			mOutput = new ByteArrayOutputStream();
		}
		return mOutput;
	}

	public boolean save() {
		if (mEncrypt != null) {
			return mEncrypt.save(false);
		}
		try {
			// Opening truncates the file, so a save with nothing written leaves it empty.
			FileOutputStream out = new FileOutputStream(mPath);
			if (mOutput != null) {
				out.write(mOutput.toByteArray());
			}
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean load() {
		if (mEncrypt != null) {
			return mEncrypt.load();
		}
		// A missing or unreadable file gives null and load returns false.
		byte[] data = FileHelper.getFileBytes(mPath);
		if (data == null) {
			return false;
		}
		mInput = new ByteArrayInputStream(data);
		return true;
	}

	public InputStream getInputStream() {
		// In plain mode this is null until load has succeeded.
		return mEncrypt != null ? mEncrypt.getInputStream() : mInput;
	}
}
