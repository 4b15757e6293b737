/*
 * Keeps the game catalogue in one SQLite database, reached through a single process-wide instance,
 * and turns its rows into App, ranking, category, tribe, snapshot and video objects. init must run
 * first: it swaps in any downloaded .tmp copies of the two server database files, opens the main
 * database, creates the local tables if absent, and attaches the server files under the aliases
 * AppDb and categoryDb, which several joins use. Readers build each App from a cursor and then
 * fill in its snapshots and videos with further queries. Most methods lock on the instance, and
 * writes to the game table tell java.util.Observable observers what changed through an
 * ObserverData.
 */
package com.pelneren.GameElf.Manager;

import android.content.Context;
import android.database.Cursor;

import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppRanking;
import com.pelneren.GameElf.Data.CategoryBean;
import com.pelneren.GameElf.Data.DatabaseKeys;
import com.pelneren.GameElf.Data.ObserverData;
import com.pelneren.GameElf.Data.Ranking;
import com.pelneren.GameElf.Data.Snapshot;
import com.pelneren.GameElf.Data.TribeBean;
import com.pelneren.GameElf.Data.Video;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.Parser.TribeGradeParser;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.database.DatabaseHelper;
import com.pelneren.io.FileHelper;
import com.pelneren.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Extends Observable so other code can register for game-table changes; notifyObservers delivers
 * nothing unless setChanged was called just before, which is why each notification below follows a
 * setChanged call.
 */
public class DataManager extends Observable {

    String TAG = "DataManager";
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static DataManager instance = null;
    /**
     * Alias under which the db_apps file is attached; queries address its tables as AppDb.tb_apps.
     */
    private static final String SERVER_APP_DB = "AppDb";
    /**
     * Alias for the attached db_category file, used as categoryDb.tb_... in the ranking, category
     * and tribe joins.
     */
    private static final String SERVER_CATEGORY_DB = "categoryDb";
    /**
     * Null until init runs createDataBase, and replaced if createDataBase runs again; every query
     * method dereferences it without a check, so calling one before init throws
     * NullPointerException. attachDb also uses this object as its lock.
     */
    DatabaseHelper myAppHelper;
    /**
     * Set once from MyApplication.getInstans() and used only to resolve database file paths
     * through getDatabasePath.
     */
    Context context;

