/*
 * Shows the trains found for a route and day passed in through the intent as a TrainsSelect,
 * loaded from a URL built by editing the placeholders in Config.TRAIN_URL. getStationDate
 * downloads the JSON and parses it into parseArray; when the intent sets any time, seat or
 * train-type limit, getFilter narrows it into filter, and the adapter shows filter when non-null
 * and parseArray otherwise. The sort buttons reorder whichever list is shown. The
 * previous/next-day buttons rewrite queryDate in url and reload, and pull-down reloads the same
 * url. Taps open a detail screen, and long presses offer a pickup or drop-off order once a stored
 * phone number exists.
 */
package com.example.redcap.tickets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.library.ILoadingLayout;
import com.example.library.PullToRefreshBase;
import com.example.library.PullToRefreshBase.Mode;
import com.example.library.PullToRefreshBase.OnRefreshListener2;
import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.adapter.RefreshListAdapter;
import com.example.redcap.bean.Trains;
import com.example.redcap.bean.TrainsSelect;
import com.example.redcap.dingdan.OrderWrite1Activity;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.GetTrainsInfo;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainActivity extends Activity implements OnClickListener{
	private PullToRefreshListView refreshListView;
	private ListView refreshlv;
	private RefreshListAdapter listAdapter;
	private TrainsSelect trains;//传递过来的车票查询条件
	private TextView tickets_previous_day,tickets_next_day,tickets_current_day;
	private HttpUtils httpUtils;
	private LinearLayout ll_load_trainInfo;
	/**
	 * Date label from the last successful response, with its "&nbsp;&nbsp;" separators already
	 * turned into "-".
	 */
	private String searchDate;
	/**
	 * Reassigned on each successful load that has a limit set; from then on, item clicks and the
	 * sort buttons work on it instead of parseArray.
	 */
	private ArrayList<Trains>filter=null;//筛选，默认为null
	private TextView trains_sort_start,trains_sort_dates,trains_sort_tickets;
	private SharedPreferences mPerferences;
	/**
	 * url holds the queryDate of the day last requested, and the day buttons edit it in place, so
	 * pull-down and retry reload that same day.
	 */
	private String title,url;//线路 请求地址
	private TextView tv_load_trainInfo;
	private LinearLayout select_failure;
	/**
	 * Null until the first successful parse; the day and sort handlers treat null as nothing
	 * loaded yet.
	 */
	private List<Trains>parseArray;
	private TextView page_title;
	private String tag="-TrainActivity--";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		getActionBar().hide();
		setContentView(R.layout.layout_train_info);
		//获取传递过来的查询信息
		Intent intent = getIntent();
		// The caller must supply "select", because the next lines read it without a null check.
		trains=(TrainsSelect) intent.getSerializableExtra("select");
		System.out.println(tag+"传递的查询条件为"+trains);

		//添加标题
		page_title=(TextView) findViewById(R.id.page_title);
		title=trains.getStart_station()+" 至 "+trains.getEnd_station();
		page_title.setText(title);
		page_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//操作数据存取对象
		mPerferences=PreferenceManager.getDefaultSharedPreferences(this);
		
		initView();	
		
		// initView must run first, since it assigns refreshListView.
		refreshlv=refreshListView.getRefreshableView();
		
		listAdapter=new RefreshListAdapter(this);
		refreshlv.setAdapter(listAdapter);

		// Marks start-time sorting as the selected button, the same state that pull-down and the
		// day buttons restore.
		trains_sort_start.setBackgroundColor(getResources().getColor(R.color.powderblue4));
		//获取当前车站车次信息
		if(trains.isPassenger_student()){
			// When isPassenger_student is true, the purpose_codes value is also swapped; otherwise
			// only the date and the two station codes are replaced. A placeholder missing from the
			// template is left as it is.
			url = Config.TRAIN_URL.replace("purpose_codes=ADULT","purpose_codes=0X00").replace("queryDate=2015-01-14", "queryDate="+trains.getStart_time_date()).replace("from_station=BJP", 
					"from_station="+trains.getStart_station_code()).replace("to_station=SHH", "to_station="+trains.getEnd_station_code());
			getStationDate(url);
		}else{
			url=Config.TRAIN_URL.replace("queryDate=2015-01-14", "queryDate="+trains.getStart_time_date()).replace("from_station=BJP", 
					"from_station="+trains.getStart_station_code()).replace("to_station=SHH", "to_station="+trains.getEnd_station_code());
			getStationDate(url);
		}

		RefreshViewOnListenter();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, but the method returns false for every key, so the key is
		// reported as unhandled either way.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void RefreshViewOnListenter(){
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Shows the time of this pull as the header's last-updated text.
				String label = DateUtils.formatDateTime(TrainActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				trains_sort_start.setBackgroundColor(getResources().getColor(R.color.powderblue4));
				trains_sort_dates.setBackgroundColor(getResources().getColor(R.color.powderblue1));
				trains_sort_tickets.setBackgroundColor(getResources().getColor(R.color.powderblue1));
				// Reloads the unchanged url, so a pull keeps the currently shown day.
				getStationDate(url);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {	
			}
		});
		refreshlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//获取对应位置的车票和票数信息
				if(filter==null){
					Intent intent_detail=new Intent(TrainActivity.this,TrainsDetailActivity.class);
					// The list reports positions one higher than the adapter index, so position 1
					// maps to element 0.
					Trains train=parseArray.get(position-1);
					intent_detail.putExtra("train", train);
					intent_detail.putExtra("title", title);
					intent_detail.putExtra("deurl", url);
					// Passes the date label exactly as shown, including any "-weekday" suffix.
					intent_detail.putExtra("data", tickets_current_day.getText());
					startActivity(intent_detail);
				}else{
					Intent intent_detail=new Intent(TrainActivity.this,TrainsDetailActivity.class);
					Trains train=filter.get(position-1);
					intent_detail.putExtra("train", train);
					intent_detail.putExtra("title", title);
					intent_detail.putExtra("deurl", url);
					intent_detail.putExtra("data", tickets_current_day.getText());
					startActivity(intent_detail);
				}

			}
		});
		//生成订单
		refreshlv.setOnItemLongClickListener(new  OnItemLongClickListener() {
			// Kept as a field of the listener so the dialog buttons, which run later, use the row
			// chosen by the latest long press.
			private Trains selectedTrain;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(filter==null){
					selectedTrain = parseArray.get(position-1);
				}else{
					selectedTrain=filter.get(position-1);
				}
				AlertDialog.Builder builder=new AlertDialog.Builder(TrainActivity.this);
				// The "否" button has no listener, so it only closes the dialog;
				// setCancelable(false) means a button is the only way out.
				builder.setCancelable(false).setTitle("提示").setMessage("是否生成"+selectedTrain.getStation_train_code()+"的接站或送站订单")
				.setPositiveButton("否", null)
				.setNeutralButton("接站", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						// The default text stands for no saved login; a stored value of any length
						// other than 11 falls through both branches and does nothing.
						String str=mPerferences.getString("phoneNumber", "请输入手机号");
						if(str.equals("请输入手机号")){
							Toast.makeText(TrainActivity.this, "您未验证登陆，不能下单！", Toast.LENGTH_LONG).show();
						}else if (str.length()==11) {
							Intent intent_detail=new Intent(TrainActivity.this,OrderWrite1Activity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("train", selectedTrain);
							bundle.putString("number", str);
							// "jie" or "song" tells the order screen which kind of order to
							// create; the Bundle travels under the "tickets" extra.
							bundle.putString("JieSong", "jie");
							intent_detail.putExtra("tickets",bundle);
							startActivity(intent_detail);
						}
					}
				}).setNegativeButton("送站", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str=mPerferences.getString("phoneNumber", "请输入手机号");
						if(str.equals("请输入手机号")){
							Toast.makeText(TrainActivity.this, "您未验证登陆，不能下单！", Toast.LENGTH_LONG).show();
						}else if (str.length()==11) {
							Intent intent_detail=new Intent(TrainActivity.this,OrderWrite1Activity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("train", selectedTrain);
							bundle.putString("number",str);
							bundle.putString("JieSong","song");
							intent_detail.putExtra("tickets",bundle);
							startActivity(intent_detail);
						}
					}
				}).show();

				// Consumed, so the row's tap does not also open the detail screen.
				return true;
			}
		});
		
	}
	private void initView(){
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_train_station_num);
		
		 // Sets the labels the pull header shows while dragging, after release and during loading.
		 ILoadingLayout proxy = refreshListView.getLoadingLayoutProxy();
		 proxy.setPullLabel("准备刷新");
		 proxy.setReleaseLabel("松手后刷新");
		 proxy.setRefreshingLabel("正在刷新");		 
		 proxy.setLastUpdatedLabel("上次刷新时间");
		 
		// Only pull-from-top is enabled, which is why onPullUpToRefresh is empty.
		refreshListView.setMode(Mode.PULL_FROM_START);
		
		httpUtils=new HttpUtils();
		// With one request thread, requests run one at a time in the order they were sent.
		httpUtils.configRequestThreadPoolSize(1);
		ll_load_trainInfo = (LinearLayout) findViewById(R.id.ll_load_trainInfo);
		select_failure = (LinearLayout) findViewById(R.id.select_failure);
		
		tickets_previous_day=(TextView) findViewById(R.id.tickets_previous_day);
		tickets_current_day = (TextView) findViewById(R.id.tickets_current_day);
		tickets_next_day = (TextView) findViewById(R.id.tickets_next_day);

		tickets_previous_day.setOnClickListener(this);
		tickets_next_day.setOnClickListener(this);
	
		trains_sort_start = (TextView) findViewById(R.id.trains_sort_start);
		trains_sort_dates = (TextView) findViewById(R.id.trains_sort_dates);
		trains_sort_tickets = (TextView) findViewById(R.id.trains_sort_tickets);
		tv_load_trainInfo = (TextView) findViewById(R.id.tv_load_trainInfo);
		
		trains_sort_start.setOnClickListener(this);
		trains_sort_dates.setOnClickListener(this);
		trains_sort_tickets.setOnClickListener(this);
		tv_load_trainInfo.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		//前一天车次信息
		case R.id.tickets_previous_day:
			trains_sort_start.setBackgroundColor(getResources().getColor(R.color.powderblue4));
			trains_sort_dates.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			trains_sort_tickets.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			// A missing first load and a lost connection both show the same network toast.
			if(parseArray==null||!NetWorkInfo.getInstance(this).isNetWorkConnected()){
				Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}else {
				//当前显示日期的前一天
				String date=tickets_current_day.getText().toString();
				String ddate =null;
				if(date.contains("-")) {
					ddate=date.substring(0, date.indexOf("-"));
				}else {
					ddate=date;
				}
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd号");
				Date dt=null;
				try {
					dt=dateFormat.parse(ddate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Reformats the shown day to the URL form so the replace below can find the old
				// queryDate value.
				String strdate=simpleDateFormat.format(dt);
				String appointday=getAppointDay(ddate,-1);
				
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				String currgdate=sdf.format(new Date());
				//目标日期早于今天则不合法
				if (1==compare_date(currgdate, appointday,"yyyy-MM-dd")) {
					// Shows the empty page and rewrites the label without sending any request.
					select_failure.setVisibility(View.VISIBLE);
					
					// The week label comes from today's DAY_OF_WEEK, and the date from
					// getAppointDay one day before today.
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
					if (w == 0) {
						w = 7;
					}
					String week = "";
					String format=dateFormat.format(new Date());
					String appointDay = getAppointDay(format,-1);
					String adate="";
					try {
						adate= dateFormat.format(sdf.parse(appointDay));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (w == 1) {
						week += "周日";
					}
					if (w == 2) {
						week += "周一";
					}
					if (w == 3) {
						week += "周二";
					}
					if (w == 4) {
						week += "周三";
					}
					if (w == 5) {
						week += "周四";
					}
					if (w == 6) {
						week += "周五";
					}
					if (w == 7) {
						week += "周六";
					}
					
					tickets_current_day.setText(adate+"-"+week);
					Toast.makeText(this, "日期不合法!", Toast.LENGTH_SHORT).show();
				}else{
					// The replace only takes effect if url still carries the day shown in the
					// label; otherwise url is unchanged and the same day reloads.
					url=url.replace("queryDate="+strdate, "queryDate="+appointday);
					getStationDate(url);
				}
			}
			
			break;
		//后一天日期
		case R.id.tickets_next_day:
			trains_sort_start.setBackgroundColor(getResources().getColor(R.color.powderblue4));
			trains_sort_dates.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			trains_sort_tickets.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			if(parseArray==null||!NetWorkInfo.getInstance(this).isNetWorkConnected()){
				Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}else {
				String date=tickets_current_day.getText().toString();
				String ddate =null;
				if(date.contains("-")) {
					ddate=date.substring(0, date.indexOf("-"));
				}else {
					ddate=date;
				}
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd号");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date dt=null;
				try {
					dt=dateFormat.parse(ddate); 
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String strdate=simpleDateFormat.format(dt);			
				// Moving forward has no range check, so any later day is requested.
				String appointday=getAppointDay(ddate,1);
				url=url.replace("queryDate="+strdate, "queryDate="+appointday);
				getStationDate(url);
			}
			
			break;
		//根据出发时间时间早晚排序
		case R.id.trains_sort_start:
			trains_sort_start.setBackgroundColor(getResources().getColor(R.color.powderblue4));
			trains_sort_dates.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			trains_sort_tickets.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			
			if(parseArray==null){
				Toast.makeText(this, "无数据", Toast.LENGTH_SHORT).show();
			}else {
					if (filter == null) {
						Collections.sort(parseArray, new Comparator<Trains>() {
							@Override
							public int compare(Trains lhs, Trains rhs) {	
								// Start times are compared as "HH:mm"; unparseable times compare
								// as equal because compare_date returns 0 on failure.
								if (1 == compare_date(lhs.getStart_time(),rhs.getStart_time(),"HH:mm")) {
									return 1;
								}else if (-1 == compare_date(lhs.getStart_time(),rhs.getStart_time(),"HH:mm")) {
									return -1;
								}else{
									return 0;
								}
							}
						});
						// Tags every train with sort code "1"; "2" and "3" below mark the other
						// sorts.
						for (int i = 0; i < parseArray.size(); i++) {
							parseArray.get(i).setSort("1");
						}
						listAdapter.setData(parseArray);
					} else {
						Collections.sort(filter, new Comparator<Trains>() {
							@Override
							public int compare(Trains lhs, Trains rhs) {	
								if (1 == compare_date(lhs.getStart_time(),rhs.getStart_time(),"HH:mm")) {
									return 1;
								}else if (-1 == compare_date(lhs.getStart_time(),rhs.getStart_time(),"HH:mm")) {
									return -1;
								}else{
									return 0;
								}
							}
						});

						// Tagging parseArray also covers the shown filter, because getFilter adds
						// the same Trains objects from parseArray.
						for (int i = 0; i < parseArray.size(); i++) {
							parseArray.get(i).setSort("1");
						}
						listAdapter.setData(filter);
				}

			}
			break;
		//根据历时时间长短排序
		case R.id.trains_sort_dates:
			trains_sort_start.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			trains_sort_dates.setBackgroundColor(getResources().getColor(R.color.powderblue4));
			trains_sort_tickets.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			
			if(parseArray==null){
				Toast.makeText(this, "无数据", Toast.LENGTH_SHORT).show();
			}else {
				if(filter==null){
					Collections.sort(parseArray,new Comparator<Trains>() {
						@Override
						public int compare(Trains lhs, Trains rhs) {
							// Travel times are compared as integers, so getLishiValue must hold
							// digits or parseInt throws NumberFormatException.
							if(Integer.parseInt(lhs.getLishiValue())>Integer.parseInt(rhs.getLishiValue())){
								return 1;
							}else if(Integer.parseInt(lhs.getLishiValue())<Integer.parseInt(rhs.getLishiValue())){
								return -1;
							}else {
								return 0;
							}
						}
					});	
					for(int i=0;i<parseArray.size();i++){
						parseArray.get(i).setSort("2");
					}
					listAdapter.setData(parseArray);
				}else{
					Collections.sort(filter, new Comparator<Trains>() {
						@Override
						public int compare(Trains lhs, Trains rhs) {
							if(Integer.parseInt(lhs.getLishiValue())>Integer.parseInt(rhs.getLishiValue())){
								return 1;
							}else if(Integer.parseInt(lhs.getLishiValue())<Integer.parseInt(rhs.getLishiValue())){
								return -1;
							}else {
								return 0;
							}
						}
					});
					for(int i=0;i<parseArray.size();i++){
						parseArray.get(i).setSort("2");
					}
					listAdapter.setData(filter);
				}
			}
			break;
		case R.id.trains_sort_tickets:
			trains_sort_start.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			trains_sort_dates.setBackgroundColor(getResources().getColor(R.color.powderblue1));
			trains_sort_tickets.setBackgroundColor(getResources().getColor(R.color.powderblue4));
			
			if(parseArray==null){
				Toast.makeText(this, "无数据", Toast.LENGTH_SHORT).show();
			}else {
				if(filter==null){
					Collections.sort(parseArray, new Comparator<Trains>() {
						@Override
						public int compare(Trains lhs, Trains rhs) {
							System.out.println(tag+"---"+lhs);
							// Trains are ordered by the seat count of the first entry returned by
							// getResidueTickets. Each train must return at least one entry.
							Integer lhs_num=GetTrainsInfo.getResidueTickets(lhs).get(0).getSeat_num();
							Integer rhs_num=GetTrainsInfo.getResidueTickets(rhs).get(0).getSeat_num();		
							if(lhs_num>rhs_num){
								return 1;
							}else if(lhs_num<rhs_num){
								return -1;
							}else {
								return 0;
							}
						}
					});
					for(int i=0;i<parseArray.size();i++){
						parseArray.get(i).setSort("3");
					}
					listAdapter.setData(parseArray);
				}else{
					Collections.sort(filter, new Comparator<Trains>() {
						@Override
						public int compare(Trains lhs, Trains rhs) {
							System.out.println(tag+"---"+lhs);
							Integer lhs_num=GetTrainsInfo.getResidueTickets(lhs).get(0).getSeat_num();
							Integer rhs_num=GetTrainsInfo.getResidueTickets(rhs).get(0).getSeat_num();		
							if(lhs_num>rhs_num){
								return 1;
							}else if(lhs_num<rhs_num){
								return -1;
							}else {
								return 0;
							}
						}
					});
					for(int i=0;i<parseArray.size();i++){
						parseArray.get(i).setSort("3");
					}
					listAdapter.setData(filter);
				}
			}
			break;
		case R.id.tv_load_trainInfo:
			// The retry text set after a failure is clickable and repeats the last request.
			getStationDate(url);
			break;
		default:
			break;
		}
	}
	//比较日期大小
	@SuppressLint("SimpleDateFormat")
	private static int compare_date(String DATE1, String DATE2,String str) {
		// Starts at 0, so a parse failure of either input reads as equal.
		int count = 0;
		SimpleDateFormat df = new SimpleDateFormat(str); 
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				count = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				count = -1;
			} else {
				count = 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return count;
	}
	
	//获得appointday个加减天数后的日期
	@SuppressLint("SimpleDateFormat")
	private String getAppointDay(String currtday,int appointday){     
	        // Returns null if currtday does not match "yyyy年MM月dd号". Calendar.add rolls across
	        // month and year ends, so -1 on the first of a month gives the last day of the month
	        // before.
	        String s = null;
			try {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd号");
				Date dt=null;
				dt = sdf.parse(currtday);
				Calendar calender = Calendar.getInstance();  
		        calender.setTime(dt); 
		        calender.add(Calendar.DATE,appointday);//把日期往后增加appointday天.正数往后推,负数往前移动  
		        
		        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		        Date date = calender.getTime();
		        s = simpleDateFormat.format(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			} 
	        return s;
	}
	
	//请求数据并解析，包括日期等
	@SuppressLint("SimpleDateFormat")
	private void getStationDate(String url) {
		// Without a connection nothing is sent; onRefreshComplete still stops the pull header's
		// spinner.
		if(!NetWorkInfo.getInstance(this).isNetWorkConnected()){
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			refreshListView.onRefreshComplete();
		}else{
		httpUtils.send(HttpMethod.GET, url,new RequestCallBack<String>() {
	
				@Override
				public void onStart() {
					super.onStart();
					// Shows the loading panel until onFailure or onSuccess hides it.
					ll_load_trainInfo.setVisibility(View.VISIBLE);
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ll_load_trainInfo.setVisibility(View.GONE);
					Toast.makeText(TrainActivity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
					refreshListView.onRefreshComplete();
					// The retry label is set here and in the JSON error path.
					tv_load_trainInfo.setText("数据加载失败，请点击重试！");
				}
	
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result=info.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						// httpstatus is compared as a string; a value other than "200" skips
						// straight to hiding the loading panel.
						if(jsonObject.getString("httpstatus").equals("200")){
							JSONObject object=jsonObject.getJSONObject("data");
							System.out.println(tag+"车次数据是否获取成功--a--"+Boolean.parseBoolean(object.getString("flag")));
							if(Boolean.parseBoolean(object.getString("flag"))){					
								//1.填充日期
								searchDate=object.getString("searchDate").replace("&nbsp;&nbsp;", "-");
								tickets_current_day.setText(searchDate);
								//2.填充车次
								JSONArray data=object.getJSONArray("datas");
								
								//解析json数据，得到车次
								parseArray = JSON.parseArray(data.toString(), Trains.class);
								//筛选，取出符合要求的车次
									int i=trains.getStart_time_hour().equals("00:00--24:00")?0:1;
									int j=trains.getTrain_seat_type().equals("不限")?0:1;
									int k=trains.isTrain_types()?0:1;
									//按照筛选结果处理车次列表的展示
									if ((i|j|k)!=0) {
										
										filter = getFilter(parseArray, trains.getStart_time_hour(), trains.getTrain_seat_type(),trains.isTrain_types());
										System.out.println(tag+"符合所有要求的车次有--"+filter.size());
										//设置为适配器
										listAdapter.setData(filter);
										if(filter.size()==0){
											select_failure.setVisibility(View.VISIBLE);
										}else {
											select_failure.setVisibility(View.GONE);
										}
									}else {
										if (parseArray.size()==0) {
											select_failure.setVisibility(View.VISIBLE);
										}else {
											select_failure.setVisibility(View.GONE);
										}
										listAdapter.setData(parseArray);
										System.out.println(tag+"解析得到火车信息-------"+parseArray.size());
								}
		
							}else {
								//无数据时展示为空数据页面
								select_failure.setVisibility(View.VISIBLE);
								try {
									SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
									// "queryDate=" is 10 characters and a yyyy-MM-dd date is 10
									// more, so this takes exactly the requested date from url.
									String startTime=url.substring(url.indexOf("queryDate=")+10, url.indexOf("queryDate=")+20);
									Date parse = dateFormat.parse(startTime);
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd号");
									String time = sdf.format(parse);
									tickets_current_day.setText(time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
							}
						}
						// Reached for both flag outcomes and for a non-200 status.
						ll_load_trainInfo.setVisibility(View.GONE);
						refreshListView.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
						// An unreadable answer ends like a failed request.
						ll_load_trainInfo.setVisibility(View.GONE);
						refreshListView.onRefreshComplete();
						tv_load_trainInfo.setText("数据加载失败，请点击重试！");
					}
				}
	
			});
		}
	}
	protected ArrayList<Trains> getFilter(List<Trains> list,String hour_value1,String seat_value2,boolean types3) {
		// Each list is built from the full input for one criterion only; the returns below
		// intersect the lists that apply.
		ArrayList<Trains>filter1=new ArrayList<Trains>();ArrayList<Trains>filter2=new ArrayList<Trains>();ArrayList<Trains>filter3=new ArrayList<Trains>();
					
		if(!hour_value1.equals("00:00--24:00")){
				if(hour_value1.equals("00:00--06:00")){
					for(int i=0;i<list.size();i++){
						// Reads the hour from the first two characters, so "08:30" gives 8 and
						// falls only in the 06:00--12:00 bucket; start_time must begin with two
						// digits.
						int hour=Integer.parseInt(list.get(i).getStart_time().substring(0, 2));
						if(hour<6){
							filter1.add(list.get(i));
						}
					}
				}else if (hour_value1.equals("06:00--12:00")) {
						for(int i=0;i<list.size();i++){
							int hour=Integer.parseInt(list.get(i).getStart_time().substring(0, 2));
							if(hour<12&hour>=6){
								filter1.add(list.get(i));
							}
						}
				}else if (hour_value1.equals("12:00--18:00")) {
						for(int i=0;i<list.size();i++){
							int hour=Integer.parseInt(list.get(i).getStart_time().substring(0, 2));
							if(hour<18&hour>=12){
								filter1.add(list.get(i));
							}
						}
				}else if (hour_value1.equals("18:00--24:00")) {
						for(int i=0;i<list.size();i++){
							int hour=Integer.parseInt(list.get(i).getStart_time().substring(0, 2));
							if(hour<24&hour>=18){
							  filter1.add(list.get(i));
						}
				}
				
			}
				
			System.out.println(tag+"符合时间要求的车次有-filter1-"+filter1.size());

			}
		
		// A count of "--" excludes the train; any other value keeps it. An unrecognised seat name
		// leaves filter2 empty.
		if(!seat_value2.equals("不限")){
			if(seat_value2.equals("商务座")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getSwz_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}else if(seat_value2.equals("特等座")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getTz_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}else if(seat_value2.equals("一等座")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getZy_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}else if(seat_value2.equals("二等座")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getZe_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}else if(seat_value2.equals("高级软卧")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getGr_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}else if(seat_value2.equals("软卧")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getRw_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}else if(seat_value2.equals("硬卧")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getYw_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}else if(seat_value2.equals("软座")){
				for(int i=0;i<list.size();i++){
					if(!list.get(i).getRz_num().equals("--")){
						filter2.add(list.get(i));
					}
				}
			}
			
			System.out.println(tag+"符合座位类型要求的车次有-filter2-"+filter2.size());
		}
			
		// types3 false means a type limit is set; the individual type flags are read from the
		// trains field, not from the parameters.
		if(!types3){
			ArrayList<String>pz=new ArrayList<String>();
			//筛选车次类别
			if(trains.isTrain_type_gdc()){
				pz.add("G");pz.add("D");pz.add("C");
			}if (trains.isTrain_type_k()) {
				pz.add("K");
			}if (trains.isTrain_type_q()) {
				pz.add("q");
			}if (trains.isTrain_type_t()) {
				pz.add("T");
			}if (trains.isTrain_type_z()) {
				pz.add("Z");
			}
				System.out.println(tag+"-车型条件--->"+pz);
				for(int i=0;i<list.size();i++){
				// Trains are matched on the first character of their code.
				String str=list.get(i).getStation_train_code().substring(0,1);
				for(int p=0;p<pz.size();p++){
					
					// "q" marks the other-types choice: it matches codes whose first character is
					// none of G, D, C, K, T or Z, such as a code starting with a digit.
					if(!pz.get(p).equals("q")){
						if(str.equals(pz.get(p))){
							filter3.add(list.get(i));
						}
					}else {
						//其他车型：不属于以上任何字母开头的车次
						if(!str.startsWith("G")&!str.startsWith("D")&!str.startsWith("C")&!str.startsWith("K")&!str.startsWith("T")&!str.startsWith("Z")){
							filter3.add(list.get(i));
						}
					}
				}
			}	
				System.out.println(tag+"符合车次类型要求的车次有-filter3-"+filter3.size());
		}
			
			
			
		// Each branch matches one combination of set criteria and returns that list or an
		// intersection of the lists.
		if(!hour_value1.equals("00:00--24:00")&seat_value2.equals("不限")&types3){
			//4.只限定时间
			return filter1;
		}else if (hour_value1.equals("00:00--24:00")&!seat_value2.equals("不限")&types3) {
			//5.只限定座位类型
			return filter2;
		}else if (hour_value1.equals("00:00--24:00")&seat_value2.equals("不限")&!types3) {
			//6.只限定车次类别
			return filter3;
			}else if (!hour_value1.equals("00:00--24:00")&!seat_value2.equals("不限")&types3) {
				//7.限定时间和座位类型
				ArrayList<Trains>filter=new ArrayList<Trains>();
				// Keeps filter1 entries whose train code also appears in filter2, in filter1's
				// order.
				for(int a=0;a<filter1.size();a++){
					String trainNumber=filter1.get(a).getStation_train_code();
					for(int b=0;b<filter2.size();b++){
						String trainNumber2=filter2.get(b).getStation_train_code();
						if(trainNumber.equals(trainNumber2)){
							filter.add(filter1.get(a));
						}
					}
				}
				return filter;
			}else if (!hour_value1.equals("00:00--24:00")&seat_value2.equals("不限")&!types3) {
				//8.限定时间和车型
				ArrayList<Trains>filter=new ArrayList<Trains>();
				for(int a=0;a<filter1.size();a++){
					String trainNumber=filter1.get(a).getStation_train_code();
					for(int b=0;b<filter3.size();b++){
						String trainNumber2=filter3.get(b).getStation_train_code();
						if(trainNumber.equals(trainNumber2)){
							filter.add(filter1.get(a));
						}
					}
				}
				return filter;
			}else if (hour_value1.equals("00:00--24:00")&!seat_value2.equals("不限")&!types3) {
				//9.限定车次类型和座位类型
				ArrayList<Trains>filter=new ArrayList<Trains>();
				for(int m=0;m<filter2.size();m++){
					String trainNumber=filter2.get(m).getStation_train_code();
					for(int n=0;n<filter3.size();n++){
						String trainNumber2=filter3.get(n).getStation_train_code();
						if(trainNumber.equals(trainNumber2)){
							filter.add(filter2.get(m));
						}
					}
				}
				return filter;
			}else if (!hour_value1.equals("00:00--24:00")&!seat_value2.equals("不限")&!types3) {
				//10.三者都进行筛选
				ArrayList<Trains>filter=new ArrayList<Trains>();
				ArrayList<Trains>filter_final=new ArrayList<Trains>();
				// Intersects filter1 with filter2 first, then that result with filter3.
				for(int a=0;a<filter1.size();a++){
					String trainNumber=filter1.get(a).getStation_train_code();
					
					for(int b=0;b<filter2.size();b++){
						String trainNumber2=filter2.get(b).getStation_train_code();
						if(trainNumber.equals(trainNumber2)){
							filter.add(filter1.get(a));
						}
					}
				}
				
				for(int m=0;m<filter.size();m++){
					String trainNumber=filter.get(m).getStation_train_code();
					for(int n=0;n<filter3.size();n++){
						String trainNumber2=filter3.get(n).getStation_train_code();
						if(trainNumber.equals(trainNumber2)){
							filter_final.add(filter.get(m));
						}
					}
				}
				return filter_final;
			}else {
				// Reached only when no criterion is set, and then returns the empty filter1; the
				// caller skips getFilter in that case.
				return filter1;
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
