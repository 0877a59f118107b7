/*
 * Lets the user enter a phone number and a train code, then builds the first part of a pickup or
 * drop-off order. Typing or confirming the code calls downloadStation, which looks up the train's
 * stops. It tries the local SQLUtil store first, then a POST to Config.TRAIN_INFO_JUHE_SERVE, then
 * a GET to the aggregator URL. Each source fills mStationInfo, arrayList and numday in the same
 * order, and fills the pickup and drop-off spinners from them. The next button reads these shared
 * lists to stamp station times onto a RedcapOrder and opens OrderWrite2bActivity with request code
 * 8. A reply with result code 9 closes this screen.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.bean.StationInfo;
import com.example.redcap.bean.Train;
import com.example.redcap.bean.Trains;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.utils.AllCapTransformation;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
   输入手机号和车次，
   查询车次经停站，
   选择接站或送站站点后生成订单
 */

public class OrderWrite1Activity extends Activity implements View.OnClickListener{

	private SharedPreferences mPerferences;
	private TextView page_title;
	/**
	 * Template URL copied from Config.TRAIN_STATION_PASS; downloadStation swaps its "name=Z55"
	 * part for the typed code before each aggregator GET.
	 */
	private String juheUrl;
	private EditText train_order_numbers,train_order_checi;
	private Spinner train_station_arrive, train_station_start;
	private Spinner train_start_datato;
	private LinearLayout ll_6, ll_7;
	/**
	 * Labels for the date spinner; onClick treats "今天" as offset 0 and any other label as offset 1
	 * from sdate.
	 */
	private ArrayList<String> selectData;
	/**
	 * Indexes into mStationInfo for the chosen stations. They are fields, so when no station name
	 * matches, the index from an earlier click, or 0, is used.
	 */
	private int jieId = 0, songId = 0;
	/**
	 * Start from the intent extras and may be forced true by the "tickets" bundle. They decide
	 * which station area is shown and which order blocks onClick runs.
	 */
	private boolean isJie = false, isSong = false;
	/**
	 * Midnight-crossing flag for the day-offset loops; each lookup resets it to false before its
	 * loop.
	 */
	private boolean isday = false;
	private Button bt_next1;
	private HttpUtils httpUtils;
	/**
	 * Today's date as yyyy-MM-dd, fixed when initView runs; every travel date is computed from it,
	 * not from the time of the click.
	 */
	private String sdate;
	/**
	 * adapter1 feeds the pickup spinner, adapter2 the drop-off spinner and adapter3 the date
	 * spinner.
	 */
	private ArrayAdapter<String> adapter1, adapter2, adapter3;
	
	private String defaultStation  = "北京西";
	private String tag = "--OrderWrite1Activity--";
	/**
	 * Station names in route order, rebuilt on each successful lookup. The pickup and drop-off
	 * lists are cut from it.
	 */
	private ArrayList<String> arrayList;
	protected ArrayList<Integer> numday;
	/**
	 * Null until the first successful lookup. downloadStation uses that null to tell a first
	 * lookup from a repeated one.
	 */
	protected List<StationInfo> mStationInfo;
	
	

