/*
 * Helpers shared by XXTEA and XXTEANative: Base64 with NO_WRAP, draining a stream into bytes,
 * little-endian packing between bytes and ints, and the padding that turns any input into whole
 * 32-bit words, at least two of them.
 */
package com.pelneren.encrypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XXTEACommon {
	public static byte[] decryptBase64(String value) {
		if (value == null) {
			return null;
		}
		return Base64.decode(value, Base64.NO_WRAP);
	}

	// The last byte holds the padding length as an ASCII digit; any other last byte means the
	// data did not decrypt, and null is returned.
	public static byte[] delTempCode(byte[] value) {
		// For example, a last byte of '3' drops three bytes; a count outside 1–8, from '0' or a
		// non-digit, is rejected.
		int count = value[value.length - 1] - '0';
		if (count <= 0 || count > 8) {
			return null;
		}
		byte[] returnArray = new byte[value.length - count];
		for (int i = 0; i < value.length - count; i++) {
			returnArray[i] = value[i];
		}
		return returnArray;
	}

	public static String encryptBase64(byte[] value) {
		if (value == null || value.length == 0) {
			return null;
		}
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}

	// Pads to a multiple of 4 bytes (at least 8) with '1', '2', ...
	public static byte[] fillTempCode(byte[] value) {
		// The last padding byte always equals the count: length 5 gets "123" to make 8, length 8
		// gets "1234" to make 12, length 2 gets "123456" to make 8, and length 0 gets all eight
		// digits.
		int count = 4 - (value.length & 3);
		if (value.length < 4) {
			count += 4;
		}
		byte[] temp = { '1', '2', '3', '4', '5', '6', '7', '8' };
		byte[] tempNewBytes = new byte[value.length + count];
		System.arraycopy(value, 0, tempNewBytes, 0, value.length);
		for (int i = 0; i < count; i++) {
			tempNewBytes[value.length + i] = temp[i];
		}
		return tempNewBytes;
	}

	/**
	 * Reads 4096-byte chunks until end of stream and leaves the stream open.
	 */
	public static byte[] inputStreamTOByte(InputStream in) throws IOException {
		int BUFFER_SIZE = 4096;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);
		return outStream.toByteArray();
	}

	/**
	 * Little-endian unpacking, 4 bytes per int, the same as XXTEA.toByteArray.
	 */
	public static byte[] toByteArray(int[] v) {
		int n = v.length;
		byte[] ret = new byte[n << 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3) & 0xFF);
		}
		return ret;
	}

	/**
	 * Little-endian packing, rounded up to whole ints with zero high bytes, the same as
	 * XXTEA.toIntArray.
	 */
	public static int[] toIntArray(byte[] v) {
		int n = v.length >>> 2;
		if ((v.length & 3) != 0) {
			n++;
		}
		int[] ret = new int[n];
		for (int i = 0, shift = 0; i < v.length; i++, shift = ((i & 3) << 3)) {
			ret[i >>> 2] |= ((int) v[i] & 0xFF) << shift;
		}
		return ret;
	}

}
