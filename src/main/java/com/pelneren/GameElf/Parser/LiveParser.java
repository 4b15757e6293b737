/*
 * Turns the live method's JSON reply into the shared result object, reading only the first entry
 * of results.
 */
package com.pelneren.GameElf.Parser;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Reads the reply of the live method: the error, method and message of the first result, and
 * the user's token, which the header does not carry over.
 */
public class LiveParser extends BaseResParser {

	public LiveParser(InputStream is) {
		super(is);
	}

	@Override
	public void paserResults() {
		try {
			// Only index 0 is read; further entries in results are ignored.
			JSONObject ret = json.getJSONArray("results").getJSONObject(0);
			result.setError(ret.getInt("error"));
			result.setMethod(ret.getString("method"));
			result.setMessage(ret.getString("message"));
			// optJSONObject gives null when user is absent, so a reply without it leaves the
			// stored token unchanged.
			JSONObject user = json.optJSONObject("user");
			if (user != null && user.has("token")) {
				result.getUser().setToken(user.getString("token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
