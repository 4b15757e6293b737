/*
 * Compresses a whole byte array in one call.
 */
package com.pelneren.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of a byte array in memory.
 */
public class GzipHelper {

	/**
	 * Returns null when compressing fails.
	 */
	public static byte[] gzipByteArray(byte[] data) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			// close must come before toByteArray, since it writes the gzip trailer; reading
			// earlier gives truncated data. data must not be null; only IOException is turned into
			// null.
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
