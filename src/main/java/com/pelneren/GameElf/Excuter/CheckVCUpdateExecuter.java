/*
 * Sends a POST request through NetExecuter, with the header from
 * DataZipAndEncode.getZipEncodeHeader(), and turns the response stream into whatever
 * CheckVCUpdateParser.paser() builds. The String and byte[] constructors differ only in the type
 * of the request body.
 */
package com.pelneren.GameElf.Excuter;

import com.pelneren.GameElf.Parser.CheckVCUpdateParser;
import com.pelneren.GameElf.util.DataZipAndEncode;
import com.pelneren.task.executer.ExecuterListener;
import com.pelneren.task.executer.NetExecuter;

import java.io.InputStream;

public class CheckVCUpdateExecuter extends NetExecuter {

	public CheckVCUpdateExecuter(String url, int type, String requestBody,
			ExecuterListener listener) {
		super(url, ACTION_POST, requestBody,
				DataZipAndEncode.getZipEncodeHeader(), listener);
	}
	public CheckVCUpdateExecuter(String url, int type, byte[] requestBody,
			ExecuterListener listener) {
		super(url, ACTION_POST, requestBody, DataZipAndEncode.getZipEncodeHeader(), listener);
	}
	@Override
	public Object analyseData(InputStream is) {
		// A null stream returns null, so no parser is built for it.
		return is == null? null :new CheckVCUpdateParser(is).paser();
	}

}
