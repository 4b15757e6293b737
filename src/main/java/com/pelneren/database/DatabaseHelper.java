package com.pelneren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;

import com.pelneren.io.FileHelper;
import com.pelneren.util.MyLogger;

/**
 * Wraps one SQLiteDatabase. Except checkTableExist, methods use the database field directly, so
 * open() must run first. Before that, most of them reach their catch block and return their
 * failure value.
 */
public class DatabaseHelper {
	public static final int ORDER_TYPE_ASC = 1;
	public static final int ORDER_TYPE_DESC = 2;
	public static final int ORDER_TYPE_DEFAULT = 0;
	Context mContext;
	private SQLiteDatabase database;
	private String dbName;
	private String dbPath;
	private MyHelper helper;
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context object
	 * @param name
	 *            Database name
	 * @param version
	 *            Database version
	 */
	public DatabaseHelper(Context context, String name, int version) {
		try {
			mContext=context;
			helper = new MyHelper(context, name, null, version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbName = name;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context object
	 * @param name
	 *            Database name
	 * @param path
	 *            Database path
	 * @param version
	 *            Database version
	 */
	public DatabaseHelper(Context context, String name, String path, int version) {
		// Keeping both name and path makes open() use openOrCreateDatabase on path + "/" + name
		// instead of the helper, so MyHelper's onCreate and onUpgrade do not run for that file.
		try {
			mContext=context;
			helper = new MyHelper(context, name, null, version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbName = name;
		dbPath = path;
	}

	/**
	 * Builds ContentValues from parallel arrays and returns null when checkTwoArrayIsSameLenght
	 * fails. Types not listed, including null, are stored as SQL NULL. Iteration runs from the
	 * end, so with a repeated key the earlier index wins: keys {"a","a"} and values {1,2} store
	 * a=1.
	 */
	private ContentValues changeInfoToValues(String keys[],
			Object values[]) {
		ContentValues contentValues = null;
		boolean sameLength = checkTwoArrayIsSameLenght(keys,
				values);

		if (!sameLength) {
			contentValues = null;
		} else {
			contentValues = new ContentValues();
			for (int i = keys.length - 1; i >= 0; i--) {
				Object value = values[i];

				if (value instanceof String) {
					contentValues.put(keys[i],
							(String) value);
				} else if (value instanceof Integer) {
					contentValues.put(keys[i],
							(Integer) value);
				} else if (value instanceof Long) {
					contentValues.put(keys[i],
							(Long) value);
				} else if (value instanceof Float) {
					contentValues.put(keys[i],
							(Float) value);
				} else if (value instanceof Double) {
					contentValues.put(keys[i],
							(Double) value);
				} else if (value instanceof Boolean) {
					contentValues.put(keys[i],
							(Boolean) value);
				} else if (value instanceof byte[]) {
					contentValues.put(keys[i],
							(byte[]) value);
				} else if (value instanceof Byte) {
					contentValues.put(keys[i],
							(Byte) value);
				} else {
					contentValues.putNull(keys[i]);
				}
			}
		}

		return contentValues;
	}

	/**
	 * An empty key array also counts as a mismatch, so a row with no columns is rejected.
	 */
	private boolean checkTwoArrayIsSameLenght(String keys[],
			Object values[]) {
		boolean isSame = true;
		if (keys == null || values == null
				|| keys.length == 0
				|| keys.length != values.length) {
			isSame = false;
			return isSame;
		}
		return isSame;
	}

	// 生成形如"insert into tname (id,name,sex)values('12','小丽','男')"
	public static String createInsertSQL(String table, String[] columns,
			String[] values) {
		if (columns == null || columns.length == 0) {
			return null;
		}

		if (values == null || values.length == 0) {
			return null;
		}

		String sql = "insert into " + table + "(" + createValuesText(columns)
				+ ")values(" + createValuesText(values) + ")";
		return sql;
	}

	/**
	 * Joins with commas and no spaces: {"a","b","c"} gives "a,b,c". A null element appears as
	 * "null". A null or empty array gives null.
	 */
	public static String createValuesText(String[] values) {
		if (values == null || values.length == 0) {
			return null;
		}

		String texts = null;
		for (String value : values) {
			texts = texts != null ? (texts + "," + value) : value;
		}

		return texts;
	}

	// 按照 whereStr=? and ...进行拼接
	private String toConditionByArray(String whereStr[]) {
		try {
			if (whereStr == null || whereStr.length == 0) {
				return null;
			}
			StringBuilder whereValues = new StringBuilder();
			for (int index = whereStr.length - 1; index > 0; index--) {
				whereValues.append(whereStr[index]).append("=? and ");
			}
			whereValues.append(whereStr[0]).append("=?");
			return whereValues.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 开始事务
	 */
	public void beginTransaction() {
		try {
			database.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查表是否存在
	 * 
	 * @param tabName
	 * @return true - 存在；false - 不存在
	 */
	public boolean checkTableExist(String tabName) {
		// Opens lazily through the helper, even when a path was given. Any exception, including a
		// null tabName, yields false. The match on sqlite_master is exact and case-sensitive after
		// trim.
		boolean result = false;
		if (database == null) {
			database = helper.getWritableDatabase();
		}

		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = database.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 关闭数据表访问(close database and database helper)
	 * 
	 * @return true - success; false - fail
	 */
	public boolean close() {
		// If the database was never opened, database.close() throws before the helper is closed
		// and false is returned.
		boolean result = false;
		try {
			database.close();
			helper.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 创建数据表
	 * 
	 * @param sql
	 *            - the sql syntax
	 * @return true - success; false - fail
	 */
	public boolean createTable(String sql) {
		boolean result = false;

		try {
			result = executeSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 创建数据表
	 * 
	 * @param tabName
	 *            - table name
	 * @param primaryColName
	 *            - primary column name
	 * @param primaryColType
	 *            - primary column type, null means
	 *            "INTEGER PRIMARY KEY AUTOINCREMENT"
	 * @return true - success; false - fail
	 */
	public boolean createTable(String tabName, String primaryColName,
			String primaryColType) {
		boolean result = false;

		try {
			result = createTable(tabName, primaryColName, primaryColType, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 创建数据表
	 * 
	 * @param tabName
	 *            - table name
	 * @param primaryColName
	 *            - primary column name
	 * @param primaryColType
	 *            - primary column type, null means
	 *            "INTEGER PRIMARY KEY AUTOINCREMENT"
	 * @param colNames
	 *            - other column names, such as "name", "sex"
	 * @param colTypes
	 *            - other column types, such as "text", "integer"
	 * @return true - success; false - fail
	 */
	public boolean createTable(String tabName, String primaryColName,
			String primaryColType, String colNames[], String colTypes[]) {
		// Extra columns are appended in reverse order. For names {"name","sex"} and types
		// {"text","integer"} the result is "CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY KEY
		// AUTOINCREMENT,sex integer,name text)". If the lengths differ, all extra columns are
		// dropped. An existing table is left unchanged and true is still returned.
		boolean result = false;

		if (tabName == null || primaryColName == null) {
			Log.e(TAG, "Parameters are valid!");
			return result;
		}

		StringBuilder sqlToCreateTab = new StringBuilder();
		sqlToCreateTab.append("CREATE TABLE IF NOT EXISTS ").append(tabName)
				.append(" (").append(primaryColName).append(" ")
				.append(primaryColType != null ? (primaryColType + " PRIMARY KEY")
						: "INTEGER PRIMARY KEY AUTOINCREMENT");
		if (colNames != null && colTypes != null
				&& colNames.length == colTypes.length) {
			for (int index = colNames.length - 1; index >= 0; index--) {
				sqlToCreateTab.append(",").append(colNames[index]).append(" ")
						.append(colTypes[index]);
			}
		}
		sqlToCreateTab.append(")");
		try {
			result = executeSQL(sqlToCreateTab.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 创建数据表
	 * 
	 * @param tabName
	 *            - table name
	 * @param primaryColName
	 *            - primary column name
	 * @param colNames
	 *            - other column names, such as "name", "sex"
	 * @param colTypes
	 *            - other column types, such as "text", "integer"
	 * @return true - success; false - fail
	 */
	public boolean createTable(String tabName, String primaryColName,
			String colNames[], String colTypes[]) {
		boolean result = false;

		try {
			result = createTable(tabName, primaryColName, null, colNames,
					colTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * delete all data from the table
	 * 
	 * @param tableName
	 * @return the row numbers which was delete in the table,-1 means fail
	 */
	public int delete(String tableName) {
		// With null keys there is no WHERE clause, so every row of the table is removed.
		int result = -1;
		try {
			result = delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * delete some data which match the specific condition from the database
	 * 
	 * @param tableName
	 * @param keys
	 *            : such as id,name ...
	 * @param args
	 *            ,such as 12,tom ... 注意：参数都是按照相等处理
	 * @return the row numbers which was delete in the table,-1 means fail
	 */
	public int delete(String tableName, String keys[], String args[]) {
		int result = -1;
		if (tableName != null) {
			// Args must follow the reversed placeholder order of toConditionByArray.
			String where = toConditionByArray(keys);
			try {
				result = database.delete(tableName, where, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 删除数据表
	 * 
	 * @param tabName
	 *            - table name
	 * @return true - success; false - fail
	 */
	public boolean drop(String tabName) {
		boolean result = false;

		if (tabName == null) {
			return result;
		}

		StringBuilder sql = new StringBuilder();
		// IF EXISTS makes dropping a missing table report true as well.
		sql.append("DROP TABLE IF EXISTS ").append(tabName);
		try {
			result = executeSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 结束事务
	 */
	public void endTransaction() {
		try {
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Execute SQL statement
	 * 
	 * @param sql
	 *            - SQL Syntax
	 * @return true - success; false - fail
	 */
	public boolean executeSQL(String sql) {
		// Errors are logged, not thrown; false is the only failure signal.
		boolean result = false;
		try {
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Get the version of opened database
	 * 
	 * @return version of opened database
	 */
	public int getDbVersion() {
		// Reports 1 when nothing is open, not the version given to the helper.
		int version = 1;
		if (database != null) {
			version = database.getVersion();
		}

		return version;
	}

	/**
	 * insert some data into the database
	 * 
	 * @param tableName
	 * @param initialValues
	 *            : the data will been insert into databse
	 * @return row id of the inserted row, -1 means failed
	 */
	public long insert(String tableName, ContentValues initialValues) {
		long result = -1;
		try {
			result = database.insert(tableName, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * insert a row into a table, both keys and values should not be empty
	 * 
	 * @param tableName
	 * @param keys
	 *            : such as "id","name",should not be empty
	 * @param values
	 *            : such as 12,DRO104,should not be empty
	 * @return row id for the added row, or the value -1 if an error occurred
	 */
	public long insert(String tableName, String[] keys, Object[] values) {
		// Rejected arrays give -1 without touching the database.
		long result = -1;
		// 开始插入数据
		ContentValues contentValues = changeInfoToValues(keys, values);

		if (contentValues != null) {
			try {
				result = insert(tableName, contentValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * insert batch rows into a table, columns and values are required
	 * 
	 * @param table
	 * @param columns
	 * @param values
	 * @return true - success; false - fail
	 */
	public boolean insertWithTransaction(String table, String columns[],
			String values[][]) {
		// Every row reuses one statement with one "?" per column. Null or empty rows are skipped.
		// Commit happens only if all rows run. Otherwise endTransaction in finally rolls back
		// every row. beginTransaction sits outside the try, so its exception reaches the caller.
		boolean result = false;
		if (columns == null || columns.length == 0 || values == null
				|| values.length == 0) {
			return result;
		}

		String placeholders[] = new String[columns.length];
		Arrays.fill(placeholders, "?");
		String sql = createInsertSQL(table, columns, placeholders);

		database.beginTransaction();
		try {
			for (String rows[] : values) {
				if (rows == null || rows.length == 0) {
					continue;
				}

				MyLogger.logD("insertWithTransaction", "sql = " + sql);
				database.execSQL(sql, rows);
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

		return result;
	}

	/**
	 * open, as well as create, database
	 * 
	 * @return true - opened or created database; false - error
	 */
	public boolean open() {
		// A corrupt file is deleted and recreated empty, so its contents are lost. Exceptions
		// thrown during this recovery are not caught here and propagate. A successful recovery
		// returns true.
		try {
			if (dbPath != null && dbName != null) {
				database = SQLiteDatabase.openOrCreateDatabase(dbPath + "/"
						+ dbName, null);
			} else {
				database = helper.getWritableDatabase();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			if (dbPath != null && dbName != null) {
				FileHelper.deleteFile(dbPath + "/" + dbName);
				database = SQLiteDatabase.openOrCreateDatabase(dbPath + "/"
						+ dbName, null);
			} else if (mContext != null) {
				mContext.deleteDatabase(dbName);
				database = helper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Query all columns from a table
	 * 
	 * @param tabName
	 *            - table name
	 * @return Cursor object, don't forget to close the cursor. If cursor is
	 *         null, make sure your query can execute.
	 */
	public Cursor query(String tabName) {
		// The caller must close the returned cursor; null means the query threw.
		Cursor cursor = null;
		try {
			cursor = database.query(tabName, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * query some data which match the specific condition from the database
	 * 
	 * @param tableName
	 * @param keys
	 * @param args
	 *            ,no ordering
	 * @return the Cursor
	 */
	public Cursor query(String tableName, String keys[], String args[]) {
		Cursor result = null;
		try {
			result = query(tableName, keys, args, DatabaseHelper.ORDER_TYPE_DEFAULT, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * query some data which match the specific condition from the database
	 * 
	 * @param tableName
	 * @param keys
	 *            : such as id,name ...
	 * @param args
	 *            ,such as 12,tom ... 注意：参数都是按照相等处理
	 * @param order
	 *            ,1-> order by col asc(acend), 2-> order by col desc(desc)
	 * @param col
	 *            -> the order column,
	 * @return the Cursor
	 */
	public Cursor query(String tableName, String keys[], String args[],
			int order, String col) {
		Cursor cursor = null;
		if (tableName == null) {
			return cursor;
		}
		String where = toConditionByArray(keys);
		String orderbyValue = null;
		// A null col, or an order value other than ASC or DESC, gives no ORDER BY. col is inserted
		// verbatim.
		if (order == DatabaseHelper.ORDER_TYPE_DEFAULT || col == null) {
			orderbyValue = null;
		} else if (order == DatabaseHelper.ORDER_TYPE_ASC) {// 升序
			orderbyValue = col + " ASC";
		} else if (order == DatabaseHelper.ORDER_TYPE_DESC) {// 降序
			orderbyValue = col + " DESC";
		}
		try {
			// Null keys select every row.
			cursor = database.query(tableName, null, where, args, null, null,
					orderbyValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * query some data which match the specific condition from the database
	 * 
	 * @param tableName
	 * @param colNames
	 *            - column names
	 * @param whereColumns
	 * @param args
	 * @return the Cursor
	 */
	public Cursor query(String tableName, String colNames[],
			String whereColumns[], String args[]) {
		Cursor result = null;
		if (tableName == null) {
			return result;
		}
		try {
			// Null colNames returns all columns.
			String where = toConditionByArray(whereColumns);
			result = database.query(tableName, colNames, where, args,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Compile a prepared statement for inserting data
	 * 
	 * @param tabName
	 *            - name of the table to be insert data into
	 * @return InsertHelper
	 */
	public DatabaseUtils.InsertHelper queryInsertHelper(String tabName) {
		DatabaseUtils.InsertHelper ih = null;
		try {
			ih = new DatabaseUtils.InsertHelper(database, tabName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ih;
	}

	/**
	 * Execute a single SQL statement
	 * 
	 * @param sql
	 *            - sql statement
	 * @param args
	 *            - bind arguments
	 * @return cursor for query result
	 */
	public Cursor rawQuery(String sql, String args[]) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Set the version for the opened database
	 * 
	 * @param version
	 */
	public void setDbVersion(int version) {
		// Does nothing when no database is open.
		if (database != null) {
			database.setVersion(version);
		}
	}

	/**
	 * 设置事务成功
	 */
	public void setTransactionSuccessful() {
		try {
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * update some data which match the specific condition from the database
	 * 
	 * @param tableName
	 * @param values
	 *            : the new column values
	 * @param keys
	 *            :such as "id" 注意：参数都是按照相等处理
	 * @param args
	 *            : such as 12
	 * @return the rows' numbers matching the condition
	 */
	public int update(String tableName, ContentValues values, String keys[],
			String args[]) {
		int result = -1;

		if (tableName == null || values == null) {
			return result;
		}

		// Null keys update every row. Args follow the reversed placeholder order.
		String where = toConditionByArray(keys);
		try {
			result = database.update(tableName, values, where, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * update some data which match the specific condition from the database
	 * 
	 * @param tableName
	 * @param values
	 *            : such as "name","id"
	 * @param args
	 *            ,such as tom,12
	 * @param keys
	 *            :such as "id" 注意：参数都是按照相等处理
	 * @param where
	 *            : the values of keys
	 * @return the rows' numbers matching the condition
	 */
	public int update(String tableName, String values[], Object args[],
			String keys[], String where[]) {
		int result = -1;
		// If the arrays are rejected, contentValues is null and update returns -1.
		ContentValues contentValues = changeInfoToValues(values, args);
		try {
			result = update(tableName, contentValues, keys, where);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * onCreate creates no tables; they come from createTable calls. onUpgrade acts only when
	 * upgrading from version 1, and that step is empty, so an upgrade only advances the stored
	 * version.
	 */
	private class MyHelper extends SQLiteOpenHelper {

		public MyHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out.println("MyHelper onCreate");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (oldVersion == 1) {
				updateOneVersion(db);
			}

		}

		private void updateOneVersion(SQLiteDatabase db) {

		}
	}

	private String TAG = "DatabaseHelper";

}
