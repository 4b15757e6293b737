/*
 * Same public interface as XXTEA, but the block cipher runs in the native decode and encode
 * methods. These work on the int array in place and return 0 on success; padding, packing and
 * Base64 come from XXTEACommon.
 */
package com.pelneren.encrypt;

import java.io.UnsupportedEncodingException;

public class XXTEANative {
	/**
	 * Deciphers v in place; decrypt treats a return of 0 as success.
	 */
	private static native int decode(int[] v);

	public static String decrypt(String text) {
		String ret = null;
		if (text != null) {
			if (text.equals("")) {
				ret = "";
			} else {
				byte[] temp = XXTEACommon.decryptBase64(text);
				temp = decrypt(temp);
				if (temp != null) {
					try {
						ret = new String(temp, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	public static byte[] decrypt(byte[] bytes) {
		// Same length rule as XXTEA: fewer than 8 bytes, or a length that is not a multiple of 4,
		// cannot be cipher output.
		if (bytes == null || bytes.length < 8 || ((bytes.length & 3) != 0))
			return null;
		int[] data = XXTEACommon.toIntArray(bytes);

		// A nonzero status gives null; otherwise the bytes are unpacked and unpadded, and a bad
		// padding marker also gives null.
		if (decode(data) == 0) {
			return XXTEACommon.delTempCode(XXTEACommon.toByteArray(data));
		}
		return null;
	}

	private static native int encode(int[] v);

	public static String encrypt(String text) {
		String ret = null;
		if (text != null) {
			if (text.equals("")) {
				ret = "";
			} else {
				byte[] temp = null;
				try {
					temp = encrypt(text.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return ret;
				}
				// If the bytes failed to encrypt, encryptBase64 gets null and returns null.
				ret = XXTEACommon.encryptBase64(temp);
			}
		}
		return ret;
	}

	public static byte[] encrypt(byte[] bytes) {
		byte[] v = null;

		// Unlike XXTEA, empty input returns null here instead of being padded to 8 bytes.
		if (bytes == null || bytes.length == 0 || ((v = XXTEACommon.fillTempCode(bytes)).length == 0)) {
			return null;
		}

		byte[] ret = null;
		int[] data = XXTEACommon.toIntArray(v);

		// A nonzero status from encode leaves ret null.
		if (encode(data) == 0) {
			ret = XXTEACommon.toByteArray(data);
		}
		return ret;
	}

}
