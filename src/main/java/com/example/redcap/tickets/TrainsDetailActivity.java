/*
 * Shows the remaining seats and prices of one train for a chosen day, and lets the user re-query
 * that day or step to the day before or after. onCreate reads the train, title, date text and
 * query URL from the launching Intent. It fills the list at once from that train through
 * GetTrainsInfo.getResidueTickets and wires pull-to-refresh to getCurrentTrainsPrice. Day clicks
 * rewrite the queryDate parameter of detailurl using the date shown in detail_seat_cuurrtday, so
 * that label and detailurl are shared state that must name the same day. A successful response
 * updates both and replaces the list with the seats of the train whose code matches.
 */
package com.example.redcap.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.library.ILoadingLayout;
import com.example.library.PullToRefreshBase;
import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.adapter.RefreshDetailListAdapter;
import com.example.redcap.bean.TrainSeats;
import com.example.redcap.bean.Trains;
import com.example.redcap.utils.GetTrainsInfo;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainsDetailActivity extends Activity implements View.OnClickListener{
	private static String tag="-TrainsDetailActivity--";
	/**
	 * detail_seat_cuurrtday holds the displayed day; onClick parses it back through
	 * getSpecifyData, so its text has to keep a date before the first '-'.
	 */
	private TextView detail_pass_trainno,detail_seat_previousday,detail_seat_cuurrtday,detail_seat_nextday,detail_pass_station;
	private PullToRefreshListView refreshListView;
	private TextView page_title;
	/**
	 * Starts as the "deurl" extra and is replaced only by a URL whose response had httpstatus
	 * "200".
	 */
	private String detailurl;
	private RefreshDetailListAdapter listAdapter;
	private ListView refreshlv;
	private Trains trains;
	private String title;
	private String data;
	private HttpUtils httpUtils;
	private ArrayList<TrainSeats> residueTickets;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tickets_detail);
		getActionBar().hide();
		Intent intent=getIntent();
		// The "train" extra has to be present: its train code is shown below and later matched
		// against every response.
		trains=(Trains) intent.getSerializableExtra("train");
		title=intent.getStringExtra("title");
		data=intent.getStringExtra("data");
		detailurl=intent.getStringExtra("deurl");
		page_title=(TextView) findViewById(R.id.page_title);
		page_title.setText(title);
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initView assigns the views and the HttpUtils instance, so it has to run before any of
		// them is touched below.
		initView();
		detail_pass_trainno.setText(trains.getStation_train_code());
		// The "data" extra becomes the date label, so it must already be in the form
		// getSpecifyData parses.
		detail_seat_cuurrtday.setText(data);
		refreshlv=refreshListView.getRefreshableView();
		listAdapter=new RefreshDetailListAdapter(TrainsDetailActivity.this);
		refreshlv.setAdapter(listAdapter);
		// Both directions stamp the current time as the last-updated label and re-send detailurl
		// unchanged, so a refresh re-queries the day already shown.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(TrainsDetailActivity.this,
						System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
			                    | DateUtils.FORMAT_ABBREV_ALL);
				 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				 getCurrentTrainsPrice(detailurl);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(TrainsDetailActivity.this,
						System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
			                    | DateUtils.FORMAT_ABBREV_ALL);
				 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				 getCurrentTrainsPrice(detailurl);
			}
		});
		// The first list comes from the Intent's train with no request; only refreshes and day
		// changes go to the network.
		residueTickets = GetTrainsInfo.getResidueTickets(trains);
		listAdapter.setData(residueTickets);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private void initView() {
		detail_pass_trainno=(TextView) findViewById(R.id.detail_pass_trainno);
		detail_seat_previousday=(TextView) findViewById(R.id.detail_seat_previousday);
		detail_seat_cuurrtday=(TextView) findViewById(R.id.detail_seat_cuurrtday);
		detail_seat_nextday=(TextView) findViewById(R.id.detail_seat_nextday);
		detail_pass_station=(TextView) findViewById(R.id.detail_pass_station);
		detail_seat_previousday.setOnClickListener(this);
		detail_seat_nextday.setOnClickListener(this);
		detail_pass_station.setOnClickListener(this);
		refreshListView=(PullToRefreshListView) findViewById(R.id.lv_train_detail_price);
		//设置PullToRefreshListView下拉刷新时的提示文字
        ILoadingLayout proxy = refreshListView.getLoadingLayoutProxy();  
        proxy.setPullLabel("准备刷新");  
        proxy.setReleaseLabel("松手后刷新");  
        proxy.setRefreshingLabel("正在刷新");
        proxy.setLastUpdatedLabel("上次刷新时间");
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        httpUtils=new HttpUtils();
        // With one request thread, quick successive day clicks run one at a time in the order they
        // were sent.
        httpUtils.configRequestThreadPoolSize(1); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		String orderDate;
		switch (v.getId()) {
		case R.id.detail_seat_previousday:
			if (NetWorkInfo.getInstance(this).isNetWorkConnected()) {
				// orderDate is the shown day as yyyy-MM-dd; the replace below only changes
				// detailurl if it contains "queryDate=" plus exactly that value, otherwise the
				// same URL is sent again.
				orderDate=getSpecifyData(detail_seat_cuurrtday.getText().toString());
				String eachfordate=getAppointDay(orderDate, -1);
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				String compare=formatter.format(curDate);
				// compare_date gives 1 only when today is later than the target day: stepping back
				// to yesterday shows the toast, while stepping back onto today (equal, 0) still
				// sends the request.
				int result=compare_date(compare, eachfordate, "yyyy-MM-dd");
				if (result==1) {
					Toast.makeText(TrainsDetailActivity.this, "日期不合法！", Toast.LENGTH_SHORT).show();
				}else{
					// detailurl takes the new date together with the displayed date, on a
					// successful response, so later pull refreshes and clicks use that day.
					getCurrentTrainsPrice(detailurl.replace("queryDate="+orderDate, "queryDate="+eachfordate));
				}
				
			}else{
				Toast.makeText(TrainsDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.detail_seat_nextday:
			if (NetWorkInfo.getInstance(this).isNetWorkConnected()) {
				orderDate=getSpecifyData(detail_seat_cuurrtday.getText().toString());
				String eachfordate=getAppointDay(orderDate, 1);
				// No date check here: any later day is requested.
				getCurrentTrainsPrice(detailurl.replace("queryDate="+orderDate, "queryDate="+eachfordate));
			}else{
				Toast.makeText(TrainsDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.detail_pass_station:
			if (NetWorkInfo.getInstance(this).isNetWorkConnected()) {
				Intent intent_pass=new Intent(TrainsDetailActivity.this, PassStationActivity.class);
				intent_pass.putExtra("title", title);
				// PassStationActivity gets the shown day already converted to yyyy-MM-dd.
				intent_pass.putExtra("data",getSpecifyData(detail_seat_cuurrtday.getText().toString()));
				intent_pass.putExtra("trains", trains);
				startActivity(intent_pass);
			}else{
				Toast.makeText(TrainsDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Each outcome (no network, failure, a parsed response, a JSON error) ends with
	 * onRefreshComplete so the refresh header stops; only a response whose httpstatus is "200"
	 * changes the screen.
	 */
	protected void getCurrentTrainsPrice(final String url) {
		if(!NetWorkInfo.getInstance(TrainsDetailActivity.this).isNetWorkConnected()){
			Toast.makeText(TrainsDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			refreshListView.onRefreshComplete();
		}else{
			httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}
			
				@Override
				public void onFailure(HttpException exception, String message) {
					Toast.makeText(TrainsDetailActivity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
					refreshListView.onRefreshComplete();
				}
			
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String response=responseInfo.result;
					try {
						JSONObject jsonObject=new JSONObject(response);
						// A missing httpstatus, data, searchDate or datas key throws JSONException
						// and jumps to the catch below.
						String httpstatus=jsonObject.getString("httpstatus");
						if (httpstatus.equals("200")) {
							JSONObject dataObject=jsonObject.getJSONObject("data");
							// Replacing the "&nbsp;&nbsp;" separator with '-' gives the shape
							// getSpecifyData splits on.
							String searchDate=dataObject.getString("searchDate").replace("&nbsp;&nbsp;", "-");
							detail_seat_cuurrtday.setText(searchDate);
							// detailurl moves to the new day only here, so a failed or non-200
							// request leaves later refreshes and clicks on the previous day.
							detailurl=url;
							JSONArray arr=dataObject.getJSONArray("datas");
							List<Trains> list=JSON.parseArray(arr.toString(), Trains.class);
							for (int i = 0; i < list.size(); i++) {
								Trains trains2=list.get(i);
								// A response can list several trains; the first one with the same
								// code as the Intent's train supplies the new seats and the loop
								// stops.
								if (trains2.getStation_train_code().equals(trains.getStation_train_code())) {
									ArrayList<TrainSeats> residueTickets = GetTrainsInfo.getResidueTickets(trains2);
									listAdapter.setData(residueTickets);
									break;
								}
							}
						}
						refreshListView.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
						refreshListView.onRefreshComplete();
					}
				}
			});
		}
	}
	/**
	 * Takes the text before the first '-', parses it with the yyyy年MM月dd号 pattern and reformats it
	 * as yyyy-MM-dd; text with no '-' makes substring(0, -1) throw.
	 */
	private String getSpecifyData(String order_date) {
		String sdate = order_date.substring(0,order_date.indexOf("-")); //截取
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd号");
	    SimpleDateFormat tfd = new SimpleDateFormat("yyyy-MM-dd");
	    Date date = null ;
		try {
			date = sdf.parse(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tfd.format(date);
	}
	/** 
	 * 得到指定天数的日期 
	 * @param date yyyy-MM-dd 格式的日期
	 * @param appootno 相差的天数
	 * @return yyyy-MM-dd 格式的日期，解析失败时为 null
	 */  
	private String getAppointDay(String date,int appootno){  
		 // Calendar.add rolls over month and year ends, so one day before the first of a month is
		 // the last day of the previous month.
		 String appointday = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date parse=sdf.parse(date);
	        Calendar c = Calendar.getInstance();  
	        c.setTime(parse);  
	        c.add(Calendar.DATE, appootno);  
	        SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd");  
	        appointday = df.format(c.getTime());  
		} catch (ParseException e1) {
			e1.printStackTrace();
		}  
        return appointday;  
    }  
	 /**
	  * Returns 1 when DATE1 is later than DATE2, -1 when earlier, and 0 when they are equal or
	  * when either string fails to parse with pattern.
	  */
	 private static int compare_date(String DATE1, String DATE2,String pattern) {
	        SimpleDateFormat df = new SimpleDateFormat(pattern);
	        try {
	            Date dt1 = df.parse(DATE1);
	            Date dt2 = df.parse(DATE2);
	            if (dt1.getTime() > dt2.getTime()) {
	                System.out.println(tag+"dt1 在dt2前");
	                return 1;
	            } else if (dt1.getTime() < dt2.getTime()) {
	            	System.out.println(tag+"dt1在dt2后");
	                return -1;
	            } else {
	                return 0;
	            }
	        } catch (Exception exception) {
	            exception.printStackTrace();
	        }
	        return 0;
	    }
}
