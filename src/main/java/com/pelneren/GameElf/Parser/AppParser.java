/*
 * Reads a response through BaseResParser but extracts no results, so paser() fills only the header
 * fields.
 */
package com.pelneren.GameElf.Parser;

import java.io.InputStream;

public class AppParser extends  BaseResParser{

	public AppParser(InputStream is) {
		super(is);
	}

	@Override
	public void paserResults() {
	}

}
