/*
 * Holds the app's request URLs as static strings, each passed through server when the class is
 * initialised, plus two static slots for a Context and an Activity that stay null until some
 * caller assigns them. Because the fields are set in a static initializer, the redcap.server
 * property is read once, when the class is first used; setting it later changes none of the
 * values.
 */
package com.example.redcap.utils;

import android.app.Activity;
import android.content.Context;

public class Config {
	public static String TRAIN_URL=server("https://kyfw.12306.cn/otn/lcxxcx/query?purpose_codes=ADULT&queryDate=2015-01-14&from_station=BJP&to_station=SHH");
	public static String TRAIN_STATION_URL=server("https://kyfw.12306.cn/otn/czxx/queryByTrainNo?train_no=2400000K4319&from_station_telecode=BJP&to_station_telecode=BXJ&depart_date=2015-01-21");
	public static String TRAIN_STATION_PASS=server("http://apis.juhe.cn/train/s?name=Z55&key=YOUR_JUHE_API_KEY&dtype=json");
	public static Context MCONTEXT=null;
	public static Activity ACTIVITY=null;
	public static final String REDCAP_BANBEN_NEW=server("http://203.0.113.10/APP/userapp.php");
	public static String TRAIN_ORDER_SUBMIT=server("http://203.0.113.10/APP/orderforms.php?action=add");
	public static String TRAIN_SELECT_ORDER=server("http://203.0.113.10/APP/userorderlist.php");//订单列表
	public static String REDCAP_DOWN_ORDER=server("http://203.0.113.10/APP/orderforms.php");
	
	public static String REDCAP_PHONE_VALIDATE=server("http://203.0.113.10/APP/sms.php");
	public static String REDCAP_PHONE_VALIDATE2=server("http://203.0.113.10/APP/checkcode.php");
	
	public static String REDCAP_REDUCE_PRICE=server("http://203.0.113.10/APP/message.php");
	
	public static String REDCAP_INFO=server("http://203.0.113.10/APP/userphone.php");
	public static String REDCAPID_GET_INFO=server("http://203.0.113.10/APP/orderinfo.php");
	public static String CURRENT_DATE=server("http://203.0.113.10/APP/date.php");//获取当前时间的接口
	
	public static String TRAIN_INFO_JUHE=server("http://203.0.113.10/APP/traininfo.php");//聚合的车次余票和经停站查询
	public static String TRAIN_INFO_JUHE_SERVE=server("http://203.0.113.10/APP/traininfos.php");//聚合的车次余票查询
	public static String STATION_INFO_SERVE=server("http://203.0.113.10/APP/stations.php");
	public static String STATION_INFO_SERVE_RANGE=server("http://203.0.113.10/APP/workhours.php");
	
	
	public static String TRAIN_ISLATE_INFO_CODE=server("https://kyfw.12306.cn/otn/passcodeNew/getPassCodeNew?module=other&rand=sjrand");
	public static String TRAIN_ISLATE_INFO_CODECHECK=server("https://kyfw.12306.cn/otn/passcodeNew/checkRandCodeAnsyn");
	public static String TRAIN_ISLATE_INFO=server("https://kyfw.12306.cn/otn/zwdch/query");
	
	public static String TRAIN_ISLATE_INFO_CODE2=server("https://kyfw.12306.cn/otn/passcodeNew/getPassCodeNew?module=other&rand=sjrand&0.8891216646884262");
	public static String TRAIN_ISLATE_INFO2=server("http://dynamic.12306.cn/map_zwdcx/cx.jsp");
	/**
	 * 设置了系统属性 redcap.server（如 http://127.0.0.1:8080）时，把地址的协议和主机换成它，路径和参数不变
	 */
	static String server(String url) {
		String base=System.getProperty("redcap.server");
		return base==null?url:base+url.substring(url.indexOf('/', 8));
	}
}
