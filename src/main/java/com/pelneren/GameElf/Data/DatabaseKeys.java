/*
 * Collects the string names of the databases, tables and columns, the column type words and the
 * database version numbers as public constants with no behavior. Each group starts with its table
 * or database name and lists that table's columns below it. Several column strings repeat across
 * groups, such as qualified, modified, name, tid, sid, rid, image, imgsize and index1. A constant
 * therefore tells which table it was declared for, while its value may be shared with other
 * tables.
 */
package com.pelneren.GameElf.Data;

public class DatabaseKeys {
	/*
	 * 游戏列表
	 * 成员变量：name列表中名字			String
	 * 		 packagename游戏包名		String
	 * 		 ispreset是否为预置游戏
	 * 		 ishaverun是否运行过
	 */
	public static final String TABLE_GAME = "game_table";// 以下为table_game的参数
	/**
	 * The game table columns are name, packagename, ispreset, ishaverun, label and localVersion;
	 * the type words declared among them are not tied to any single column.
	 */
	public static final String COLUMN_NAME = "name";
	public static final String TYPE_TEXT = "TEXT";
	public static final String COLUMN_PACKAGENAME = "packagename";
	public static final String COLUMN_ISPRESET = "ispreset";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_BOOLEAN = "Boolean";
	public static final String TYPE_LONG = "LONG";
	public static final String COLUMN_IS_HAVA_RUN = "ishaverun";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_LOCAL_VERSION = "localVersion";

	/*
	 * 推荐列表
	 */
	public static final String TABLE_RECOMMEND = "recommend_table";// 以下为table_recommend类的参数
	/**
	 * The recommend table names its id column literally id, while the snapshot, video and ranking
	 * groups name the app id column qualified.
	 */
	public static final String COLUMN_RECOMMEND_ID = "id";// 推荐程序id
	public static final String COLUMN_STATUS = "status";// 应用状态值

	/*
	 * 用户信息列名
	 */
	public static final String COLUMN_USER_SESSION = "session";// 会话id
	/**
	 * Together with session above, type, token, uid and user match the keys PostData puts in the
	 * user object of each request; state is listed here but PostData does not send it.
	 */
	public static final String COLUMN_USER_TYPE = "type";
	public static final String COLUMN_USER_STATE = "state";
	public static final String COLUMN_USER_TOKEN = "token";
	public static final String COLUMN_USER_UID = "uid";
	public static final String COLUMN_USER = "user";
	/*
	 * app评价 应用评价记录
	 */
	public static final String TABLE_APP_EVALUATION = "app_evaluation_table";//进行过评价的应用
	/**
	 * Holds qualified, the same string as COLUMN_QUALIFIED on the next line, so a lookup through
	 * either constant reaches the same column.
	 */
	public static final String COLUMN_ID = "qualified";//游戏id
	public static final String COLUMN_QUALIFIED = "qualified";
	public static final String COLUMN_CHARGE = "charge";
	public static final String COLUMN_DLTIMES = "dltimes";//下载次数
	/*
	 * tribes 部落评价
	 */
	public static final String TABLE_TRIBE_EVALUATION = "tribe_evaluation_table";
	
	/**
	 * tid is also the value of COLUMN_TRIBE_ID and COLUMN_TRIBE_APPS_TID, so the tribe id has one
	 * column name in all three tribe tables.
	 */
	public static final String COLUMN_TRIBE_EVALUATION_ID = "tid";//tribe唯一id
	/**
	 * The evaluation table stores the app id under evaluation_qualified, not the plain qualified
	 * used by the app-side groups.
	 */
	public static final String COLUMN_APP_EVALUATION_QUALIFIED = "evaluation_qualified";//游戏唯一id
	public static final String COLUMN_APP_DOWNLOAD_COUNT = "download_count";//游戏下载次数
	public static final String COLUMN_APP_EVALUATION_COUNT = "evaluation_count";//评价次数
	public static final String COLUMN_TRIBE_EVALUATION_COUNT = "count";//部落评价次数
	
	public static final String COLUMN_DOWNLOAD_TYPE = "download_type";
	
	/*
	 * App版本更新备注
	 */
	public static final String COLUMN_VERSION_UPDESC = "updesc";
	
	/*
	 * 服务器回传app版本号
	 */
	public static final String COLUMN_SERVER_VERSION = "revision";

	
	/**
	 * 说明：此处为服务器需要保存的数据库
	 */
	public static final String DATABASE_NAME = "game_elf_20";
	/**
	 * Each database has its own version constant: this one pairs with DATABASE_NAME,
	 * DATABASE_CATEGORY_VERSION with db_category and DATABASE_SERVER_APP_VERSION with db_apps,
	 * while the blacklist name has none.
	 */
	public static final int	   DATABASE_VERSION = 1;
	/**
	 * 说明
	 * 1.服务器返回的应用列表
	 */
	public static final String TABLE_SERVER_APPS = "tb_apps";// 以下为table_apps的参数
	/**
	 * modified is also the timestamp column string of the category group, tb_app_snapshot and
	 * tb_app_video.
	 */
	public static final String COLUMN_MODIFIED_TIME = "modified";// 最后更新时间
	public static final String COLUMN_AD = "ad";
	public static final String COLUMN_SECURITY = "security";
	public static final String COLUMN_DESC = "description";
	public static final String COLUMN_APK_URL = "apk";// APK地址
	public static final String COLUMN_APK_SIZE = "apksize";// APK大小
	public static final String COLUMN_GUIDE = "guide";// 图解地址
	
	