    private DataManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test, under the class lock, stops two threads that both saw null from each building
     * one. The context comes from MyApplication, so callers pass none.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(MyApplication.getInstans());
                }
            }
        }

        return instance;
    }

    /**
     * 转义双引号，用于拼接到以双引号括起的SQL字面量中
     */
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text null instead of throwing, and each double quote
        // is doubled so it stays inside a double-quoted literal: the value a"b becomes a""b.
        return String.valueOf(value).replace("\"", "\"\"");
    }

    /*************************** get App *********************************/

    /**
     * 根据游戏包名获取本地数据db中的游戏
     */
    public App getAppByIdInLocalServer(String qualified) {
        // Reads game_table alone, so the App carries only locally stored columns and, unlike the
        // other lookups, no snapshots or videos. Returns null when nothing matches; with several
        // matches only the first row is used.
        App app = null;

        synchronized (this) {
            Cursor cursor = myAppHelper
                    .rawQuery(
                            "select * from game_table where game_table.qualified=?",
                            new String[] { qualified });

            if (cursor != null && cursor.moveToNext()) {
                app = new App();
                app.changeCursor(cursor);
            }
            if (cursor != null)
                cursor.close();
        }

        return app;
    }

    /**
     * 根据游戏包名获取我的游戏
     */
    public App getAppById(String qualified) {
        App app = null;
        synchronized (this) {
            Cursor cursor = myAppHelper
                    .rawQuery(
                            "select * from game_table,tb_apps where game_table.qualified= tb_apps.qualified and game_table.qualified=?",
                            new String[] { qualified });

            // If the join with tb_apps finds no row, or the query returns null, that cursor is
            // closed and replaced by a game_table-only query, so a game stored locally but absent
            // from the server catalogue is still returned, just with fewer columns for
            // changeCursor to read.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null)
                    cursor.close();
                cursor = myAppHelper
                        .rawQuery(
                                "select * from game_table where qualified=?",
                                new String[] { qualified });
            }

            // Snapshots and videos are loaded through nested calls that lock on this same object;
            // Java monitors are reentrant, so holding the lock here does not block them.
            if (cursor != null && cursor.moveToNext()) {
                app = new App();
                app.changeCursor(cursor);
                app.setSnapshots(getSnapshotById(app.getId()));
                app.setVideos(getVideoById(app.getId()));
            }
            if (cursor != null)
                cursor.close();
        }
        return app;
    }

    /**
     * 获取我的游戏
     */
    public ArrayList<App> getMyApp() {
        // Takes no lock itself, though each nested snapshot and video lookup does. Games present
        // in both game_table and tb_apps are added first, in whatever order SQLite returns the
        // join.
        GElfLog.logI(TAG, "getMyApp", " begain");
        ArrayList<App> myAppList = new ArrayList<App>();
        Cursor corsor = myAppHelper
                .rawQuery(
                        "select * from game_table as a,tb_apps as b where a.qualified=b.qualified;",
                        null);
        if (corsor == null)
            GElfLog.logE(TAG, "getMyApp",
                    " error: dataBaseHelper.rawQuery return null");
        else {
            while (corsor != null && corsor.moveToNext()) {
                App app = new App();
                app.changeCursor(corsor);
                app.setSnapshots(getSnapshotById(app.getId()));
                app.setVideos(getVideoById(app.getId()));
                myAppList.add(app);
            }
            corsor.close();
        }

        // Second pass adds game_table rows whose qualified has no tb_apps match, so local games
        // missing from the server catalogue are still listed, after the matched ones and built
        // from game_table columns only.
        corsor = myAppHelper
                .rawQuery(
                        "select *from game_table as a where  a.qualified not in ( select a.qualified from game_table as a,tb_apps as b where a.qualified=b.qualified )",
                        null);

        if (corsor == null)
            GElfLog.logE(TAG, "getMyApp",
                    " error: dataBaseHelper.rawQuery return null");
        else {
            while (corsor != null && corsor.moveToNext()) {
                App app = new App();
                app.changeCursor(corsor);
                app.setSnapshots(getSnapshotById(app.getId()));
                app.setVideos(getVideoById(app.getId()));
                myAppList.add(app);
            }
            corsor.close();
        }

        return myAppList;
    }

    /**
     * 根据游戏包名获取服务器db中的游戏
     */
    public App getAppByIdInServerDb(String qualified) {
        // Reads tb_apps alone, so a result exists even for games never written to game_table; null
        // when the server catalogue lacks the name.
        App app = null;
        synchronized (this) {
            Cursor cursor = myAppHelper
                    .rawQuery(
                            "select * from tb_apps as a where a.qualified=?",
                            new String[] { qualified });

            if (cursor != null && cursor.moveToNext()) {
                app = new App();
                app.changeCursor(cursor);
                app.setSnapshots(getSnapshotById(app.getId()));
                app.setVideos(getVideoById(app.getId()));
            }
            if (cursor != null)
                cursor.close();
        }
        return app;
    }

    /**
     * 通过rid获取排行榜
     *
     * @param rid
     */
    public ArrayList<AppRanking> getRankingAppById(long rid) {
        ArrayList<AppRanking> rankingList = null;
        synchronized (this) {
            rankingList = new ArrayList<AppRanking>();
            // Needs attachDb to have run, because both tables are addressed through the categoryDb
            // and AppDb aliases. Rows come back highest ranking value first; an unknown rid yields
            // an empty list, never null.
            Cursor db_Corsor = myAppHelper
                    .rawQuery(
                            "select * from categoryDb.tb_app_ranking as a,AppDb.tb_apps as b where a.qualified=b.qualified and a.rid=?order by ranking desc",
                            new String[] { String.valueOf(rid) });
            GElfLog.logI(TAG, "getRankingAppById",
                    " myAppHelper.rawQuery count="
                            + (db_Corsor == null ? null : db_Corsor.getCount()));
            while (db_Corsor != null && db_Corsor.moveToNext()) {
                App app = new App();
                AppRanking ranking = new AppRanking();
                // One joined row feeds both objects: AppRanking reads its columns and App reads
                // its own from the same cursor position, then the App is attached to the ranking.
                ranking.changeCursor(db_Corsor);
                app.changeCursor(db_Corsor);
                app.setSnapshots(getSnapshotById(app.getId()));
                app.setVideos(getVideoById(app.getId()));
                ranking.setApp(app);
                rankingList.add(ranking);
            }

            if (db_Corsor != null)
                db_Corsor.close();
        }
        return rankingList;
    }

    /**************************
     * get App End
     *********************************/

    /**************************** DataBase ******************************/
    private void createDataBase() {
        GElfLog.logI(TAG, "createDataBase", "begain");
        // A db_category.tmp or db_apps.tmp file beside the live file replaces it: the live file is
        // deleted and the temporary one renamed into place. Inside init this happens before the
        // main database is opened and before attachDb, so the files are swapped before they are
        // attached.
        String db_categoryPathStr = context.getDatabasePath("db_category").getAbsolutePath();
        String db_appsPathStr = context.getDatabasePath("db_apps").getAbsolutePath();

        if (FileHelper.isExists(db_categoryPathStr + ".tmp")) {
            FileHelper.deleteFile(db_categoryPathStr);
            FileHelper.renameFile(db_categoryPathStr + ".tmp",
                    db_categoryPathStr);
        }
        if (FileHelper.isExists(db_appsPathStr + ".tmp")) {
            FileHelper.deleteFile(db_appsPathStr);
            FileHelper.renameFile(db_appsPathStr + ".tmp", db_appsPathStr);
        }

        // When game_elf_20 already exists, any helper still open is closed and the new one is
        // given the file's parent directory; otherwise the constructor without a path is used.
        // Both branches pass the same version constant.
        if (FileHelper.isExists(context.getDatabasePath(
                "game_elf_20").getAbsolutePath())) {
            if (myAppHelper != null) {
                myAppHelper.close();
                myAppHelper = null;
            }

            myAppHelper = new DatabaseHelper(context,
                    "game_elf_20", context.getDatabasePath("game_elf_20").getParent(),
                    DatabaseKeys.DATABASE_VERSION);
        } else
            myAppHelper = new DatabaseHelper(context,
                    "game_elf_20", DatabaseKeys.DATABASE_VERSION);

        // Opened here so that createTable and attachDb, which init calls next, can run statements
        // on it.
        myAppHelper.open();
    }

    /*************************** DataBase End ****************************/

    /******************************* Recommend *******************************/
    /**
     * 创建推荐游戏表
     *
     * @return false表示失败，true表示成功或表已经存在
     */
    public boolean createRecommendTable() {
        // The existence check and the create run under one lock, and an existing table returns
        // true untouched, so repeated init calls are harmless. The table has only the column id,
        // which holds a game's qualified name; getRecommendApp joins it against tb_apps.qualified.
        synchronized (this) {
            if (isTableExist("recommend_table"))
                return true;

            boolean res = myAppHelper.createTable("recommend_table",
                    "id", "TEXT", null, null);
            if (res == false)
                GElfLog.logE(TAG, "createRecommendTable",
                        "error:createRecommendTable failed");
            else
                GElfLog.logI(TAG, "createRecommendTable",
                        " createRecommendTable sucess");

            return res;
        }
    }

    public long insertRecommendApp(String qualified) {
        String[] columnArray = { "id" };
        String[] valuesArray = { qualified };
        // Takes no lock; returns whatever the helper's insert reports for the single id value.
        long rid = myAppHelper.insert("recommend_table", columnArray,
                valuesArray);
        return rid;
    }

    /**
     * Inserts one row per name with no transaction, so a failure partway leaves the earlier rows
     * stored; the per-row results are discarded.
     */
    public void insertRecommendApp(ArrayList<String> qualifieds) {
        GElfLog.logI(TAG, "insertApp ", " begain");
        for (String qualified : qualifieds) {
            insertRecommendApp(qualified);
        }
        GElfLog.logI(TAG, "insertApp ", " end");
    }

    public ArrayList<App> getRecommendApp() {
        ArrayList<App> myAppList = new ArrayList<App>();
        // Only recommended ids that also exist in tb_apps come back; ids missing from the
        // catalogue are dropped by the join without any log entry.
        Cursor corsor = myAppHelper
                .rawQuery(
                        "select * from recommend_table,tb_apps where recommend_table.id=tb_apps.qualified",
                        null);
        if (corsor == null)
            GElfLog.logE(TAG, "getRecommendApp",
                    " error: dataBaseHelper.rawQuery return null");
        else {
            while (corsor != null && corsor.moveToNext()) {
                App app = new App();
                app.changeCursor(corsor);
                app.setSnapshots(getSnapshotById(app.getId()));
                app.setVideos(getVideoById(app.getId()));
                myAppList.add(app);
            }
            corsor.close();
        }
        GElfLog.logI(TAG, "getRecommendApp", " appListSize=" + myAppList.size());
        return myAppList;
    }

    public boolean updateRecommendApp(ArrayList<String> qualifieds) {
        // Replaces the whole list: every row is deleted, then each given name is inserted again
        // one at a time; the method returns true whatever the delete and inserts report.
        myAppHelper.executeSQL("delete from recommend_table");
        for (String qualified : qualifieds)
            insertRecommendApp(qualified);

        return true;
    }

    /**************************** Recommend End **********************************/

    /************************************** Ranking ********************************************/

    /**
     * 获取排行榜的list
     */
    public ArrayList<Ranking> getRankingList() {
        ArrayList<Ranking> CategoryList = null;
        synchronized (this) {
            CategoryList = new ArrayList<Ranking>();
            // Reads every row of tb_ranking_list with the helper's plain query and builds each
            // Ranking from rid, name, vlabel, icon and iconsize, so these column names must match
            // the table exactly. A null cursor gives an empty list.
            Cursor db_Corsor = myAppHelper.query("tb_ranking_list");
            GElfLog.logI(TAG, "getCategoryBeans",
                    " categoryHelper.query corsor = "
                            + (db_Corsor == null ? null : db_Corsor.getCount()));
            while (db_Corsor != null && db_Corsor.moveToNext()) {
                Long rid = db_Corsor.getLong(db_Corsor
                        .getColumnIndex("rid"));
                String name = db_Corsor.getString(db_Corsor
                        .getColumnIndex("name"));
                String Vlabel = db_Corsor.getString(db_Corsor
                        .getColumnIndex("vlabel"));
                String Icon = db_Corsor.getString(db_Corsor
                        .getColumnIndex("icon"));
                int iconsize = db_Corsor.getInt(db_Corsor
                        .getColumnIndex("iconsize"));
                CategoryList.add(new Ranking(rid, name, Vlabel, Icon, iconsize));
            }

            if (db_Corsor != null)
                db_Corsor.close();
        }
        return CategoryList;
    }

    /********************************** Ranking Enc *******************************************/

    /*********************************** My App ********************************************/
    /**
     * 判断表是否存在
     *
     * @param tablestr
     */
    public boolean isTableExist(String tablestr) {
        synchronized (this) {
            // Delegates to the helper; the lock makes the check wait for any other locked
            // operation on this manager.
            return myAppHelper.checkTableExist(tablestr);
        }
    }

    /**
     * 创建游戏表game_table
     */
    public boolean createGameTable() {
        synchronized (this) {
            if (isTableExist("game_table"))
                return true;

            // field and fieldType are parallel arrays matched by index; status is INTEGER because
            // insertApp and updateApp store the status enum's ordinal. qualified is passed
            // separately as the key column, and every game_table lookup in this class filters on
            // it.
            String[] field = { "name",
                    "status", "localVersion",
                    "ispreset", "ishaverun",
                    "download_type" };
            String[] fieldType = { "TEXT",
                    "INTEGER", "TEXT",
                    "Boolean", "Boolean",
                    "INTEGER" };

            boolean res = myAppHelper.createTable("game_table",
                    "qualified", "TEXT", field,
                    fieldType);
            if (res == false)
                GElfLog.logE(TAG, "createGameTable",
                        "error:createGameTable failed");
            else
                GElfLog.logI(TAG, "createGameTable",
                        " createGameTable sucess");

            return res;
        }
    }

    /**
     * 向游戏bao表插入一个游戏
     *
     * @param app
     */
    public boolean insertApp(App app) {
        synchronized (this) {
            GElfLog.logI(TAG, "insertApp ", " begain");
            String[] columnArray = {"name",
                    "qualified", "status",
                    "localVersion",
                    "ispreset", "ishaverun",
                    "download_type" };
            // Values line up index by index with columnArray. Status is saved as its ordinal, so
            // reordering the status enum's constants would change the meaning of rows already
            // stored.
            Object[] valuesArray = {app.getName(), app.getId(),
                    app.getStatus().ordinal(), app.getLocalVersion(),
                    app.isPreset(), app.isHaveRun(), app.getDownloadType() };
            long insertRes = myAppHelper.insert("game_table", columnArray,
                    valuesArray);
            GElfLog.logI(TAG, "insertApp", " insert result = " + insertRes);

            // A non-positive result is only logged; the method still returns true, so callers such
            // as insertApps cannot detect the failure.
            if (insertRes <= 0) {
                GElfLog.logE(TAG, "insertApp", "insertApp error");
            }

            GElfLog.logI(TAG, "insertApp ", " end");
        }
        return true;
    }

    /**
     * 游戏插入数据到游戏表
     *
     * @param apps
     */
    public boolean insertApps(ArrayList<App> apps) {
        synchronized (this) {
            // All inserts share one transaction that is always marked successful, so rows that did
            // insert are committed even when others failed. Observers then receive
            // OBSERVER_WHAT_INSERT with the same list while this lock is still held.
            myAppHelper.beginTransaction();
            for (App app : apps) {
                insertApp(app);
            }
            myAppHelper.setTransactionSuccessful();
            myAppHelper.endTransaction();

            setChanged();
            notifyObservers(new ObserverData(ObserverData.OBSERVER_WHAT_INSERT,
                    apps));
        }
        return true;
    }

    /**
     * 更新游戏表中的一行游戏信息
     */
    public int updateApp(App app) {
        int updateRes;
        synchronized (this) {
            // Rewrites every column except qualified in the row whose qualified equals
            // app.getId(); the helper's count is returned as is, and observers are notified
            // whatever it is, even when no row matched.
            String[] columnArray = { "name",
                    "status", "localVersion",
                    "ispreset", "ishaverun",
                    "download_type" };
            Object[] valuesArray = { app.getName(), app.getStatus().ordinal(),
                    app.getLocalVersion(), app.isPreset(), app.isHaveRun(),
                    app.getDownloadType() };
            String[] conditionColumnArray = { "qualified" };
            String[] condionValueArray = { app.getId() };

            updateRes = myAppHelper.update("game_table", columnArray,
                    valuesArray, conditionColumnArray, condionValueArray);
            MyLogger.logI(TAG, "updateApp-> update app and notifyObservers id="
                    + app.getId());
        }
        // Outside the lock: observers lock the app lists, and a ranking reload holds one of them
        // while it queries this manager.
        setChanged();
        notifyObservers(new ObserverData(ObserverData.OBSERVER_WHAT_UPDATE, app));

        return updateRes;
    }

    /**
     * 根据包名删除mygame表中数据
     *
     * @param qualified
     */
    private void delAppById(String qualified) {
        // Private and without a transaction; the list version wraps calls to it in one transaction
        // and sends a single notification for the batch.
        synchronized (this) {
            String[] conditionColumnArray = { "qualified" };
            String[] condionValueArray = { qualified };
            int delRes = myAppHelper.delete("game_table",
                    conditionColumnArray, condionValueArray);
            GElfLog.logI(TAG, " delAppById",
                    " dataBaseHelper.delete return " + delRes);
        }
    }

    /**
     * 根据包名删除mygame表中某些数据
     *
     * @param qualifieds
     */
    public void delAppById(ArrayList<String> qualifieds) {
        synchronized (this) {
            // Every name is deleted inside one transaction; a name with no row is not an error,
            // only a zero count in the log. Observers get OBSERVER_WHAT_DELETE with the list as
            // passed in, including names that matched nothing.
            myAppHelper.beginTransaction();
            for (String qualified : qualifieds) {
                delAppById(qualified);
            }
            myAppHelper.setTransactionSuccessful();
            myAppHelper.endTransaction();

            setChanged();
            notifyObservers(new ObserverData(ObserverData.OBSERVER_WHAT_DELETE,
                    qualifieds));
        }
    }

    /**
     * 检查应用是否在game_table表中
     *
     * @param qualified
     */
    public boolean checkAppInMyGameDb(String qualified) {
        synchronized (this) {
            // Selects only qualified because only the presence of a row matters; the cursor is
            // closed on both return paths.
            Cursor cursor = myAppHelper
                    .rawQuery(
                            "select qualified from game_table as a where a.qualified=?",
                            new String[] { qualified });

            GElfLog.logI(TAG, "checkAppInServerDb",
                    " myAppHelper.rawQuery count="
                            + (cursor == null ? null : cursor.getCount()));

            if (cursor != null && cursor.moveToNext()) {
                if (cursor != null)
                    cursor.close();
                cursor = null;
                return true;
            }

            if (cursor != null)
                cursor.close();
            cursor = null;

            return false;
        }
    }

    /**************************** MyGame End ****************************************/

    /************************************** Snapshot ********************************************/
    /**
     * 根据qualified获取游戏的截图
     *
     * @param qualified
     */
    public ArrayList<Snapshot> getSnapshotById(String qualified) {
        ArrayList<Snapshot> snapshotList = null;
        synchronized (this) {
            // Returns a fresh list, empty rather than null when nothing matches. It fills the
            // snapshots of every App built in this class except the one from
            // getAppByIdInLocalServer.
            snapshotList = new ArrayList<Snapshot>();
            Cursor db_Corsor = myAppHelper
                    .rawQuery("select *from tb_app_snapshot where qualified=?",
                            new String[] { qualified });
            GElfLog.logI(TAG, "getSnapshotById",
                    " myAppHelper.rawQuery count="
                            + (db_Corsor == null ? null : db_Corsor.getCount()));
            while (db_Corsor != null && db_Corsor.moveToNext()) {
                Snapshot snapshot = new Snapshot();
                snapshot.changeCursor(db_Corsor);
                snapshotList.add(snapshot);
            }

            if (db_Corsor != null)
                db_Corsor.close();
        }

        return snapshotList;
    }

    /**************************** Snapshot End *****************************************/

    /*************************************** Video ********************************************/
    /**
     * 根据qualified，从数据库中取得Video
     *
     * @param qualified
     */
    public ArrayList<Video> getVideoById(String qualified) {
        // Returns null when nothing matches or the query returns null, as the game card expects.
        ArrayList<Video> videoList = null;
        synchronized (this) {
            // The list is created inside the lock even when the query returns null, so the isEmpty
            // test at the end never sees null.
            videoList = new ArrayList<Video>();
            Cursor db_Corsor = myAppHelper
                    .rawQuery("select *from tb_app_video where qualified=?",
                            new String[] { qualified });

            GElfLog.logI(TAG, "getVideoById",
                    " myAppHelper.rawQuery count="
                            + (db_Corsor == null ? null : db_Corsor.getCount()));

            while (db_Corsor != null && db_Corsor.moveToNext()) {
                Video video = new Video();
                video.changeCursor(db_Corsor);
                videoList.add(video);
            }

            if (db_Corsor != null)
                db_Corsor.close();
        }

        return videoList.isEmpty() ? null : videoList;
    }

    /**************************** Video End *********************************************/

    /****************************** category *******************************************/
    /**
     * 获取二级目录列表
     */
    public ArrayList<CategoryBean> getCategoryBeans() {
        ArrayList<CategoryBean> CategoryList = null;
        CategoryList = new ArrayList<CategoryBean>();
        // Unlike most readers here it takes no lock. Every tb_species row becomes a CategoryBean
        // from sid, name and icon; no rows or a null cursor give an empty list.
        Cursor db_Corsor = myAppHelper.query("tb_species");
        GElfLog.logI(TAG, "getCategoryBeans",
                " categoryHelper.query corsor = "
                        + (db_Corsor == null ? null : db_Corsor.getCount()));
        while (db_Corsor != null && db_Corsor.moveToNext()) {
            Long sid = db_Corsor.getLong(db_Corsor
                    .getColumnIndex("sid"));
            String category_name = db_Corsor.getString(db_Corsor
                    .getColumnIndex("name"));
            String category_icon = db_Corsor.getString(db_Corsor
                    .getColumnIndex("icon"));
            CategoryList.add(new CategoryBean(sid, category_name,
                    category_icon));
        }

        if (db_Corsor != null)
            db_Corsor.close();

        return CategoryList;
    }

    /**
     * 获取社群列表
     */
    public ArrayList<TribeBean> getTribeBeans() {
        ArrayList<TribeBean> TribeList = new ArrayList<TribeBean>();
        // Same pattern as getCategoryBeans, reading tid, name, image and description from
        // tb_tribes, also without the lock.
        Cursor db_Corsor = myAppHelper.query("tb_tribes");
        GElfLog.logI(TAG, "getTribeBeans",
                " categoryHelper.query corsor = "
                        + (db_Corsor == null ? null : db_Corsor.getCount()));
        while (db_Corsor != null && db_Corsor.moveToNext()) {
            Long tid = db_Corsor.getLong(db_Corsor
                    .getColumnIndex("tid"));
            String tribe_name = db_Corsor.getString(db_Corsor
                    .getColumnIndex("name"));
            String tribe_image = db_Corsor.getString(db_Corsor
                    .getColumnIndex("image"));
            String tribe_description = db_Corsor.getString(db_Corsor
                    .getColumnIndex("description"));
            TribeList.add(new TribeBean(tid, tribe_name, tribe_image,
                    tribe_description));
        }

        if (db_Corsor != null)
            db_Corsor.close();

        return TribeList;
    }

    /*************************** category End *******************************************/

    /**
     * 根据二级目录的id，获取游戏列表
     *
     * @param sid
     */
    public ArrayList<App> getAppByCategory(long sid) {
        ArrayList<App> AppList = new ArrayList<App>();
        // Relies on the attached aliases: membership comes from categoryDb and the game rows from
        // AppDb, so a member whose qualified is absent from tb_apps is left out. Each App also
        // gets its snapshots and videos.
        Cursor db_Corsor = myAppHelper
                .rawQuery(
                        "select * from categoryDb.tb_species_apps as a,AppDb.tb_apps as b where a.qualified=b.qualified and a.sid=?",
                        new String[] { String.valueOf(sid) });
        GElfLog.logI(TAG, "getAppByCategory",
                " myAppHelper.rawQuery count="
                        + (db_Corsor == null ? null : db_Corsor.getCount()));
        while (db_Corsor != null && db_Corsor.moveToNext()) {
            App app = new App();
            app.changeCursor(db_Corsor);
            app.setSnapshots(getSnapshotById(app.getId()));
            app.setVideos(getVideoById(app.getId()));
            AppList.add(app);
        }

        if (db_Corsor != null)
            db_Corsor.close();

        return AppList;
    }

    /**
     * 根据sid获取某一种类中所有app包名
     *
     * @param sid
     */
    public ArrayList<String> getPackageNameOfCategory(long sid) {
        ArrayList<String> qualifiedList = new ArrayList<String>();
        // Table names are unqualified here, so SQLite looks them up across the main and attached
        // databases. Returns only names, without the App building and media lookups of
        // getAppByCategory, and an empty list for an unknown sid.
        Cursor db_Corsor = myAppHelper
                .rawQuery(
                        "select qualified from tb_species as a ,tb_species_apps as b where a.sid=b.sid and a.sid=?",
                        new String[] { String.valueOf(sid) });
        GElfLog.logI(TAG, "getPackageNameOfCategory",
                " myAppHelper.rawQuery count="
                        + (db_Corsor == null ? null : db_Corsor.getCount()));
        while (db_Corsor != null && db_Corsor.moveToNext()) {
            String qualified = db_Corsor.getString(db_Corsor
                    .getColumnIndex("qualified"));
            qualifiedList.add(qualified);
        }

        if (db_Corsor != null)
            db_Corsor.close();

        return qualifiedList;
    }

    /**
     * 根据tid获取某一社群中所有app包名
     *
     * @param tid
     */
    public ArrayList<String> getPackageNameOfTribe(long tid) {
        ArrayList<String> qualifiedList = new ArrayList<String>();
        // Counterpart of getPackageNameOfCategory for tribes: the join through tb_tribes keeps
        // only memberships whose tid exists in that table.
        Cursor db_Corsor = myAppHelper
                .rawQuery(
                        "select qualified from tb_tribes as a ,tb_tribe_apps as b where a.tid=b.tid and a.tid=?",
                        new String[] { String.valueOf(tid) });
        GElfLog.logI(TAG, "getPackageNameOfTribe",
                " myAppHelper.rawQuery count="
                        + (db_Corsor == null ? null : db_Corsor.getCount()));
        while (db_Corsor != null && db_Corsor.moveToNext()) {
            String qualified = db_Corsor.getString(db_Corsor
                    .getColumnIndex("qualified"));
            qualifiedList.add(qualified);
        }

        if (db_Corsor != null)
            db_Corsor.close();

        return qualifiedList;
    }

    /**
     * 根据社群的tid获取游戏列表
     *
     * @param tid
     */
    public ArrayList<App> getAppByTribe(long tid) {
        ArrayList<App> AppList = new ArrayList<App>();
        // Counterpart of getAppByCategory: tribe membership from categoryDb, game rows from AppDb,
        // media loaded per App.
        Cursor db_Corsor = myAppHelper
                .rawQuery(
                        "select * from categoryDb.tb_tribe_apps as a,AppDb.tb_apps as b where a.qualified=b.qualified and a.tid=?",
                        new String[] { String.valueOf(tid) });
        GElfLog.logI(TAG, "getAppByTribe",
                " myAppHelper.rawQuery count="
                        + (db_Corsor == null ? null : db_Corsor.getCount()));
        while (db_Corsor != null && db_Corsor.moveToNext()) {
            App app = new App();
            app.changeCursor(db_Corsor);
            app.setSnapshots(getSnapshotById(app.getId()));
            app.setVideos(getVideoById(app.getId()));
            AppList.add(app);
        }

        if (db_Corsor != null)
            db_Corsor.close();

        return AppList;
    }

    /**
     * 没安装应用ID的list
     */
    public ArrayList<Map<String, String>> getUninstallApps() {
        synchronized (this) {
            // Lists every tb_apps row, with no filter on any install state. Each map holds the
            // qualified value under key id and the icon under key icon; a row is kept only when
            // both columns are found, which the query guarantees by naming them.
            ArrayList<Map<String, String>> uninstallList = new ArrayList<Map<String, String>>();
            String apptableName = "tb_apps";
            String appIdColName = "qualified";
            String appInfoColName = "icon";
            String key_id = "id";
            String key_info = "icon";

            Cursor appCorsor = myAppHelper.rawQuery("select " + appIdColName
                    + "," + appInfoColName + " from " + apptableName, null);

            while (appCorsor != null && appCorsor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                int id_index = appCorsor.getColumnIndex(appIdColName);
                if (id_index != -1) {
                    map.put(key_id, appCorsor.getString(id_index));

                    int icon_index = appCorsor.getColumnIndex(appInfoColName);
                    if (icon_index != -1) {
                        map.put(key_info, appCorsor.getString(icon_index));
                        uninstallList.add(map);
                    }
                }
            }

            if (appCorsor != null)
                appCorsor.close();

            return uninstallList;
        }
    }

    /**
     * 更新游戏的评分评论次数表
     *
     * @param qualified
     * @param downloadTime
     * @param contentStr
     */
    public boolean updateAppEvaluation(String qualified, long downloadTime,
            String contentStr) {
        synchronized (this) {
            // Matched by index, contentStr goes into evaluation_count and downloadTime into
            // download_count for the row keyed by qualified. Returns true only when the helper
            // reports at least one updated row.
            String[] columnArray = { "evaluation_count",
                    "download_count" };
            Object[] valuesArray = { contentStr, downloadTime };
            String[] conditionColumnArray = { "evaluation_qualified" };
            String[] condionValueArray = { qualified };

            int updateRes = myAppHelper.update("app_evaluation_table",
                    columnArray, valuesArray, conditionColumnArray,
                    condionValueArray);

            return updateRes > 0;
        }
    }

    /**
     * 删除游戏的评分评论次数
     *
     * @param qualified
     */
    public boolean delAppEvaluation(String qualified) {
        synchronized (this) {
            // The statement is built by concatenation, so the name passes through escapeSql before
            // being placed between double quotes. A false result from executeSQL is logged and
            // returned.
            String sql = "delete from " + "app_evaluation_table" + " where "
                    + "evaluation_qualified" + "=\"" + escapeSql(qualified) + "\"";

            boolean res = myAppHelper.executeSQL(sql);
            if (!res) {
                GElfLog.logE(TAG, "delAppEvaluation",
                        "error: executeSql return false");
                return false;
            }
            return true;
        }
    }

    /**
     * 根据包名获取游戏的评分评论次数
     *
     * @param qualified
     */
    public HashMap<String, Object> getAppArgsById(String qualified) {
        HashMap<String, Object> appMap = null;

        synchronized (this) {
            Cursor cursor = myAppHelper
                    .rawQuery(
                            "select * from app_evaluation_table where evaluation_qualified =?",
                            new String[] { qualified });

            // Returns null when the name has no row; otherwise a map with id, evaluation_count as
            // text and the download count under the key dltimes, which callers must use rather
            // than the column name.
            if (cursor != null && cursor.moveToNext()) {
                appMap = new HashMap<String, Object>();
                String evaluation_count = cursor
                        .getString(cursor
                                .getColumnIndex("evaluation_count"));
                long download_time = cursor.getLong(cursor
                        .getColumnIndex("download_count"));
                appMap.put("id", qualified);
                appMap.put("evaluation_count", evaluation_count);
                appMap.put("dltimes", download_time);
            }
            if (cursor != null)
                cursor.close();
        }

        return appMap;
    }

    /**
     * 将游戏的评论评分次数插入数据库
     *
     * @param qualified
     * @param downloadTime
     * @param contentStr
     */
    public boolean insertAppEvaluation(String qualified, long downloadTime,
            String contentStr) {
        synchronized (this) {
            // No column list is given, so the three values fill app_evaluation_table's columns in
            // their declared order: the name, then downloadTime, then contentStr. Both strings are
            // escaped and quoted; downloadTime is a long and is written as bare digits.
            String sql = "insert into " + "app_evaluation_table" + " values(\""
                    + escapeSql(qualified) + "\"," + downloadTime + ",\""
                    + escapeSql(contentStr) + "\")";

            boolean res = myAppHelper.executeSQL(sql);

            if (!res) {
                GElfLog.logE(TAG, "insertAppEvaluation",
                        "error: executeSql return false");
                return false;
            }
            GElfLog.logI(TAG, "insertAppEvaluation",
                    "sucess: executeSql return true");
            return true;
        }
    }

    /**
     * 删除社群的评分评论次数
     *
     * @param tid
     */
    public boolean delTribeEvaluation(String tid) {
        synchronized (this) {
            // Same pattern as delAppEvaluation, applied to tribe_evaluation_table and its tid
            // column.
            String sql = "delete from " + "tribe_evaluation_table" + " where "
                    + "tid" + "=\"" + escapeSql(tid) + "\"";

            boolean res = myAppHelper.executeSQL(sql);
            if (!res) {
                GElfLog.logE(TAG, "delAppEvaluation",
                        "error: executeSql return false");
                return false;
            }
            return true;
        }
    }

    /**
     * 根据社群的tid获取评分评论次数
     *
     * @param tid
     */
    public HashMap<String, Object> getTribeArgsById(String tid) {
        HashMap<String, Object> tribeMap = null;

        synchronized (this) {
            Cursor cursor = myAppHelper
                    .rawQuery(
                            "select * from tribe_evaluation_table where tid =?",
                            new String[] { tid });

            // Returns null when the tid has no row; otherwise the id plus the stored count string,
            // still in its colon-joined form, for example 3:0:1:5:2 for five grade counts.
            if (cursor != null && cursor.moveToNext()) {
                tribeMap = new HashMap<String, Object>();
                String tribe_count = cursor
                        .getString(cursor
                                .getColumnIndex("count"));
                tribeMap.put("id", tid);
                tribeMap.put("count", tribe_count);
            }
            if (cursor != null)
                cursor.close();
        }

        return tribeMap;
    }

    /**
     * 更新社群的评分评论次数
     *
     * @param bean
     */
    public boolean updateTribeEvaluation(TribeGradeParser.TribeArgsbean bean) {
        synchronized (this) {
            String[] columnArray = { "count" };
            // The five grade counts are joined with colons into one TEXT value: grades 3, 0, 1, 5
            // and 2 give 3:0:1:5:2. insertTribeEvaluation builds the same format, so
            // getTribeArgsById returns one shape whichever path wrote the row.
            Object[] valuesArray = { "" + bean.grades_0 + ":" + bean.grades_1
                    + ":" + bean.grades_2 + ":" + bean.grades_3 + ":"
                    + bean.grades_4 };
            String[] conditionColumnArray = { "tid" };
            String[] condionValueArray = { bean.id };

            int updateRes = myAppHelper.update("tribe_evaluation_table",
                    columnArray, valuesArray, conditionColumnArray,
                    condionValueArray);

            return updateRes > 0;
        }
    }

    /**
     * 将获得的社群评论评分次数插入数据库
     *
     * @param bean
     */
    public boolean insertTribeEvaluation(TribeGradeParser.TribeArgsbean bean) {
        synchronized (this) {
            String countStr = "" + bean.grades_0 + ":" + bean.grades_1 + ":"
                    + bean.grades_2 + ":" + bean.grades_3 + ":" + bean.grades_4;
            // Positional insert of the tid and then the count string, both escaped and quoted; the
            // count uses the same colon format as updateTribeEvaluation.
            String sql = "insert into " + "tribe_evaluation_table"
                    + " values(\"" + escapeSql(bean.id) + "\",\""
                    + escapeSql(countStr) + "\")";

            boolean res = myAppHelper.executeSQL(sql);

            if (!res) {
                GElfLog.logE(TAG, "insertTribeEvaluation",
                        "error: executeSql return false");
                return false;
            }
            return true;
        }
    }

    /**
     * 创建社群评分评论次数表
     */
    private boolean createTribeEvaluationTable() {
        // Takes no lock of its own; it is reached only from createTable inside init's lock, and
        // the nested isTableExist call re-enters that lock.
        if (isTableExist("tribe_evaluation_table"))
            return true;

        String[] field = { "count" };
        String[] fieldType = { "TEXT" };

        boolean res = myAppHelper.createTable("tribe_evaluation_table",
                "tid", "TEXT",
                field, fieldType);

        if (res == false)
            GElfLog.logE(TAG, "createTribeEvaluationTable",
                    "error:createTribeEvaluationTable failed");
        else
            GElfLog.logI(TAG, "createTribeEvaluationTable", " sucess");

        return res;
    }

    /**
     * 创建游戏评论评分次数表
     */
    private boolean createAppEvaluationTable() {
        // Creates evaluation_qualified as the key column, then evaluation_count as TEXT and
        // download_count as INTEGER, the names that updateAppEvaluation and getAppArgsById use.
        // Also called only under init's lock.
        if (isTableExist("app_evaluation_table"))
            return true;

        String[] field = { "evaluation_count",
                "download_count" };
        String[] fieldType = { "TEXT",
                "INTEGER" };

        boolean res = myAppHelper.createTable("app_evaluation_table",
                "evaluation_qualified", "TEXT", field,
                fieldType);

        if (res == false)
            GElfLog.logE(TAG, "createAppEvaluationTable",
                    "error: createAppEvaluationTable failed");
        else
            GElfLog.logI(TAG, "createAppEvaluationTable", " sucess");

        return res;
    }

    public void init() {
        // Order matters: the helper must exist before tables are created, and createDataBase must
        // have swapped in any downloaded server files before they are attached. attachDb(false)
        // sends no notification, so observers are not told at start.
        synchronized (this) {
            GElfLog.logI(TAG, "init", "begain");
            createDataBase();
            createTable();
            attachDb(false);

            GElfLog.logI(TAG, "init", "end");
        }
    }

    private void createTable() {
        GElfLog.logI(TAG, "createTable", "begain");
        // Each step returns true early when its table already exists, so a repeated init leaves
        // stored data alone; failures are only logged inside each method.
        createGameTable();
        createRecommendTable();
        createAppEvaluationTable();
        createTribeEvaluationTable();
    }

    public void attachDb(boolean isNotify) {
        // Locks on the helper object rather than on this manager, so it does not wait for the
        // manager's lock. Each alias is detached before it is attached; whatever executeSQL
        // reports for the detach is ignored, and attaching afresh makes the alias point at the
        // file now on disk.
        synchronized (myAppHelper) {
            GElfLog.logI(TAG, "attachDb", "");
            String appdbPath = context.getDatabasePath(
                    "db_apps").getAbsolutePath();
            String categorydbPath = context.getDatabasePath(
                    "db_category").getAbsolutePath();

            myAppHelper.executeSQL("detach " + "\"" + SERVER_APP_DB + "\"");
            boolean res1 = myAppHelper.executeSQL("attach " + "\"" + appdbPath
                    + "\" as " + "\"" + SERVER_APP_DB + "\"");
            if (!res1)
                GElfLog.logE(TAG, "attachDb",
                        " error: attach SERVER_APP_DB  return false");

            myAppHelper.executeSQL("detach " + "\"" + SERVER_CATEGORY_DB
                    + "\"");
            boolean res3 = myAppHelper.executeSQL("attach " + "\""
                    + categorydbPath + "\" as " + "\"" + SERVER_CATEGORY_DB
                    + "\"");
            if (!res3)
                GElfLog.logE(TAG, "attachDb",
                        " error: attach SERVER_CATEGORY_DB  return false");
        }

        // With isNotify set, observers receive OBSERVER_WHAT_ATTACH with a null payload after the
        // helper lock is released, so they can reread data that comes from the attached files.
        if (isNotify) {
            setChanged();
            notifyObservers(new ObserverData(ObserverData.OBSERVER_WHAT_ATTACH, null));
        }
    }

    /**
     * 检查应用是否在tb_apps表中
     */
    public boolean checkAppInServerDb(String qualified) {
        synchronized (this) {
            // Same presence test as checkAppInMyGameDb but against tb_apps; the cursor is closed
            // before either return.
            Cursor cursor = myAppHelper
                    .rawQuery(
                            "select qualified from tb_apps as a where a.qualified=?",
                            new String[] { qualified });

            GElfLog.logI(TAG, "checkAppInServerDb",
                    " myAppHelper.rawQuery count="
                            + (cursor == null ? null : cursor.getCount()));

            if (cursor != null && cursor.moveToNext()) {
                if (cursor != null)
                    cursor.close();
                cursor = null;
                return true;
            }

            if (cursor != null)
                cursor.close();
            cursor = null;

            return false;
        }

    }

}
