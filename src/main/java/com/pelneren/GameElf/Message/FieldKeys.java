/*
 * Collects the string keys under which background data is stored: registration state, terminal id,
 * app list id and timestamp, login data, and upload and online-check timings.
 */
package com.pelneren.GameElf.Message;

/**
 * Changing any of these strings makes values already stored under the old key unreachable.
 */
public class FieldKeys {
	
	/***
	 * 后台程序一些数据存储的Keys	
	 */
	
	//是否已经注册Key值
	public static final String KEY_REGISTER = "isRegiste";
	//终端Id
	public static final String KEY_UUID = "uuid";
	//应用列表id
	public static final String KEY_APPLISTID = "appListId";
	//应用列表时间戳
	public static final String KEY_APPLISTTIMESTAMP = "appListTimeStamp";
	
	//登录数据Key值
	public static final String KEY_LOGINDATA = "loginData";
	//上传数据时间间隔Key值
	public static final String KEY_UPLOADINTERVALTIME = "upLoadIntervalTime";
	//统计数据上传阈值Key值
	public static final String KEY_UPLOADMAX = "upLoadMax";
	//统计数据上传阈值Key值
	public static final String KEY_UPLOADMIN = "upLoadMin";
	//在线检测时间Key值
	public static final String KEY_CHECKINTERVALTIME = "checkIntervalTime";
}
