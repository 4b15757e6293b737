/*
 * Converts between input streams, byte arrays and strings, and between epoch milliseconds and
 * "yyyy-MM-dd HH:mm:ss" text. The two stream readers drain a stream to its end in 4096-byte
 * chunks. The time methods build a new formatter on each call, so no state is shared between
 * calls.
 */
package com.pelneren.GameElf.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilHelper {

    public static String inputstreamToString(InputStream in) throws IOException {

        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        byte[] temp = new byte[4096];

        int bytes = 0;

        // read returns -1 only at end of stream, and each pass writes just the bytes actually
        // read, so a short final chunk adds no stale buffer data.
        while((bytes = in.read(temp, 0, temp.length)) != -1) {

            bo.write(temp, 0, bytes);

        }

        // The bytes are decoded with the platform default charset.
        return bo.toString();

    }
    
    
    public static String longToTimeStr(long now){
    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );  
            
    return sdf.format(new Date(now));
	}
    
    public static byte[] readDataFromStream(InputStream in) throws IOException{
    	
    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
    	
    	byte[] temp = new byte[4096];

        int bytes = 0;

        while((bytes = in.read(temp, 0, temp.length)) != -1) {

            bo.write(temp, 0, bytes);

        }

        return bo.toByteArray();
    }
	
    public static InputStream readDatafromByte(byte[] bytes){
    	
    	return new ByteArrayInputStream(bytes);
    	
    }
    
/**
 * Reverses longToTimeStr for text in the same pattern and default time zone; text that does not
 * match throws ParseException.
 */
public static long timeStringToLong(String stringTime) throws ParseException{
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        
        Date date = df.parse(stringTime);
         
        return date.getTime();
    }
   
}