	/**
	 * Reads the jie/song flags before initView, because initView uses them to show or hide ll_6
	 * and ll_7. The adapters are created after initView, and writeOrderDialog has to run after
	 * them because it clears adapter1 and adapter2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_order_write1);
		isJie = getIntent().getBooleanExtra("isJie", false);
		isSong = getIntent().getBooleanExtra("isSong", false);
		System.out.println(tag+"---"+isJie+"---"+isSong);
		
		//页面标题
		page_title = (TextView)findViewById(R.id.page_title);
		page_title.setText("生成订单");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		// 获取默认的SharedPreferences  
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With no saved number, the prompt text itself becomes the field's value. At six
		// characters it fails the 11-character check in onClick.
		train_order_numbers.setText(mPerferences.getString("phoneNumber", "请输入手机号"));

		adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		train_station_arrive.setAdapter(adapter1);
		train_station_arrive.setVisibility(View.VISIBLE);
		
		adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		train_station_start.setAdapter(adapter2);
		train_station_start.setVisibility(View.VISIBLE);
		 
		adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		train_start_datato.setAdapter(adapter3);
		train_start_datato.setVisibility(View.VISIBLE);
		
		// Only the date spinner gets fixed entries. The two station spinners start with the "无数据"
		// placeholder from the writeOrderDialog call below.
		adapter3.addAll(selectData);

		//初值加载 无数据
		writeOrderDialog();
		
		//当输入框值变化时，加载其他
		train_order_checi.addTextChangedListener(new TextWatcher() {
			
			/*当输入框值变化时，未验证之前，清空spriner值*/
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//新输入值长度小于原来的
				if (count<before) {
					// count < before means characters were removed. The station lists are cleared
					// so stops of the old code are not left selectable while the new code is
					// unverified.
					if (train_station_arrive.getSelectedItem()!=null) {
						adapter1.clear();
					}
					if (train_station_start.getSelectedItem()!=null) {
						adapter2.clear();
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			// Runs a lookup after every edit. downloadStation skips repeats of the same code once
			// mStationInfo is set.
			@Override
			public void afterTextChanged(Editable s) {
				downloadStation();
			}
		});
		
		
		//当输入框值硬键盘的响应事件时，加载其他
		train_order_checi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    // Returning false lets the default editor action proceed after the lookup.
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	downloadStation();
		    	return false;
		    }
		});
		
		//上一界面传入的车次及接送类型
		Bundle bundle = getIntent().getBundleExtra("tickets");
		// The watcher is already attached, so setText on the code field below starts a lookup for
		// the passed train. A "JieSong" value other than "song" is treated as pickup. The
		// visibility set by initView is overridden here because isJie or isSong only becomes true
		// now.
		if(bundle!=null) {
			
			Trains t = (Trains)bundle.getSerializable("train");
			String JieSong = bundle.getString("JieSong");
			if (JieSong.equals("jie")) {
				ll_6.setVisibility(View.VISIBLE);
				ll_7.setVisibility(View.GONE);
				isJie = true;
				train_order_checi.setText(t.getStation_train_code());
				
			} else if (JieSong.equals("song")) {
				ll_6.setVisibility(View.GONE);
				ll_7.setVisibility(View.VISIBLE);
				isSong = true;
				train_order_checi.setText(t.getStation_train_code());
			} else {
				//其他情况按接站处理
				ll_6.setVisibility(View.VISIBLE);
				ll_7.setVisibility(View.GONE);
				isJie = true;
				train_order_checi.setText(t.getStation_train_code());
			}
		
		}

	}

	/**
	 * Binds the views and builds the date labels and today's date. It reads isJie and isSong, so
	 * onCreate must set them before calling it.
	 */
	private void initView() {
		train_order_numbers = (EditText)findViewById(R.id.train_order_numbers);
		//电话号码输入
		train_order_numbers.setInputType(InputType.TYPE_CLASS_PHONE);
		
		train_order_checi = (EditText)findViewById(R.id.train_order_checi);
		//文本输入
		train_order_checi.setInputType(InputType.TYPE_CLASS_TEXT); 
		//设置输入英文大写
		train_order_checi.setTransformationMethod(new AllCapTransformation()); 
		
		train_station_arrive = (Spinner)findViewById(R.id.train_station_arrive);
		train_station_start = (Spinner)findViewById(R.id.train_station_start);
		train_start_datato = (Spinner)findViewById(R.id.train_start_datato);
		bt_next1 = (Button)findViewById(R.id.bt_next1);
		bt_next1.setOnClickListener(this);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");       
	    Date curDate = new Date();//获取当前时间       
	    sdate = formatter.format(curDate);
	    selectData = new ArrayList<>();
		selectData.add("今天");
		selectData.add("明天");
		
		//接站与送站区域
		ll_6 = (LinearLayout)findViewById(R.id.ll_6);
		ll_7 = (LinearLayout)findViewById(R.id.ll_7);
		if (isJie) {
			ll_6.setVisibility(View.VISIBLE);
		} else {
			ll_6.setVisibility(View.GONE);
		}
		
		if (isSong) {
			ll_7.setVisibility(View.VISIBLE);
		} else {
			ll_7.setVisibility(View.GONE);
		}
		
		// One request thread, so the server POST, aggregator GET and upload calls run one at a
		// time.
		httpUtils = new HttpUtils();  
		httpUtils.configRequestThreadPoolSize(1);
		juheUrl = Config.TRAIN_STATION_PASS;
	}
	

	/**
	 * Back finishes the activity. Returning false for every key leaves the event to later
	 * handlers.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch (keyCode) {    
		 
		case KeyEvent.KEYCODE_BACK:   
		       
		finish();	
		    	            
		 break;   
		   
		default :
			
			break;
		   
		}
		
		return false;
	}
	
	//验证车次信息
	private void downloadStation() {
		// An empty code only shows a toast. Otherwise the code is uppercased to match the
		// displayed text and the stored train names. It is then looked up when no lookup has
		// succeeded yet, or when it differs from defaultStation.
		System.out.println(tag+"--onClick--1---->");
		if (train_order_checi.getText().toString().equals("")) {
				Toast.makeText(this, "请您填写车次！", Toast.LENGTH_LONG).show();
			} else {
				System.out.println(tag+"--onClick--2--->");
				if (mStationInfo!=null) {
					//不为空--表示已经 查询一次了
					String trainName = train_order_checi.getText().toString().toUpperCase();
					// The same replacement is done in both branches, so getTrainStation always
					// receives the URL for the current code.
					String url = juheUrl.replace("name=Z55", "name="+trainName);
					// defaultStation holds the last queried train code, or "" after a lookup that
					// failed. It starts as a station name, so the first typed code always differs
					// from it.
					if (!defaultStation.equals(trainName)) {
						//不相同--表示改变了车次 查询
						System.out.println(tag+"--onClick--444----");
						defaultStation = trainName;
						//查询车次站点
						getTrainStation(url, trainName);
					}
				} else {
					System.out.println(tag+"--onClick--3--->");
					String trainName = train_order_checi.getText().toString().toUpperCase();
					String url = juheUrl.replace("name=Z55", "name="+trainName);
					//之前没查询
					defaultStation = trainName;
					System.out.println(tag+"ggg--"+trainName);
					//查询车次站点
					getTrainStation(url, trainName);
				}
				
		}
	}
	
	/**
	 * The order is built before validation, so it holds the phone and code as typed. The drop-off
	 * block runs before the pickup block, and when both flags are set only the pickup block starts
	 * the next screen.
	 */
	@Override
	public void onClick(View v) {
		SimpleDateFormat sdf = null;
		switch (v.getId()) {
		case R.id.bt_next1:
			
			RedcapOrder order = getRedcapOrder();
			
			// Checks run in order: empty phone, empty code, then a phone length other than 11.
			if (train_order_numbers.getText().toString().equals("")) {
				
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
				
			} else if (train_order_checi.getText().toString().equals("")) {
				
				Toast.makeText(this, "请输入车次！", Toast.LENGTH_LONG).show();
				
			} else if (train_order_numbers.getText().toString().length()!=11) {
				
				Toast.makeText(this, "手机号输入有误！", Toast.LENGTH_LONG).show();
				
			} else {
				//出行日期
				String currtdaya = train_start_datato.getSelectedItem().toString();
				String currtdays = null;
				if (currtdaya.equals("今天")) {
					currtdays = getAppointDay(sdate, 0);
				} else {
					currtdays = getAppointDay(sdate, 1);
				}

				//获得mstationInfo的Station_list
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Single & evaluates every operand, but each one is a plain test, so the result is
				// the same as with &&.
				if (train_station_start.getSelectedItem()!=null & isSong & mStationInfo!=null) {
					String songStation = train_station_start.getSelectedItem().toString();
					order.setOrder_station_song(songStation);
					// Finds the last station whose name equals the selection. The spinner position
					// cannot be used, because the drop-off list omits the terminus and the pickup
					// list omits the origin.
					for (int i = 0; i < mStationInfo.size(); i++) {
						if (songStation.equals(mStationInfo.get(i).getStation_name())) {
							songId = i;
						}
					}
					// Example: a leave time of 01:30 with numday 1 and a travel day of tomorrow
					// gives the day after tomorrow at 01:30. A "-" time is stored as "-", but it
					// cannot be parsed, so mTimeMillis stays 0 and the departed dialog follows.
					String te = mStationInfo.get(songId).getLeave_time();
					String te1 = getAppointDay(currtdays, numday.get(songId));
					String start_time1 = te1+" "+te;
					if (te.equals("-")) {
						order.setOrder_startTime("-");
					} else {
						order.setOrder_startTime(start_time1);
					}
					// The difference is in milliseconds; any negative value means the departure
					// has already passed.
					long mTimeMillis = 0;
					try {
						mTimeMillis = sdf.parse(start_time1).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Date mnow = new Date();
					//发车时间和当前时间差值
					long mLong = mTimeMillis - mnow.getTime();
					if (mLong<0) {
						new AlertDialog.Builder(this)
		                       .setMessage("该车次已发车，无法预约送站服务")
		                       .setCancelable(false)
		                       .setPositiveButton("确定", null)
		                       .show();
						break;
					} else {
						// "无数据" is the placeholder from writeOrderDialog. It is checked only after
						// the time check above, so a placeholder selection can still reach the
						// departed dialog first. The breaks leave the switch, so a pickup set as well
						// is not booked without this drop-off, and with a pickup the pickup block
						// below starts the one next screen with both stations.
						if (train_station_start.getSelectedItem().equals("无数据")) {
							Toast.makeText(this, "车次获取失败，确认车次输入正确后，请重新请求！", Toast.LENGTH_LONG).show();
							break;
						} else if (!isJie) {
							//跳转到下一界面 并传送订单
							Intent intent_handle2 = new Intent(this,OrderWrite2bActivity.class);
							Bundle bundle_order = new Bundle();
							bundle_order.putSerializable("order", order);
							intent_handle2.putExtra("order", bundle_order);
							startActivityForResult(intent_handle2, 8);
						}
						
					}
						
					
				} else if (isSong) {
					Toast.makeText(this, "车次获取失败，请重新请求！", Toast.LENGTH_LONG).show();
				}
			
				// Mirrors the drop-off block, but uses the station's arrival time, since the
				// customer is met when the train arrives.
				if (train_station_arrive.getSelectedItem()!=null &isJie & mStationInfo!=null) {
					String jieStation = train_station_arrive.getSelectedItem().toString();
					order.setOrder_station_jie(jieStation);
					for (int i = 0; i < mStationInfo.size(); i++) {
						
						if (jieStation.equals(mStationInfo.get(i).getStation_name())) {
							jieId = i;
						}
					}
					
					// The date is the travel date plus this station's numday offset, combined with
					// the HH:mm arrival time and parsed as yyyy-MM-dd HH:mm.
					String te1 = mStationInfo.get(jieId).getArrived_time();
					String te = getAppointDay(currtdays, numday.get(jieId));
					String endtime = te+" "+te1;
					if (te1.equals("-")) {
						order.setOrder_endTime("-");
					} else {
						order.setOrder_endTime(endtime);
					}
					long mTimeMillis = 0;
					try {
						mTimeMillis = sdf.parse(endtime).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Date mnow = new Date();
					//到达时间和当前时间差值
					long mLong = mTimeMillis - mnow.getTime();
					
					// Checked before the placeholder test, as in the drop-off block.
					if (mLong<0) {
						new AlertDialog.Builder(this)
		                       .setMessage("该车次已发车，无法预约接站服务")
		                       .setCancelable(false)
		                       .setPositiveButton("确定", null).show();
						break;
					}
					if (train_station_arrive.getSelectedItem().equals("无数据")) {
						Toast.makeText(this, "车次获取失败，确认车次输入正确后，请重新请求！", Toast.LENGTH_LONG).show();
						break;
					} else {
						//跳转到下一界面 并传送订单
						Intent intent_handle2 = new Intent(this,OrderWrite2bActivity.class);
						Bundle bundle_order = new Bundle();
						bundle_order.putSerializable("order", order);
						intent_handle2.putExtra("order", bundle_order);
						startActivityForResult(intent_handle2, 8);
						break;
					}
						
					
				} else if (isJie) {
					
					Toast.makeText(this, "车次获取失败，请重新请求！", Toast.LENGTH_LONG).show();
					
				}
				
					
				}
			break;

		default:
			break;
			
		}
		
	}
	

	//有三种方式 一是查询本地数据库 二是服务器 三是juhe
	private void getTrainStation(String url,String trainName) {
		// 首先查询本地的train --> station数据库
		//如果有则使用，如果没有则到网络取
		if (SQLUtil.isSQLTrain(trainName)) {
			System.out.println(tag+"--getTrainStation--a4----");
			
			// Stored stations are matched on their name column, which the network paths fill with
			// the train code. mTrain2 loads every stored train, but it is only used for the size
			// log.
			mStationInfo = SQLUtil.SQLStationInfo(null, "name=?", new String[]{trainName},null);
			List<Train> mTrain2 = SQLUtil.SQLTrains(null, null, null,null);
			System.out.println(tag+"从本地--数据库获取指定车次详细数据***1***"+mStationInfo.size());
			System.out.println(tag+"从本地--数据库获取全部车次数据****2***"+mTrain2.size());
			
			// A train recorded locally with no station rows is fetched from the network as if it
			// were absent.
			if (mStationInfo.size()!=0) {
				System.out.println(tag+"--getTrainStation--a5-----");
				arrayList = new ArrayList<String>();
				// numday holds one day offset per station, in mStationInfo order. onClick reads
				// numday.get(songId) and numday.get(jieId) with mStationInfo indexes, so the two
				// lists have to stay the same length and aligned. The terminus has no leave time, so
				// its arrival time is compared instead.
				numday = new ArrayList<Integer>();
				// bb is 0 before the first hop, 1 while still on day 0, and 2 once a midnight
				// crossing has happened, at the first hop or later. A later drop in time while on
				// day one is then recorded as day 2. Example leave times 20:00, 22:00, 01:00, 03:00,
				// 23:00, 02:00 give numday [0, 0, 1, 1, 1, 2].
				int bb=0;
				isday = false;
				// Each pass compares the previous stop's leave time with this stop's time as bare
				// HH:mm values, so their difference is negative or zero when midnight lies between
				// them.
				for (int i = 0; i < mStationInfo.size(); i++) {
					arrayList.add(mStationInfo.get(i).getStation_name());
					if (i==0) {
						numday.add(0);
					} else {
						//前一站时间
						String teString = mStationInfo.get(i-1).getLeave_time();
						//现在时间
						String teString2 = i==mStationInfo.size()-1 ? mStationInfo.get(i).getArrived_time() : mStationInfo.get(i).getLeave_time();
						
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						try {
							//上一站发车时间到该站发车时间
							long cha = sdf.parse(teString2).getTime()-sdf.parse(teString).getTime();
							//判断是否跨天
							boolean b = cha>0;
							// While isday is false, b is true only when time did not move forward;
							// while isday is true, b is true only when it did. So b true means "on
							// day one", either just crossed or still there.
							b = (!isday) ^b;
							if (!b) {
								isday = false;
								if (!isday && bb==0) {
									bb=1;
								}
								if (bb==1) {
									numday.add(0);
								} else if (bb==2) {
									numday.add(2);
								}
							} else {
								isday = true;
								if (isday&& bb<2) {
									bb = 2;
								}
								numday.add(1);
							}
							
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						
					}
					
				}
				
				System.out.println(tag+"--->是否跨天<--"+numday);
				System.out.println(tag+"---"+arrayList);
				// The pickup list skips index 0 (the origin). Its spinner positions are therefore
				// one behind mStationInfo indexes.
				ArrayList<String> array1 = new ArrayList<String>();
				for (int i = 0; i < arrayList.size(); i++) {
					if (i==0) {
						
					} else {
						array1.add(arrayList.get(i));
					}
					
				}
				//接站不含始发站
				adapter1.clear();
				adapter1.addAll(array1);
				
				//送站不含终点站
				ArrayList<String> array2 = new ArrayList<String>();
				// The drop-off list skips the last index (the terminus). For a one-station train
				// it is empty, and the pickup list is too.
				for (int i = 0; i < arrayList.size(); i++) {
					if (i==arrayList.size()-1) {
						
					} else {
						array2.add(arrayList.get(i));
					}
					
				}
				adapter2.clear();
				adapter2.addAll(array2);
				
			} else {
				System.out.println(tag+"--getTrainStation--888-----");
				selectTrainInfo(url,trainName);
			}
			
		} else {
			//本地不存在
			System.out.println(tag+"--getTrainStation--4--->");
			//需要关联服务器
			selectTrainInfo(url,trainName);
		}
	}
	
	// 连接服务器 获取车次数据
	 
	private void selectTrainInfo(final String url,final String train_name) {
		// Without a network connection the spinners go back to the placeholder, and defaultStation
		// is cleared so the same code is looked up again.
		System.out.println(tag+"--selectTrainInfo--5---->");
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			writeOrderDialog();
			defaultStation = "";
		} else {
			RequestParams params = new RequestParams();

			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> pairList = new ArrayList<NameValuePair>();
			// 添加要传递的参数
			pairList.add(new BasicNameValuePair("train_number",train_name));
			// The code is sent as form field train_number in the POST body.
			params.addBodyParameter(pairList);
			
			
			httpUtils.send(HttpRequest.HttpMethod.POST,
			    Config.TRAIN_INFO_JUHE_SERVE,
			    params,
			    new RequestCallBack<String>() {
			    	
			    	private Train mTrain;
			    	
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request does not fall back to the aggregator. As in
						// getNetStationInfo, the spinners are reset and a retry of the code looks it
						// up again.
						Toast.makeText(OrderWrite1Activity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
						writeOrderDialog();
						defaultStation = "";
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						String result = responseInfo.result;
						System.out.println("从服务器--数据库获取全部车次数据-->"+result);
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							String resultcode = obj.getString("code");

							// Only code "200" fills the lists. Any other code, or a reply that cannot
							// be read, falls back to the aggregator GET using the same train name.
							if (resultcode.equals("200")) {
								
								JSONObject mobj = obj.getJSONObject("data");
								
								JSONArray listObj = mobj.getJSONArray("station_list");
								JSONObject infoObj = mobj.getJSONObject("train_info");
								// The station list and train info are read from the "data" object
								// of the server reply.
								mStationInfo = JSON.parseArray(listObj.toString(), StationInfo.class);
								mTrain = JSON.parseObject(infoObj.toString(), Train.class);

								
								arrayList = new ArrayList<String>();
								numday = new ArrayList<Integer>();
								int bb=0;
								isday = false;
								
								for (int i = 0; i < mStationInfo.size(); i++) {
									// Stamps each station with the train code so that
									// SQLUtil.SQLStationInfo with "name=?" finds these rows on a
									// later lookup.
									mStationInfo.get(i).setName(train_name);
									arrayList.add(mStationInfo.get(i).getStation_name());
									if (i==0) {
										numday.add(0);
									} else {
										//前一站时间
										String teString = mStationInfo.get(i-1).getLeave_time();
										//现在时间
										String teString2 = i==mStationInfo.size()-1 ? mStationInfo.get(i).getArrived_time() : mStationInfo.get(i).getLeave_time();
										
										SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
										try {
											//上一站发车时间到该站发车时间
											long cha = sdf.parse(teString2).getTime()-sdf.parse(teString).getTime();
											//判断是否跨天
											boolean b = cha>0;
											b = (!isday) ^b;
											if (!b) {
												isday = false;
												if (!isday && bb==0) {
													bb=1;
												}
												if (bb==1) {
													numday.add(0);
												} else if (bb==2) {
													numday.add(2);
												}
											} else {
												isday = true;
												if (isday&& bb<2) {
													bb = 2;
												}
												numday.add(1);
											}
											
											
										} catch (ParseException e) {
											e.printStackTrace();
										}
										
										
									}
								}
								// The train and its stations are saved locally next, so the same
								// code is served by getTrainStation without any network call from
								// then on.
								System.out.println(tag+"---是否跨天---"+numday);
							     
							    //存入本地数据库
								SQLUtil.CollectionAddData(mTrain,mStationInfo);
								
								ArrayList<String> array11 = new ArrayList<String>();
								for (int i = 0; i < arrayList.size(); i++) {
									if (i==0) {
										
									} else {
										array11.add(arrayList.get(i));
									}
									
								}
								//接站不含始发站
								adapter1.clear();
								adapter1.addAll(array11);
								
								//送站不含终点站
								ArrayList<String> array22 = new ArrayList<String>();
								for (int i = 0; i < arrayList.size(); i++) {
									if (i==arrayList.size()-1) {
										
									} else {
										array22.add(arrayList.get(i));
									}
									
								}
								adapter2.clear();
								adapter2.addAll(array22);
								
								
							} else {
								String reason = obj.getString("message");
								System.out.println(tag+"selectTrainInfo->服务器-"+reason);
								System.out.println(tag+"--selectTrainInfo--6--->");
								// The aggregator is tried with the same URL built by
								// downloadStation, which already holds this train code.
								getNetStationInfo(url,train_name);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							getNetStationInfo(url,train_name);
						}
					}
			    
			});
		}
		
	}
	

	// 连接网络 获取聚合数据
	 
	private void getNetStationInfo(String url,final String trainName) {
		// Without a network connection the spinners are reset and defaultStation is cleared, as in
		// selectTrainInfo.
		System.out.println(tag+"-getNetStationInfo--7-->");
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			writeOrderDialog();
			defaultStation = "";
		} else {
			
			httpUtils.send(HttpRequest.HttpMethod.GET,
			    url,
			    new RequestCallBack<String>() {
			    	
			    	private Train mTrain;
			    	
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(OrderWrite1Activity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
						// Resets the spinners so stale stations from an earlier train cannot be
						// picked after a failed fetch, and lets a retry of the code look it up again.
						writeOrderDialog();
						defaultStation = "";
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						String result = responseInfo.result;
						System.out.println(tag+"从聚合--数据库获取全部车次数据-"+result);
						JSONObject obj2;
						try {
							// A null body is treated as the aggregator's free-call limit: only a
							// toast is shown, and the spinners and defaultStation stay as they
							// were.
							if (result==null) {
								//聚合免费调用次数到达上限
								
								Toast.makeText(OrderWrite1Activity.this,
										"聚合免费使用次数到达上限！", Toast.LENGTH_SHORT).show();
									
							} else {
								obj2 = new JSONObject(result);
								String errorcode = obj2.getString("resultcode");
									
								// The aggregator uses "resultcode" and a "result" object, where
								// the own server uses "code" and "data"; the station parsing after
								// this is the same.
								if (errorcode.equals("200")) {
									JSONObject mobj = obj2.getJSONObject("result");
									
									JSONArray listObj = mobj.getJSONArray("station_list");
									JSONObject infoObj = mobj.getJSONObject("train_info");
									mStationInfo = JSON.parseArray(listObj.toString(), StationInfo.class);
									mTrain = JSON.parseObject(infoObj.toString(), Train.class);

									arrayList = new ArrayList<String>();
									numday = new ArrayList<Integer>();
									int bb=0;
									isday = false;
									
									for (int i = 0; i < mStationInfo.size(); i++) {
										mStationInfo.get(i).setName(trainName);
										arrayList.add(mStationInfo.get(i).getStation_name());
										
										if (i==0) {
											numday.add(0);
										} else {
											//前一站时间
											String teString = mStationInfo.get(i-1).getLeave_time();
											//现在时间
											String teString2 = i==mStationInfo.size()-1 ? mStationInfo.get(i).getArrived_time() : mStationInfo.get(i).getLeave_time();
											
											SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
											try {
												//上一站发车时间到该站发车时间
												long cha = sdf.parse(teString2).getTime()-sdf.parse(teString).getTime();
												//判断是否跨天
												boolean b = cha>0;
												b = (!isday) ^b;
												if (!b) {
													isday = false;
													if (!isday && bb==0) {
														bb=1;
													}
													if (bb==1) {
														numday.add(0);
													} else if (bb==2) {
														numday.add(2);
													}
												} else {
													isday = true;
													if (isday&& bb<2) {
														bb = 2;
													}
													numday.add(1);
												}
												
												
											} catch (ParseException e) {
												e.printStackTrace();
											}
											
											
										}
										
									}
									
									// Data from the aggregator is saved locally and also sent to
									// the own server as the raw JSON strings, so the server POST
									// can answer for this train later.
									System.out.println(tag+"--是否跨天---"+numday);
								     
								     //存入本地数据库
									 SQLUtil.CollectionAddData(mTrain,mStationInfo);
									 //上传信息至服务器
								     insertTrainInfo(mTrain, mStationInfo,infoObj.toString(),listObj.toString());
									ArrayList<String> array1 = new ArrayList<String>();
									for (int i = 0; i < arrayList.size(); i++) {
										if (i==0) {
											
										} else {
											array1.add(arrayList.get(i));
										}
										
									}
									//接站不含始发站
									adapter1.clear();
									adapter1.addAll(array1);
									
									//送站不含终点站
									ArrayList<String> array2 = new ArrayList<String>();
									for (int i = 0; i < arrayList.size(); i++) {
										if (i==arrayList.size()-1) {
											
										} else {
											array2.add(arrayList.get(i));
										}
										
									}
									adapter2.clear();
									adapter2.addAll(array2);
								} else {
									
									// An unknown train resets both spinners to the placeholder.
									writeOrderDialog();
									// defaultStation still holds this code here, so the same wrong
									// code is not looked up again until the text changes.
									Toast.makeText(OrderWrite1Activity.this, "您输入的车次有误，请重新输入", Toast.LENGTH_LONG).show();
									
								}
							}
							
						} catch (JSONException e) {
							// An unreadable reply is only logged; the spinners keep whatever they
							// showed before.
							e.printStackTrace();
						}
						
					}
			    
			});
			
		}

	}
	
	/*
	下一界面返回结果码9时结束本界面
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair of result code 9 and request code 8 from OrderWrite2bActivity closes this
		// screen; other results leave it open.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 9:
			switch (requestCode) {
			case 8:
				
				finish();
				
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	
	//初始界面原始列表值
	private void writeOrderDialog() {
		// Puts the single "无数据" entry into both station spinners. onClick tests for this value to
		// reject a booking with no real station; the date spinner is not touched.
		ArrayList<String> listData = new ArrayList<String>();
		listData.add("无数据");
		adapter1.clear();
		adapter1.addAll(listData);
		
		adapter2.clear();
		adapter2.addAll(listData);
		
	}
	
	private RedcapOrder getRedcapOrder() {
		// Holds only the first-step fields. Stations and times are added by onClick depending on
		// the jie and song flags.
		RedcapOrder order = new RedcapOrder();
		//第一步信息
		order.setOrder_numbers(train_order_numbers.getText().toString());
		
		order.setOrder_checi(train_order_checi.getText().toString().toUpperCase());
		order.setOrder_jie(isJie);
		order.setOrder_song(isSong);
		return order;
	}
	
	//获取指定日期后的某天的日期，传入原始String值，和后推天数，返回String值  
    private String getAppointDay(String currtday,int num){  

		// Returns null if currtday is not in yyyy-MM-dd form.
		String smDateBefore = null;
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dtDate = sdf.parse(currtday);
			
			Calendar calBefore = Calendar.getInstance();  
			//设置时间   
			calBefore.setTime(dtDate);
			
			// Calendar carries over month and year ends, so adding 1 to the last day of a month
			// gives the first day of the next month.
			calBefore.add(Calendar.DATE, num);			
			smDateBefore = sdf.format(calBefore.getTime());
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        return smDateBefore;  
   
    }  

	
	//上传服务器 --接口
	private void insertTrainInfo(Train train,List<StationInfo> result,String trainInfo,String stationList) {
		// Without a network connection the upload is skipped with a toast; the local save made
		// before this call is kept.
		System.out.println(tag+"-insertTrainInfo--8---服务器存储--");
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
	        
	        RequestParams params = new RequestParams();

			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> pairList = new ArrayList<NameValuePair>();
			// 添加要传递的参数
			pairList.add(new BasicNameValuePair("train_info", trainInfo));
			pairList.add(new BasicNameValuePair("station_list", stationList));
			// Both fields are the raw JSON text from the aggregator, so the server gets the same
			// structure that selectTrainInfo later reads from "data".
			params.addBodyParameter(pairList);
			
			// 发送post请求
			httpUtils.send(HttpRequest.HttpMethod.POST,
					    Config.TRAIN_INFO_JUHE,
					    params,
					    new RequestCallBack<String>() {
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(OrderWrite1Activity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					String result = responseInfo.result;
					System.out.println(tag+"列车信息-->服务器--"+result);
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						String errorcode = obj.getString("code");

						// Codes 200 and 400 both show the server's message; any other code is only
						// logged.
						if (errorcode.equals("200")) {
							String reason = obj.getString("message");
							System.out.println(tag+"列车信息-->服务器--"+reason);
							Toast.makeText(OrderWrite1Activity.this, reason, Toast.LENGTH_SHORT).show();
						} else if (errorcode.equals("400")) {
							String reason = obj.getString("message");
							System.out.println(tag+"列车信息-->服务器--"+reason);
							Toast.makeText(OrderWrite1Activity.this, reason, Toast.LENGTH_SHORT).show();
						} else {
							System.out.println(tag+"列车信息-->服务器--失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		    
		});
			
		}
	}
	
	
	
	
}
