/*
 * Checks that the server can be reached by sending a GET with a random cookie plus the URL-encoded
 * channel, IMSI and IMEI. It succeeds only when the response body, trimmed and parsed as a long,
 * equals that cookie.
 */
package com.pelneren.io;

import com.pelneren.encrypt.XXTEACommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Random;

public class NetConnectTryer {
	private NetConnectTryerConfig mConfig;

	public NetConnectTryer(NetConnectTryerConfig config) {
		mConfig = config;
	}

	public boolean doTest() {
		// Math.abs makes the cookie non-negative for every value except Long.MIN_VALUE, whose
		// absolute value is still negative.
		Long cookie = Math.abs(new Random().nextLong());
		String url = "";

		String channelID = "";
		String imsi = "";
		String imei = "";

		try {
			// Null config fields become empty strings, so the query always has all four
			// parameters. If encoding fails, any field not yet encoded stays empty.
			channelID = URLEncoder.encode(null == mConfig.mChannelID ? "" : mConfig.mChannelID, "utf-8");
			imsi = URLEncoder.encode(null == mConfig.mImsi ? "" : mConfig.mImsi, "utf-8");
			imei = URLEncoder.encode(null == mConfig.mImei ? "" : mConfig.mImei, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		url = String.format("%s?r=%s&c=%s&i=%s&e=%s", mConfig.mUrl, cookie, channelID, imsi, imei);
		HttpBox box = new HttpBox(url, HttpBox.ACTION_GET, "");

		int connRes = box.connect();
		byte[] resp;
		if (connRes == HttpURLConnection.HTTP_OK) {
			InputStream is = box.getInputstream();

			try {
				// The whole body is read, whatever length the server reported.
				resp = XXTEACommon.inputStreamTOByte(is);

				String responseStr = new String(resp);
				Long retCookie = Long.parseLong(responseStr.trim());
				
				// the server is expected to echo the random cookie back
				if (cookie.equals(retCookie)) {
					return true;
				}
			} catch (IOException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

}
