/*
 * Helpers that pass streams, strings and byte arrays through XXTEANative. One drains a stream and
 * decrypts it into a UTF-8 string; the others encrypt raw bytes or the UTF-8 bytes of a string.
 */
package com.pelneren.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UtilsEncrypt {
	/**
	 * Returns null if reading fails or the data does not decrypt, for example when its length is
	 * under 8 or not a multiple of 4.
	 */
	public static String decryptStreamToString( InputStream in ){
		String ret = null;
		try {
		    byte[] data = XXTEANative.decrypt(inputStreamToByte(in));
		    if( data != null ){
		        ret = new String(data,  "utf-8");
		    }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
	}
	/**
	 * Reads 4096-byte chunks until end of stream, keeping only the count each read returns; the
	 * stream is left open.
	 */
	private static byte[] inputStreamToByte(InputStream in) throws IOException{
		int BUFFER_SIZE = 4096;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];  
		int count = -1;  
		while((count = in.read(data,0,BUFFER_SIZE)) != -1)  
		    outStream.write(data, 0, count);  
		return outStream.toByteArray();
	}
	public static byte[] encryptByteArray( byte[] data ){
		return XXTEANative.encrypt( data );
	}
	/**
	 * A null value gives null, and "" also gives null, because XXTEANative.encrypt rejects empty
	 * arrays.
	 */
	public static byte[] encryptStringToByte( String value ){
		byte[] ret = null;
		if( value != null ){
			try {
				ret = XXTEANative.encrypt( value.getBytes("utf-8") );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
