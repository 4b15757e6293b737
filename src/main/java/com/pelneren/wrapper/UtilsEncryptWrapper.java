package com.pelneren.wrapper;

import com.pelneren.encrypt.UtilsEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as UTF-8 text, decrypting it first when asked.
 */
public class UtilsEncryptWrapper {

	public static String decryptStreamToString(InputStream in, boolean encrypt) {
		if (encrypt) {
			return UtilsEncrypt.decryptStreamToString(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
