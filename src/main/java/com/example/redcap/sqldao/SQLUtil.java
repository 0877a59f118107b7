/*
 * Static helpers that move Train, StationInfo and StationCode beans into and out of their tables
 * through the SQLiteOpterHelperDAO singleton. Inserts copy bean getters into ContentValues keyed
 * by column name. Reads rebuild beans from fixed cursor positions that follow the column order in
 * MyOpenHelper, with position 0 (id) skipped. CollectionAddData and AddStationcode first count
 * rows with the same name to avoid duplicate inserts. Each method fetches the singleton itself, so
 * the DAO's context must be ready before the first call.
 */
package com.example.redcap.sqldao;

import android.content.ContentValues;
import android.database.Cursor;

import com.example.redcap.bean.StationCode;
import com.example.redcap.bean.StationInfo;
import com.example.redcap.bean.Train;

import java.util.ArrayList;
import java.util.List;

public  class  SQLUtil {
	/**
	 * Prefix for the System.out lines printed by this class.
	 */
	private static String tag="--SQLUtil--";
	/*向train和stationinfo表中添加数据*/
	public static void CollectionAddData(Train train,List<StationInfo> result){
		//获取db实例
		SQLiteOpterHelperDAO dao = SQLiteOpterHelperDAO.getInstance();
		// The train table is checked by name first; the cursor is used only for its row count.
		String tablename="train";
		String name[]={train.getName()};
		//查询车次
		Cursor cursor=dao.query(tablename, null, "name=?", name, null);
		//查询结果条数
		int count =cursor.getCount();
		System.out.println(tag+"-查询车次表count---结果"+count);
		//去除重复车次
		if(count==1){
			// Exactly one matching train: stations are added only if stationInfo has no rows whose
			// name column equals the train name; with any other count, the else branch inserts the
			// train again.
			String tablename1="stationInfo";
			// Example: if stationInfo already holds rows named after this train, size is above 0
			// and the whole result list is skipped.
			List<StationInfo> stationNews=SQLStationInfo(null, "name=?", name, null);
			System.out.println(tag+train.getName()+"该车次信息已存在---查询结果"+stationNews);
			//判断车站信息是否加载完
			int size=stationNews.size();		
			if(size==0){
				long upDataSQL1=0l;
				for(StationInfo info:result){			
					upDataSQL1=UpDataSQL(info, tablename1,dao);
					if(upDataSQL1!=0){
						System.out.println(tag+train.getName()+"车站信息插入成功--影响第"+upDataSQL1+"行");
					}
				}				
			}
		}
		//车次是第一次添加
		else{
			// The train row is inserted first, and its station rows are added only when this
			// insert returns a value other than 0.
			long  upDataSQL2=UpDataSQL(train, tablename, dao);
			System.out.println(tag+"-添加车次upDataSQL2---影响第"+upDataSQL2+"行");
			if(upDataSQL2!=0){
				String tablename1="stationInfo";
				long upDataSQL1=0l;
				for(StationInfo info:result){			
					upDataSQL1=UpDataSQL(info, tablename1,dao);
					if(upDataSQL1!=0){
						System.out.println(tag+train.getName()+"车站信息插入成功--影响第"+upDataSQL1+"行");
					}
				}
			}
		}
		// Closed only after the inserts, since the cursor served just to read getCount.
		cursor.close();
	}	
	/**
	 * 添加子表数据
	 * @param train
	 * @param tablename2子表名称
	 * @param dao
	 * @return
	 */
	public static long UpDataSQL(Train train,String tablename2,SQLiteOpterHelperDAO dao){
		// Java picks this overload because the first argument's static type is Train. The table
		// name is used as given, and id is left out so SQLite assigns it as the integer primary
		// key. The result is the value returned by dao.insert.
		ContentValues values = new ContentValues();
		values.put("name", train.getName());
		values.put("start", train.getStart());
		values.put("end", train.getEnd());
		values.put("starttime", train.getStarttime());
		values.put("endtime", train.getEndtime());
		values.put("mileage", train.getMileage());
		long insert=dao.insert(tablename2, values);		
		return insert;
	}
	/**
	 * 添加母表数据
	 * @param firstNews
	 * @param tablename1 母表名称
	 * @param dao
	 * @return
	 */
	public  static long UpDataSQL(StationInfo firstNews,String tablename1,SQLiteOpterHelperDAO dao){
		// Seventeen values, one per stationInfo column except id; each key must match a column
		// name in MyOpenHelper exactly, or SQLiteDatabase.insert fails for the row.
		ContentValues values = new ContentValues();
		values.put("name", firstNews.getName());
		values.put("train_id", firstNews.getTrain_id());
		values.put("station_name", firstNews.getStation_name());
		values.put("arrived_time", firstNews.getArrived_time());
		values.put("leave_time", firstNews.getLeave_time());
		values.put("mileage", firstNews.getMileage());
		values.put("fsoftSeat", firstNews.getFsoftSeat());
		values.put("ssoftSeat", firstNews.getSsoftSeat());
		values.put("hardSead", firstNews.getHardSead());	
		values.put("softSeat", firstNews.getSoftSeat());
		values.put("hardSleep", firstNews.getHardSleep());
		values.put("softSleep", firstNews.getSoftSleep());
		values.put("wuzuo", firstNews.getWuzuo());
		values.put("swz", firstNews.getSwz());
		values.put("tdz", firstNews.getTdz());
		values.put("gjrw",firstNews.getGjrw());
		values.put("stay", firstNews.getStay());
		long insert=dao.insert(tablename1, values);
		return insert;
	}
	/**
	 * 添加站点信息
	 * @param firstNews
	 * @param tablename3
	 * @param dao
	 * @return
	 */
	public  static long UpDataSQL(StationCode firstNews,String tablename3,SQLiteOpterHelperDAO dao){
		// Fills the five stationcode columns; id is assigned by SQLite.
		ContentValues values = new ContentValues();
		values.put("pinyin", firstNews.getPinyin());
		values.put("name", firstNews.getName());
		values.put("code", firstNews.getCode());
		values.put("contents", firstNews.getContents());
		values.put("citytype", firstNews.getCitytype());
		long insert=dao.insert(tablename3, values);
		return insert;
	}
	/**
	 * 查询——本地数据库，车站信息
	 * @param columns
	 * @param selection where条件语句，可以使用占位符？
	 * @param selectionArgs 上面条件中的？ 填充。与上条语句中？匹配一一对应。
	 * @param orderby
	 * @return
	 */
	public static List<StationInfo> SQLStationInfo(String[] columns,String selection,String[] selectionArgs,
			String orderby	){
		// Reads by fixed positions 1 to 17, so it expects columns to be null (every column, in
		// table order); a narrower projection would shift or break these indexes. For example,
		// getString(3) is station_name.
		SQLiteOpterHelperDAO dao = SQLiteOpterHelperDAO.getInstance();
		List<StationInfo> news = new ArrayList<StationInfo>();
		String tablename="stationInfo";		
		Cursor cursor = dao.query(tablename,columns,selection,selectionArgs,orderby);
		// A query with no matches leaves the loop at once and returns an empty list, not null.
		while (cursor.moveToNext()) {
			StationInfo firstNews = new StationInfo();			
			firstNews.setName(cursor.getString(1));
			firstNews.setTrain_id(cursor.getString(2));
			firstNews.setStation_name(cursor.getString(3));
			firstNews.setArrived_time(cursor.getString(4));
			firstNews.setLeave_time(cursor.getString(5));
			firstNews.setMileage(cursor.getString(6));
			firstNews.setFsoftSeat(cursor.getString(7));
			firstNews.setSsoftSeat(cursor.getString(8));
			firstNews.setHardSead(cursor.getString(9));
			firstNews.setSoftSeat(cursor.getString(10));
			firstNews.setHardSleep(cursor.getString(11));
			firstNews.setSoftSleep(cursor.getString(12));
			firstNews.setWuzuo(cursor.getString(13));
			firstNews.setSwz(cursor.getString(14));				
			firstNews.setTdz(cursor.getString(15));
			firstNews.setGjrw(cursor.getString(16));
			firstNews.setStay(cursor.getString(17));
			news.add(firstNews);			
		}
		cursor.close();
		return news;
	}
	/**
	 * 查询——本地数据库，查询车次信息
	 * @param columns
	 * @param selection where条件语句，可以使用占位符？
	 * @param selectionArgs 上面条件中的？ 填充。与上条语句中？匹配一一对应。
	 * @param orderby
	 * @return
	 */
	public static List<Train> SQLTrains(String[] columns,String selection,String[] selectionArgs,
			String orderby	){
		// Same fixed-position reading as SQLStationInfo: positions 1 to 6 follow the train column
		// order, so columns should be null.
		SQLiteOpterHelperDAO dao = SQLiteOpterHelperDAO.getInstance();
		List<Train> news = new ArrayList<Train>();
		String tablename="train";		
		Cursor cursor = dao.query(tablename,columns,selection,selectionArgs,orderby);
		while (cursor.moveToNext()) {
			Train firstNews = new Train();			
			firstNews.setName(cursor.getString(1));
			firstNews.setStart(cursor.getString(2));
			firstNews.setEnd(cursor.getString(3));
			firstNews.setStarttime(cursor.getString(4));
			firstNews.setEndtime(cursor.getString(5));
			firstNews.setMileage(cursor.getString(6));
			news.add(firstNews);
		}
		cursor.close();
		return news;
	}
	/**
	 * 判断是否存在该车次
	 * @param trainname
	 * @return
	 */
	public static boolean  isSQLTrain(String trainname){
		SQLiteOpterHelperDAO dao = SQLiteOpterHelperDAO.getInstance();
		boolean isTrain=false;
		String tablename="train";
		String names[]={trainname};
		Cursor cursor=dao.query(tablename, null, "name=?", names, null);
		// The cursor is closed right after counting; the result depends only on the count.
		int count =cursor.getCount();
		cursor.close();
		// True only for exactly one matching row; 0 rows, or 2 or more, return false.
		if(count==1){
			System.out.println(tag+trainname+"车次信息存在");
			isTrain=true;	
		}else{
			System.out.println(tag+trainname+"车次信息不存在");
			return isTrain;
		}
		return isTrain;		
	}

