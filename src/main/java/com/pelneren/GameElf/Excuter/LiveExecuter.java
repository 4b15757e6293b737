/*
 * Sends a POST request through NetExecuter, with the header from
 * DataZipAndEncode.getZipEncodeHeader(), and turns the response stream into whatever
 * LiveParser.paser() builds. The String and byte[] constructors differ only in the type of the
 * request body.
 */
package com.pelneren.GameElf.Excuter;

import com.pelneren.GameElf.Parser.LiveParser;
import com.pelneren.GameElf.util.DataZipAndEncode;
import com.pelneren.task.executer.ExecuterListener;
import com.pelneren.task.executer.NetExecuter;

import java.io.InputStream;

public class LiveExecuter extends NetExecuter {

	public LiveExecuter(String url, int type, String requestBody,
			ExecuterListener listener) {
		super(url, ACTION_POST, requestBody,
				DataZipAndEncode.getZipEncodeHeader(), listener);
	}
	public LiveExecuter(String url, int type, byte[] requestBody,
			ExecuterListener listener) {
		super(url, ACTION_POST, requestBody, DataZipAndEncode.getZipEncodeHeader(), listener);
	}
	@Override
	public Object analyseData(InputStream is) {
		// A null stream returns null without building a parser.
		return is == null? null :new LiveParser(is).paser();
	}

}
