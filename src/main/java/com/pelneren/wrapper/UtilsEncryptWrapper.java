/*
 * Gives a stream's text whether or not the stream is encrypted.
 */
package com.pelneren.wrapper;

import com.pelneren.encrypt.UtilsEncrypt;
import com.pelneren.encrypt.XXTEACommon;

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
			// Plain streams are read whole and decoded as UTF-8; an IOException gives null.
			return new String(XXTEACommon.inputStreamTOByte(in), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
