/*
 * Wraps a single writable SQLiteDatabase opened through MyOpenHelper, shared through a singleton.
 * The instance is built in a static initializer from Config.MCONTEXT when the class first loads,
 * so that context must be set before getInstance is first called. Each method passes its arguments
 * straight to SQLiteDatabase and returns the result unchanged. Callers own the cursors that query
 * returns and must close them.
 */
package com.example.redcap.sqldao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.redcap.utils.Config;

public class SQLiteOpterHelperDAO {
	/**
	 * Static, and assigned once by the private constructor when the singleton is built.
	 */
	private static SQLiteDatabase db;
	/**
	 * Built eagerly when the class loads, which opens the database file and creates it on the
	 * first run.
	 */
	private static SQLiteOpterHelperDAO dao = new SQLiteOpterHelperDAO(Config.MCONTEXT);
	/**
	 * 将构造方法Private,单例模式
	 * @param context
	 */
	private SQLiteOpterHelperDAO(Context context) {
		// getWritableDatabase triggers MyOpenHelper.onCreate when the database file does not yet
		// exist.
		MyOpenHelper myOpenHelper = new MyOpenHelper(context);
		// 获取SQLiteDatabase 对象，数据库操作类
		db = myOpenHelper.getWritableDatabase();
	}

	// 直接返回本类实例
	public static SQLiteOpterHelperDAO getInstance() {
		return dao;
	}
	 /** * 添加数据 */
	 public long insert(String tablename,ContentValues values) {
		// SQLiteDatabase.insert returns the new row ID, or -1 on error.
		long count = db.insert(tablename, null, values);
		return count; 
		}	 
	
	/**
	 * @param tablename 表名
	 * @param whereClause  表达式
	 *
	 * @param whereArgs 占位符匹配
	 * @return
	 */
	public int delete(String tablename,String whereClause, String[] whereArgs) {
		// Returns the number of rows deleted.
		int count = db.delete(tablename, whereClause, whereArgs);
		return count;
	}
	
	public int update(String tablename,ContentValues values, String whereClause, String[] whereArgs) {
		int count = db.update(tablename, values, whereClause, whereArgs);
		return count;
	}
	
	public Cursor query(String tablename,String[] columns,String selection,
			String[] selectionArgs,String orderby) {
		// groupBy and having are always passed as null; only the selection and ordering can be
		// set.
		Cursor c= db.query(tablename, columns,selection, selectionArgs, null, null, orderby);
		return c;
	}
	public Cursor query(String tablename) {
		// Returns every row and column of the table.
		Cursor c= db.query(tablename, null,null, null, null, null, null);
		return c;
	}
	
}
