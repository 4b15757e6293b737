/*
 * Thin wrappers over MyLogger's five levels that prefix each message with the function name. For
 * example, logD(TAG, "decode", "decode fail") logs "[decode]->decode fail" under TAG.
 */
package com.pelneren.GameElf.util;

import com.pelneren.util.MyLogger;

public class GElfLog {
	
	public static void logD(String tag,String func,String msg)
	{
		MyLogger.logD(tag, "["+func+"]->"+msg);
	}
	public static void logI(String tag,String func,String msg)
	{
		MyLogger.logI(tag, "["+func+"]->"+msg);
	}
	public static void logE(String tag,String func,String msg)
	{
		MyLogger.logE(tag, "["+func+"]->"+msg);
	}
	public static void logW(String tag,String func,String msg)
	{
		MyLogger.logW(tag, "["+func+"]->"+msg);
	}
	public static void logV(String tag,String func,String msg)
	{
		MyLogger.logV(tag, "["+func+"]->"+msg);
	}

}