	//////////////////////stationcode///////////////////////////////////////	
	/**
	 * 添加城市代码
	 * @param result
	 */
	public static void  AddStationcode(List<StationCode> result) {
		// Runs one name query per item and inserts only when the count is not 1. Example: a list
		// naming the same station twice, with none stored yet, inserts the first; the second then
		// finds one row and is skipped.
		SQLiteOpterHelperDAO dao = SQLiteOpterHelperDAO.getInstance();
		String tablename="stationcode";
		for(StationCode firstNews:result ){
			String name[]={firstNews.getName()};
			Cursor cursor=dao.query(tablename, null, "name=?", name, null);
			int count =cursor.getCount();			
			if(count!=1){
				UpDataSQL(firstNews, tablename, dao);
			}
			// One cursor is opened and closed for each list item.
			cursor.close();
		}		
	}
	
	/**
	 * 查询车站
	 * @param columns
	 * @param selection where条件语句，可以使用占位符？
	 * @param selectionArgs 上面条件中的？ 填充。与上条语句中？匹配一一对应。
	 * @param orderby
	 * @return
	 */
	public static ArrayList<StationCode> SQLStationCode(String[] columns,String selection,String[] selectionArgs,
			String orderby	){
		// Positions 1 to 5 follow the stationcode column order, so columns should be null; the
		// result is an ArrayList, empty when nothing matches.
		SQLiteOpterHelperDAO dao = SQLiteOpterHelperDAO.getInstance();
		ArrayList<StationCode> news = new ArrayList<StationCode>();
		String tablename="stationcode";		
		Cursor cursor = dao.query(tablename,columns,selection,selectionArgs,orderby);
		while (cursor.moveToNext()) {
			StationCode firstNews = new StationCode();			
			firstNews.setPinyin(cursor.getString(1));
			firstNews.setName(cursor.getString(2));
			firstNews.setCode(cursor.getString(3));
			firstNews.setContents(cursor.getString(4));
			firstNews.setCitytype(cursor.getString(5));
			news.add(firstNews);			
		}
		cursor.close();
		return news;
	}
	/**
	 * Returns the number of rows changed, widened to long; a null whereClause updates every row in
	 * stationcode. The log line prints only when exactly one row changed.
	 */
	public static long SQLUpdataStationCode(ContentValues values,String whereClause, String whereArgs[]){
		SQLiteOpterHelperDAO dao = SQLiteOpterHelperDAO.getInstance();
		String table="stationcode";
	int count	=dao.update(table, values, whereClause, whereArgs);
	if(count==1){
		System.out.println(tag+"对车站做标记");
	}
		return count;		
	}

}
