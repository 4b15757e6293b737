package com.pelneren.encrypt;

import java.io.UnsupportedEncodingException;

public class XXTEANative {
	private static native int decode(int[] v);

	public static String decrypt(String key) {
		String ret = null;
		if (key != null) {
			if (key.equals("")) {
				ret = "";
			} else {
				byte[] temp = XXTEACommon.decryptBase64(key);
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

	public static byte[] decrypt(byte[] key) {
		if (key == null || key.length < 8 || ((key.length & 3) != 0))
			return null;
		int[] data = XXTEACommon.toIntArray(key);

		if (decode(data) == 0) {
			return XXTEACommon.delTempCode(XXTEACommon.toByteArray(data));
		}
		return null;
	}

	private static native int encode(int[] v);

	public static String encrypt(String key) {
		String ret = null;
		if (key != null) {
			if (key.equals("")) {
				ret = "";
			} else {
				byte[] temp = null;
				try {
					temp = encrypt(key.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return ret;
				}
				ret = XXTEACommon.encryptBase64(temp);
			}
		}
		return ret;
	}

	public static byte[] encrypt(byte[] key) {
		byte[] v = null;

		if (key == null || key.length == 0 || ((v = XXTEACommon.fillTempCode(key)).length == 0)) {
			return null;
		}

		byte[] ret = null;
		int[] data = XXTEACommon.toIntArray(v);

		if (encode(data) == 0) {
			ret = XXTEACommon.toByteArray(data);
		}
		return ret;
	}

}
