/*
 * Static helpers for request and response bodies. decode and encrypt pass bytes to XXTEANative,
 * gzipByteArray and unzipByteArray handle GZIP, and getZipEncodeHeader picks the Content-Type from
 * a GElfSettings flag. No method here calls another, so the order of compression and encryption is
 * left to the caller. Caught exceptions are printed, and the method returns null or partial bytes
 * instead of throwing.
 */
package com.pelneren.GameElf.util;

import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.encrypt.XXTEANative;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class DataZipAndEncode {

	final static String TAG = "DataZipAndEncode";
	/**
	 * Returns null for null input, and also when XXTEANative.decrypt throws after the failure is
	 * logged through GElfLog. Callers must check for null.
	 */
	public static byte[] decode(byte[] bval){
		byte[] tmp = null ;
		if(bval != null)
		{
			try
			{
			    tmp=XXTEANative.decrypt(bval);	

			}
			catch(Exception e)
			{
				GElfLog.logD(TAG,"decode", "decode fail");
				e.printStackTrace();
			}
		}
		return tmp;
	}
	
	/**
	 * Same contract as decode: null input or a thrown exception gives null.
	 */
	public static byte[] encrypt(byte[] bval){
		byte[] tmp = null ;
		if(bval != null)
		{
			try
			{	 
			      tmp=XXTEANative.encrypt(bval);
			}
			catch(Exception e)
			{
				GElfLog.logD(TAG,"encrypt", "encode fail");
				e.printStackTrace();
			}
		}
		return tmp;
	}
	
	/*
	 * return http请求的Header属性 
	 */
	public static Header[] getZipEncodeHeader(){

		// Builds a one-element array whose Content-Type ends in .zx only when isSencryptAndZip()
		// is set.
		return new Header[]{GElfSettings.getInstans().isSencryptAndZip()? ((Header) new BasicHeader(
				"Content-Type", "application/taoist.j.zx")) :((Header) new BasicHeader(
						"Content-Type", "application/taoist.j"))};
	}
	
	 /** 
     * 数据gzip的压缩 
     * @param buff
     */  
    public static byte[] gzipByteArray(byte[] buff)
    {  
        //将要压缩的内容写成byte数组  
        ByteArrayOutputStream gzipOutputStream = new ByteArrayOutputStream();  
        // The GZIP stream must be closed before toByteArray so that its buffered data and trailer
        // get written. On IOException, the bytes written so far are returned.
        try {  
            //将压缩后的内容写入到 zipOutputStream  
            GZIPOutputStream zipOutputStream = new GZIPOutputStream(gzipOutputStream);  
            //将内容写入  
            zipOutputStream.write(buff);  
            //关闭gzip修改流  
            zipOutputStream.close();  
            //关闭byteArrayOutputStream流  
            gzipOutputStream.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        //返回压缩后的byte[]数据  
        return gzipOutputStream.toByteArray();  
    }  
    
    /** 
     * 数据gzip的解压缩 
     */  
    public static byte[] unzipByteArray(byte[] buff)
    {  
        //初始化一个byte[]流，内容是buff  
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buff);  
        ByteArrayOutputStream outputStream = null;  
        try {  
            //GZIPInputStream流读取它,解压缩  
            GZIPInputStream gzipInputStream;  
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);  
            //新建一个待写出的byteArrayOutputStream流  
            outputStream = new ByteArrayOutputStream();  
            //读取gzipInputStream存入bs  
            byte[] bs = new byte[1024];  
            int len = -1;  
            //将gzipInputStream内容读取并写入  
            while ((len = gzipInputStream.read(bs)) > 0) {  
                outputStream.write(bs, 0, len);  
            }  
            gzipInputStream.close();  
            outputStream.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
            // not gzip data, or cut short: nothing is unzipped
            return null;
        }  
        //返回解压缩后的byte[]数据  
        return outputStream.toByteArray();  
    }  
}
