/*
 * Creates the SQLite file traininfo.db at version 1 with three tables: train, stationInfo and
 * stationcode. Every column except the integer id is varchar, so times and mileage are stored as
 * text. onCreate runs only when the database file is first created; onUpgrade has an empty body,
 * so a higher version would leave existing tables as they are.
 */
package com.example.redcap.sqldao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库，表的创建。
 */
public class MyOpenHelper extends SQLiteOpenHelper {

	/**
	 * The version passed to SQLiteOpenHelper; it decides whether onCreate or onUpgrade runs when
	 * the database is opened.
	 */
	private final static int START_VERSION = 1;
	private final static String DB_NAME = "traininfo.db";	

	public MyOpenHelper(Context context) {
		super(context, DB_NAME, null, START_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: SQLUtil reads train rows by position, with 1 to 6 being name,
		// start, end, starttime, endtime and mileage.
		String sql1 = "create table train (id integer primary key,name varchar,start varchar,end varchar,starttime varchar,endtime varchar,mileage varchar)";
		db.execSQL(sql1);
		// Eighteen columns; SQLUtil.SQLStationInfo reads positions 1 to 17 in exactly this order,
		// so inserting a column here would shift every read.
		String sql2 = "create table stationInfo (id integer primary key,name varchar,train_id varchar,station_name varchar,arrived_time varchar,leave_time varchar,mileage varchar,fsoftSeat varchar,ssoftSeat varchar,hardSead varchar,softSeat varchar,hardSleep varchar,softSleep varchar,wuzuo varchar,swz varchar,tdz varchar,gjrw varchar,stay varchar)";
		db.execSQL(sql2);
		// SQLUtil.SQLStationCode reads positions 1 to 5 as pinyin, name, code, contents and
		// citytype.
		String sql3 = "create table stationcode (id integer primary key,pinyin varchar,name varchar,code varchar,contents varchar,citytype varchar)";
		db.execSQL(sql3);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