	/**
	 * 缓存（分类列表）
	 */
	public static final String DATABASE_CATEGORY_NAME = "db_category";
	public static final int DATABASE_CATEGORY_VERSION = 1;
	public static final String COLUMN_CATEGORY_MODIFIED = "modified"; //分类的最后更新时间
	/**
	 * 说明
	 * 1.服务器返回的应用分类列表（tb_species）
	 * 2.服务器返回的分类详情（tb_species_apps）
	 */
	public static final String COLUMN_CATEGORY_ID = "sid";//分类的ID
	public static final String COLUMN_CATEGORY_NAME = "name";//名字
	public static final String COLUMN_CATEGORY_DESCRIPTION = "description";//描述
	/**
	 * index1 is shared with COLUMN_TRIBE_INDEX and COLUMN_TRIBE_APPS_INDEX.
	 */
	public static final String COLUMN_CATEGORY_INDEX = "index1";
	public static final String COLUMN_CATEGORY_ICON_URL = "icon";//Icon url
	public static final String COLUMN_CATEGORY_ICON_SIZE = "iconsize"; //icon 大小
	public static final String COLUMN_CATEGORY_APPS_QUALIFIED = "qualified";// 应用唯一id
	/**
	 * Same string sid as COLUMN_CATEGORY_ID, so tb_species and tb_species_apps name the category
	 * id column identically.
	 */
	public static final String COLUMN_CATEGORY_APPS_SID = "sid";// 应用分类 sid
	
    /**
     * 排行榜
     */
	public static final String TABLE_SERVER_RANKING = "tb_ranking_list";// 以下为table_ranking_list的参数
	/**
	 * rid is shared with COLUMN_APP_RANKING_RID, the column tb_app_ranking uses for the ranking
	 * list id.
	 */
	public static final String COLUMN_RANKING_LIST_RID = "rid";
	public static final String COLUMN_RANKING_LIST_NAME = "name";
	public static final String COLUMN_RANKING_LIST_VLABEL = "vlabel";
	/**
	 * Stored under index, whereas the category and tribe groups use index1.
	 */
	public static final String COLUMN_RANKING_LIST_INDEX = "index";
	public static final String COLUMN_RANKING_LIST_ICON = "icon";
	public static final String COLUMN_RANKING_LIST_ICON_SIZE = "iconsize"; //icon 大小
	
    /**
     * 应用被排布到排行榜rid qualified changes created
     */
	public static final String TABLE_SERVER_APP_RANKING = "tb_app_ranking";// 以下为table_app_ranking的参数
	public static final String COLUMN_APP_RANKING_RID = "rid";
	public static final String COLUMN_APP_RANKING_QUALIFIED = "qualified";
	public static final String COLUMN_APP_RANKING_RANKING = "ranking";
	public static final String COLUMN_APP_RANKING_CHANGES = "changes";
	public static final String COLUMN_APP_RANKING_CREATED = "created";
    
    /**
     * 部落列表 
     */
	public static final String TABLE_SERVER_TRIBE = "tb_tribes";// 以下为table_tribes的参数
	public static final String COLUMN_TRIBE_ID = "tid";
	public static final String COLUMN_TRIBE_NAME = "name";
    public static final String COLUMN_TRIBE_DESCRIPTION = "description";
    /**
     * The tribe icon columns use image and imgsize, the same strings as the snapshot image
     * columns, rather than the icon and iconsize of the category and ranking groups.
     */
    public static final String COLUMN_TRIBE_ICON_URL = "image";
    public static final String COLUMN_TRIBE_ICON_SIZE = "imgsize"; //icon 大小
    public static final String COLUMN_TRIBE_CREATED = "created";
    public static final String COLUMN_TRIBE_INDEX = "index1";
    
    /**
     * 部落关联应用表
     */
    public static final String TABLE_SERVER_TRIBE_APP = "tb_tribe_apps";// 以下为table_tribe_apps的参数
	 public static final String COLUMN_TRIBE_APPS_QUALIFIED = "qualified";// 应用唯一id
	 public static final String COLUMN_TRIBE_APPS_TID = "tid";
	 public static final String COLUMN_TRIBE_APPS_INDEX = "index1";
    
    /**
     * 应用截图
     */
	public static final String TABLE_SERVER_SNAPSHOT = "tb_app_snapshot";//table_app_snapshot
	public static final String COLUMN_APP_SNAPSHOT_QUALIFIED = "qualified";
	public static final String COLUMN_APP_SNAPSHOT_MODIFIED = "modified";
	public static final String COLUMN_APP_SNAPSHOT_IMAGE_URL = "image";
	public static final String COLUMN_APP_SNAPSHOT_IMGSIZE = "imgsize";
	
	
	/**
     * 应用视频表
     */
	public static final String TABLE_SERVER_VIDEO = "tb_app_video";//table_app_video
	public static final String COLUMN_APP_VIDEO_QUALIFIED = "qualified";
	public static final String COLUMN_APP_VIDEO_MODIFIED = "modified";
	public static final String COLUMN_APP_VIDEO_URL = "url";
	public static final String COLUMN_APP_VIDEO_NAME = "name";
	
	/**
     * 黑名单
     */
	public static final String DATABASE_BLACK_LIST_NAME = "blacklist";
	
	public static final String DATABASE_SERVER_APP_NAME = "db_apps";
	public static final int DATABASE_SERVER_APP_VERSION = 1;
	
	/**
	 * Table names for the category columns declared in the db_category group above.
	 */
	public static final String TABLE_SERVER_CATEGORY = "tb_species";
	public static final String TABLE_SERVER_CATEGORY_APP = "tb_species_apps";
	
    
}
