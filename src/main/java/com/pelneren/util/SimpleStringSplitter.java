/*
 * Splits a string on one delimiter character and acts as its own single-pass Iterator, since
 * iterator() returns this object and its position only moves forward.
 */
package com.pelneren.util;

import java.util.Iterator;

public final class SimpleStringSplitter implements Iterable<String>,
		Iterator<String> {
	private final char mDelimiter;

	private int mPosition;

	private final int mLength;

	private final char[] values;

	public SimpleStringSplitter(String s, char delimiter) {
		mLength = s.length();
		mDelimiter = delimiter;
		values = s.toCharArray();
	}

	@Override
	public boolean hasNext() {
		if(mPosition<mLength){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public Iterator<String> iterator() {
		return this;
	}

	@Override
	public String next() {

		String next="";
		// Empty pieces between adjacent delimiters are skipped, but if only delimiters remain an
		// empty string is still returned, e.g. "a.." yields "a" and then "".
		do{
			int start = mPosition;
			int end = mPosition;
			while (mLength > end && mDelimiter != values[end]) {
				end++;
			}
			next = String.valueOf(values, start, end - start);
			// skip past the delimiter
			mPosition = end + 1;
		}while(next.length()==0 && mPosition<mLength);
		
		return next;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
