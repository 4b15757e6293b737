/*
 * Holds the server address, the interface path built from it, and a name and version for each
 * remote request method. setHost must run before SERVER_INTERFACE carries the host; until then it
 * holds only the "/taoist" path.
 */
package com.pelneren.GameElf.Io;

public class RequestHelper {

	public static String SERVER = "";
	public static String SERVER_INTERFACE = "/taoist";
	public static String INTERFACE = "/taoist";
	/** 设置服务器地址*/
	public static void setHost(String serverSta) {
		SERVER = serverSta;
		// Rebuilt from INTERFACE rather than appended to itself, so repeated calls don't stack the
		// path; host "h" gives "h/taoist".
		SERVER_INTERFACE = SERVER + INTERFACE;
	}

	/** 登录*/
	public static final String LOGIN_METHOD = "live";
	/**
	 * Each method name pairs with a version constant, all 1 here.
	 */
	public static final int LOGIN_METHOD_VER = 1;

	/**  下载结果汇报*/
	public static final String REPORT_DOWNLOAD_METHOD = "dlstate";
	public static final int REPORT_DOWNLOAD_METHOD_VER = 1;

	/**应用评分*/
	public static final String APP_GRADE_METHOD = "app_grade";
	public static final int APP_GRADE_METHOD_VER= 1;
	public static final String GET_APP_GRADES_METHOD="app_grades";
	public static final int GET_APP_GRADES_METHOD_VER = 1;
	public static final String TRIBE_GRADE_METHOD = "tribe_grade";
	public static final int TRIBE_GRADE_METHOD_VER= 1;
	public static final String GET_TRIBE_GRADES_METHOD ="tribe_grades";
	public static final int GET_TRIBE_GRADES_METHOD_VER= 1;

	/** 检测更新 */
	public static final String CHECK_APPS_UPDATE_METHOD = "vcheck";
	public static final int CHECK_APPS_UPDATE_METHOD_VER= 1;

	/** 获取专辑和新专辑  */
	public static final String GET_RECOMMEND_METHOD = "recommend";
	public static final int GET_RECOMMEND_METHOD_VER= 1;
	
	//增量升级
	public static final String CHECK_DB_UPDATE_METHOD = "dbcheck";
	public static final int CHECK_DB_UPDATE_METHOD_VER= 1;
}
