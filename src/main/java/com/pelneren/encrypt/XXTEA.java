/*
 * Pure-Java XXTEA cipher using the fixed KEY. Byte arrays are padded by XXTEACommon.fillTempCode,
 * packed into little-endian ints, enciphered in place and unpacked again; decryption reverses the
 * rounds and then strips the padding. The String forms wrap this in UTF-8 and Base64 and map null
 * to null and "" to "". A key shorter than four ints is zero-filled.
 */
package com.pelneren.encrypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XXTEA {
	private final static String KEY = "YOUR_XXTEA_KEY__";

	private XXTEA() {
	}

	public static String decrypt(String text) {
		String ret = null;
		if (text != null) {
			if (text.equals("")) {
				ret = "";
			} else {
				try {
					ret = decryptStringBase64(text, KEY);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static byte[] decrypt(byte[] bytes) {
		byte[] ret = null;
		// Every encrypted output is at least 8 bytes and a multiple of 4, so any other length
		// returns null without being deciphered.
		if (bytes != null && bytes.length >= 8 && ((bytes.length & 3) == 0)) {
			try {
				byte[] temp = decrypt(bytes, KEY.getBytes("utf-8"));
				temp = XXTEACommon.delTempCode(temp);
				ret = temp;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private static byte[] decrypt(byte[] v, byte[] k) {
		if (v.length == 0) {
			return v;
		}
		return toByteArray(decrypt(toIntArray(v), toIntArray(k)));
	}

	/**
	 * Runs the rounds of encrypt backwards, updating words from last to first; for n = 4 words
	 * there are 52/4 + 6 = 19 rounds.
	 */
	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length;
		if (n < 1) {
			return v;
		}
		if (k.length < 4) {
			int[] key = new int[4];
			System.arraycopy(k, 0, key, 0, k.length);
			k = key;
		}
		// sum starts at the value encrypt ends with; int arithmetic wraps, so taking delta off
		// once per round brings sum back to exactly 0 after the last round.
		int z = v[n - 1], y = v[0], delta = 0x9e3779b9, sum = delta
				* (52 / n + 6), e;
		while (sum != 0) {
			e = sum >>> 2 & 3;
			int p;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
						^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
			}
			z = v[n - 1];
			// After the loop p is 0, so the first word uses key index e, matching what encrypt
			// used for it.
			y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
					^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
			sum -= delta;
		}
		return v;
	}

	private static byte[] decryptBase64(String value) {
		if (value == null) {
			return null;
		}
		return Base64.decode(value, Base64.NO_WRAP);
	}

	private static String decryptStr(byte[] v, String k)
			throws UnsupportedEncodingException {
		if (v == null) {
			return null;
		}
		// A malformed length gives "" here, while the byte form gives null.
		if (v.length < 8 || (v.length & 3) != 0) {
			return "";
		}
		byte[] temp = XXTEACommon.delTempCode(decrypt(v, k.getBytes("utf-8")));
		return temp == null ? null : new String(temp);
	}

	private static String decryptStringBase64(String value, String k)
			throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		return decryptStr(decryptBase64(value), k);
	}

	public static String encrypt(String text) {
		String ret = null;
		if (text != null) {
			if (text.equals("")) {
				ret = "";
			} else {
				try {
					ret = encryptStrBase64(text, KEY);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static byte[] encrypt(byte[] bytes) {
		byte[] ret = null;
		byte[] temp = null;
		if (bytes != null) {
			temp = XXTEACommon.fillTempCode(bytes);
			try {
				ret = encrypt(temp, KEY.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private static byte[] encrypt(byte[] v, byte[] k) {
		if (v.length == 0) {
			return v;
		}
		return toByteArray(encrypt(toIntArray(v), toIntArray(k)));
	}

	/**
	 * Each of 6 + 52/n rounds adds delta to m and takes e from bits 2–3 of m. Each word is then
	 * mixed with its left neighbour z, already updated this round, and its right neighbour y, and
	 * the last word wraps to v[0]. For example, n = 2 gives 32 rounds and n = 13 gives 10.
	 */
	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length;
		if (n < 1) {
			return v;
		}
		if (k.length < 4) {
			int[] key = new int[4];
			System.arraycopy(k, 0, key, 0, k.length);
			k = key;
		}
		int z = v[n - 1], y = v[0], delta = 0x9e3779b9;
		int m = 0, e;
		int q = 6 + 52 / n;
		while (q-- > 0) {
			m += delta;
			e = m >>> 2 & 3;
			int p;
			for (p = 0; p < n - 1; p++) {
				y = v[p + 1];
				v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
						^ (m ^ y) + (k[p & 3 ^ e] ^ z);
				z = v[p];
			}
			y = v[0];
			// When the loop ends p is n-1, so the last word picks the key with (n-1)&3^e, the same
			// index decrypt uses for it.
			z = v[n - 1] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
					^ (m ^ y) + (k[p & 3 ^ e] ^ z);
		}
		return v;
	}

	private static String encryptBase64(byte[] value) {
		// An empty or null array encodes to null, not "".
		if (value == null || value.length == 0) {
			return null;
		}
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}

	private static byte[] encryptStr(String v, String k)
			throws UnsupportedEncodingException {
		if (v == null) {
			return null;
		}
		byte[] temp = XXTEACommon.fillTempCode(v.getBytes("utf-8"));
		return encrypt(temp, k.getBytes("utf-8"));
	}

	private static String encryptStrBase64(String v, String k)
			throws UnsupportedEncodingException {
		if (v == null) {
			return null;
		}
		return encryptBase64(encryptStr(v, k));
	}

	/**
	 * Little-endian: byte i is bits (i&3)*8 to (i&3)*8+7 of int i/4, so 0x04030201 unpacks to 01
	 * 02 03 04.
	 */
	private static byte[] toByteArray(int[] v) {
		int n = v.length;
		byte[] ret = new byte[n << 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3) & 0xFF);
		}
		return ret;
	}

	/**
	 * The length is rounded up to whole ints, and missing high bytes stay zero; for example, 5
	 * bytes make 2 ints.
	 */
	private static int[] toIntArray(byte[] v) {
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
