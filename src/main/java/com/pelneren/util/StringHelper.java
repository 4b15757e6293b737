/*
 * Static string helpers: joining with ';', dotted version comparison, MD5 hex digests, punctuation
 * masking, lenient number parsing, stream reading and byte-size formatting. compareVersion walks
 * both versions with SimpleStringSplitter and compares each segment through compareString, which
 * uses stripLeadingZeros to compare digit strings by length first.
 */
package com.pelneren.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

	public final static char SPLIT = ';';
	public final static char SECONDSPLIT = ':';

	/**
	 * Skips null or empty elements and puts ';' after every kept one, the last included, so {"a",
	 * "", "b"} gives "a;b;"; listToString follows the same rule.
	 */
	public static String arrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (String element : array) {
			if (!TextUtils.isEmpty(element)) {
				sb.append(element).append(SPLIT);
			}
		}
		return sb.toString();
	}

	/**
	 * Orders digit strings without parsing, so long segments cannot overflow: "010" vs "9" becomes
	 * "10" vs "9", and the longer one wins, returning 1.
	 */
	private static int compareString(String str1, String str2) {
		String newStr1 = stripLeadingZeros(str1);
		String newStr2 = stripLeadingZeros(str2);
		if (newStr1.length() < newStr2.length()) {
			return -1;
		} else if (newStr1.length() > newStr2.length()) {
			return 1;
		} else {
			return newStr1.compareTo(newStr2);
		}

	}

	/**
	 * Returns true if the dotted version strVCurrent is newer than strVTarget.
	 */
	public static boolean compareVersion(String strVCurrent, String strVTarget) {

		// A non-empty current beats an empty target; an empty current is never newer, even when
		// both are empty.
		if (!TextUtils.isEmpty(strVCurrent) && TextUtils.isEmpty(strVTarget)) {
			return true;
		} else if (TextUtils.isEmpty(strVCurrent)) {
			return false;
		}
		SimpleStringSplitter current = new SimpleStringSplitter(strVCurrent, '.');
		SimpleStringSplitter target = new SimpleStringSplitter(strVTarget, '.');
		int comparison = 0;
		while (true) {

			if (!current.hasNext() && !target.hasNext()) {

				// Every segment matched, so the versions are equal and current is not newer.
				return false;
			} else {
				// The shorter version is padded with "0", so "1.0" equals "1", and "1.2" vs "1.10"
				// compares 2 with 10 and returns false.
				comparison = compareString(current.hasNext() ? current.next() : "0", target
						.hasNext() ? target.next() : "0");
				if (comparison > 0) {
					return true;
				} else if (comparison < 0) {
					return false;
				}
			}

		}
	}

	public static boolean emailIsValid(String email) {
		return false;
	}

	public static String getMD5Key(String key) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char keeps only its low 8 bits before hashing; the result is 32 lowercase hex
		// digits.
		char[] chars = key.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] digest = messageDigest.digest(bytes);
		StringBuffer hexDigest = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int val = digest[i] & 0xff;
			// Pads bytes below 16 to two digits, e.g. 0x0a becomes "0a".
			if (val < 16)
				hexDigest.append("0");
			hexDigest.append(Integer.toHexString(val));
		}
		return hexDigest.toString();
	}

	/**
	 * Hashes the raw bytes to the same hex form, but throws RuntimeException instead of returning
	 * "" when MD5 is unavailable.
	 */
	public static String getMD5Key(byte[] key) {
		try {
			MessageDigest messageDigest =MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(key);
			byte bytes[] = messageDigest.digest();
			return toHexString(bytes, "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static String getString(String str) {
		// \pP matches any Unicode punctuation and each run becomes one '*', e.g. "a,,b!" becomes
		// "a*b*".
		Pattern pattern = Pattern.compile("\\pP+");
		Matcher m = pattern.matcher(str);
		return m.replaceAll("*");
	}

	private static String stripLeadingZeros(String comStr) {
		int pos = -1;
		// Stops at the last character even if it is '0', so "000" yields "0" and "007" yields "7".
		while (pos < comStr.length() - 1) {
			pos++;
			if (comStr.charAt(pos) != '0') {
				break;
			}
		}
		return comStr.substring(pos);
	}

	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String element : list) {
			if (!TextUtils.isEmpty(element)) {
				sb.append(element).append(SPLIT);
			}
		}
		return sb.toString();
	}

	public static double toDouble(String value, double defaultValue) {
		double d = defaultValue;
		try {
			// Null or malformed input throws inside the try and leaves the default; toFloat, toInt
			// and toLong behave the same.
			d = Double.valueOf(value);
		} catch (Exception e) {
		}
		return d;
	}

	public static float toFloat(String value, float defaultValue) {
		float f = defaultValue;
		try {
			f = Float.valueOf(value);
		} catch (Exception e) {
		}
		return f;
	}

	public static String toHashCode(String param) {
		return TextUtils.isEmpty(param) ? "-1" : String.valueOf(param
				.hashCode());

	}

	private static String toHexString(byte b[], String separator) {
		StringBuilder result = new StringBuilder();
		for (byte _b : b) {
			// The separator follows every byte, the last included.
			result.append(String.format("%02x", _b & 0xff)).append(separator);
		}
		return result.toString();
	}

	public static int toInt(String value, int defaultValue) {
		int i = defaultValue;
		try {
			i = Integer.valueOf(value);
		} catch (Exception e) {
		}
		return i;
	}

	public static long toLong(String value, long defaultValue) {
		long d = defaultValue;
		try {
			d = Long.valueOf(value);
		} catch (Exception e) {
		}
		return d;
	}

	public static String toString(InputStream input, String charset) {
		try {

			ByteArrayOutputStream bit = new ByteArrayOutputStream();
			int legth = -1;
			byte[] temp = new byte[512];
			// Reads to the end in 512-byte chunks; any I/O error or unsupported charset name
			// yields null.
			while ((legth = input.read(temp)) != -1) {
				bit.write(temp, 0, legth);
			}
			return new String(bit.toByteArray(), charset);
		} catch (Exception e) {
			return null;
		}

	}

	public static final String toUnitSize(long size) {
		String unit = "";
		if (size < 0) {
			return null;
		} else if (size < 1024) {
			unit = "B";
			return String.valueOf(size) + unit;
		} else {
			DecimalFormat df = new DecimalFormat("#.##");
			double value;
			// A zero shift means size is below 1 MiB, shown in K, e.g. 1536 gives "1.5K"; larger
			// sizes use M, e.g. 3145728 gives "3M".
			if (size >> 20 == 0) {
				value = (double) size / 1024;
				unit = "K";
			} else {
				value = (double) size / 1024 / 1024;
				unit = "M";
			}
			return df.format(value) + unit;
		}

	}

}
