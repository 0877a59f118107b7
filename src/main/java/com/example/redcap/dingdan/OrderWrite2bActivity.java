/*
 * Shows the station details for a jie or song order passed in through the intent, and submits that
 * order to the server. On creation it reads the order, asks the server for each flagged station's
 * service info to fill the views, and asks for the server's current time to judge whether the
 * order's time has already passed. That time reply sets the shared isSave flag, which the next
 * button checks together with getCurrentDate before SendOrderDate posts the order. Every request
 * goes through the one HttpUtils, and the callbacks update the views, flags and dialogs. A
 * successful submission also stores the train and station under the "islate" preference.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.redcap.MainActivity;
import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.bean.StationService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderWrite2bActivity extends Activity {

	private TextView train_station_name, station_services_time,station_service_route1,
			station_service_route2,page_title,train_station_services1;
	private Button bt_next22;
	private HttpUtils httpUtils;
	/**
	 * Holds the last parsed station reply. If both jie and song are queried, the later reply
	 * replaces the earlier one.
	 */
	protected StationService stationService;
	private String tag = "--OrderWrite2bActivity--";
	private RedcapOrder redcapOrder;
	private SharedPreferences mPerferences;
	private ProgressDialog progressDialog;
	/**
	 * Set to true only by the server-time callback, when the order's time has already passed or
	 * cannot be parsed. Nothing resets it, so once true it blocks submission for the life of this
	 * activity.
	 */
	private boolean isSave = false;
	/**
	 * True only when GetCurrentDate found no network during onCreate. Otherwise it holds the
	 * still-false isSave at send time, so blocking then depends on isSave alone.
	 */
	private boolean getCurrentDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_write22);
		getActionBar().hide();
		
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("站点信息");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must run before the button listener and the requests below, because it creates bt_next22
		// and httpUtils.
		initView();
		
		Intent intent = getIntent();
		// Expects a bundle extra named "order" holding a serializable RedcapOrder. Without it this
		// line throws before any view is filled.
		redcapOrder = (RedcapOrder) intent.getBundleExtra("order")
				.getSerializable("order");
		System.out.println(tag+"传递的数据为---"+redcapOrder);
		
		bt_next22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission is allowed only while getCurrentDate and isSave are false; isSave is
				// set later by the server-time reply, and true blocks it with the date toast.
				if(!getCurrentDate && !isSave){
					SendOrderDate(Config.TRAIN_ORDER_SUBMIT);
				}else{
					Toast.makeText(OrderWrite2bActivity.this, "此单接送日期不合适，请重新添加新单", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Both blocks can run for one order. The two replies then write the same views, and
		// whichever arrives last is what stays on screen.
		if (redcapOrder.getOrder_jie()){
			selectStationInfo(redcapOrder.getOrder_station_jie(), true, false);
		}
		if(redcapOrder.getOrder_song()){
			selectStationInfo(redcapOrder.getOrder_station_song(), false, true);
		}
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("提交中...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// Runs after progressDialog and mPerferences are set up, but its result is only a
		// snapshot; the real date check finishes later in the callback.
		getCurrentDate = GetCurrentDate(Config.CURRENT_DATE);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, yet the method returns false for every key, so the event is
		// also reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private void initView() {
		train_station_name = (TextView) findViewById(R.id.train_station_name);
		train_station_services1 = (TextView) findViewById(R.id.train_station_services1);
		station_services_time = (TextView) findViewById(R.id.station_services_time);
		station_service_route1 = (TextView) findViewById(R.id.station_service_route1);
		station_service_route2 = (TextView) findViewById(R.id.station_service_route2);
				
		bt_next22 = (Button) findViewById(R.id.bt_next22);
		
		httpUtils = new HttpUtils();
		// Configures a single request thread, so the station and time requests share one worker.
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

	
	// 站点信息选取查询
	private void selectStationInfo(String station_name, final boolean jie, final boolean song) {
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The server is queried with the stored station name plus the "站" suffix, so the order
			// is expected to hold the bare name.
			nameValuePairs.add(new BasicNameValuePair("station", station_name
					+ "站"));
			params.addBodyParameter(nameValuePairs);
			System.out.println(tag + "传递参数--->>" + nameValuePairs);
			httpUtils.send(HttpRequest.HttpMethod.POST, Config.STATION_INFO_SERVE_RANGE,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Toast.makeText(OrderWrite2bActivity.this,
									"数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								
								System.out.println(tag+"***code***"+code);
								String message = jsonObject.getString("message");
								// Code "400" and any other non-200 code behave the same: the
								// server message is shown and OK closes the activity.
								if (code.equals("400")) {
									new AlertDialog.Builder(
											OrderWrite2bActivity.this)
											.setMessage(message)
											.setCancelable(false)
											.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,int which) {
															finish();
														}
													}).show();
								} else if (code.equals("200")) {
									JSONObject data = jsonObject.getJSONObject("data");
									// fastjson maps the "data" object onto StationService by field
									// name.
									stationService = JSON.parseObject(data.toString(),StationService.class);
									System.out.println(tag+"******"+stationService);
									train_station_name.setText(stationService.getStation());
									// The jie flag takes priority. Each request carries exactly
									// one true flag, so only one branch applies per reply.
									if(jie==true){
										train_station_services1.setText(stationService.getChargesjie());
									}else if(song==true){
										train_station_services1.setText(stationService.getChargessong());
									}
									
									String services_time = "早班开始时间->"+stationService.getEarlystarttime()+"\n"+
											"早班结束时间->"+stationService.getEarlyendtime()+"\n"+
											"晚班开始时间->"+stationService.getNightstarttime()+"\n"+
											"晚班结束时间->"+stationService.getNightendtime();
									
									station_services_time.setText(services_time);
									
									// Full-width commas in the service scope become line breaks,
									// one stop per line.
									String servicescope = stationService.getServicescope().replace("，","\n");
									// For jie the platform label goes in the first route view and
									// the scope in the second; song swaps them.
									if(jie==true){
										station_service_route1.setText("站台车厢");
										station_service_route2.setText(servicescope);
									}else if(song==true){
										station_service_route2.setText("站台车厢");
										station_service_route1.setText(servicescope);
									}
									
								} else {
									new AlertDialog.Builder(
											OrderWrite2bActivity.this)
											.setMessage(message)
											.setCancelable(false)
											.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,int which) {
															finish();
														}
													}).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	
	// 获取当前时间---逻辑部分
	private boolean GetCurrentDate(String url) {
		if (!NetWorkInfo.getInstance(OrderWrite2bActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(OrderWrite2bActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			return true;
		} else {
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						private String currentTime,jiesongTime;
						private long minutu;

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Toast.makeText(OrderWrite2bActivity.this, "最新时间获取失败！",
									Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								if (code.equals("200")) {
									currentTime = jsonObject.getString("currentTime");
									// An empty server time leaves isSave unchanged, so submission
									// stays allowed.
									if(!currentTime.equals("")){
										// Order times come without seconds; the server time's
										// seconds are left unread by this pattern.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										if(redcapOrder.getOrder_jie()){
											jiesongTime = redcapOrder.getOrder_endTime();
											// This all-zero string is the placeholder for an unset
											// time. The jie check falls back to the start time
											// when the end time is unset.
											if(jiesongTime.equals("0000-00-00 00:00:00")){
												jiesongTime = redcapOrder.getOrder_startTime();
											}
											try {
												// Allows a 15-minute margin after the jie time.
												// Example: jie time 10:00 and server time 10:20 on
												// the same day give 10:00 + 15 min − 10:20 = −5 min,
												// which is ≤ 0, so isSave becomes true. A server
												// time of 10:10 gives +5 min and leaves submission
												// open.
												minutu = sdf.parse(jiesongTime).getTime()
														+15*60*1000-sdf.parse(currentTime).getTime();
											} catch (ParseException e) {
												// On a parse failure minutu keeps its default of 0,
												// which passes the ≤ 0 test below and blocks
												// submission.
												e.printStackTrace();
											}
											if(minutu<=0){
												isSave = true;
											}
										}else if(redcapOrder.getOrder_song()){
											jiesongTime = redcapOrder.getOrder_startTime();
											if(jiesongTime.equals("0000-00-00 00:00:00")){
												jiesongTime = redcapOrder.getOrder_endTime();
											}
											try {
												// The song check has no margin: any server time at
												// or after the song time blocks submission.
												minutu = sdf.parse(jiesongTime).getTime()-sdf.parse(currentTime).getTime();
											} catch (ParseException e) {
												e.printStackTrace();
											}
											if(minutu<=0){
												isSave = true;
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
		// This is isSave as send returns; the reply sets it later.
		return isSave;
	}
	
	
	private void SendOrderDate(String url) {
		if (!NetWorkInfo.getInstance(OrderWrite2bActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(OrderWrite2bActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("order_name",
					"APP"));
			// order_linknumber takes the order's own number. The order_numbers field further down
			// is filled from preferences instead.
			nameValuePairs.add(new BasicNameValuePair("order_linknumber", redcapOrder.getOrder_numbers()));
			nameValuePairs.add(new BasicNameValuePair("order_checi", redcapOrder.getOrder_checi()));
			nameValuePairs.add(new BasicNameValuePair("order_chexiang", "0"));
			nameValuePairs.add(new BasicNameValuePair("order_jie", redcapOrder.getOrder_jie().toString()));
			nameValuePairs.add(new BasicNameValuePair("order_song", redcapOrder.getOrder_song().toString()));
			nameValuePairs.add(new BasicNameValuePair("order_station_jie", redcapOrder.getOrder_station_jie()));
			nameValuePairs.add(new BasicNameValuePair("order_station_song", redcapOrder.getOrder_station_song()));
			// The side that does not apply is sent as the all-zero placeholder. When jie is set,
			// only its end time is sent, mirroring the times chosen in GetCurrentDate.
			if(redcapOrder.getOrder_jie()){
				nameValuePairs.add(new BasicNameValuePair("order_startTime", "0000-00-00 00:00:00"));
				nameValuePairs.add(new BasicNameValuePair("order_endTime", redcapOrder.getOrder_endTime()));
			}else if(redcapOrder.getOrder_song()){
				nameValuePairs.add(new BasicNameValuePair("order_startTime", redcapOrder.getOrder_startTime()));
				nameValuePairs.add(new BasicNameValuePair("order_endTime", "0000-00-00 00:00:00"));
			}
			// Counts and price are sent as fixed zero values from this screen.
			nameValuePairs.add(new BasicNameValuePair("order_persons", "0"));
			nameValuePairs.add(new BasicNameValuePair("order_smallBagnum", "0"));
			nameValuePairs.add(new BasicNameValuePair("order_bigBagnum","0"));
			nameValuePairs.add(new BasicNameValuePair("order_price","0-0"));
			// Falls back to a literal label when no "phoneNumber" preference has been saved.
			nameValuePairs.add(new BasicNameValuePair("order_numbers",mPerferences.getString("phoneNumber", "下单设备号")));
			System.out.println(tag+"提交数据---"+nameValuePairs);
			
			params.addBodyParameter(nameValuePairs);
			// Replaces the negative button on the shared dialog on every submit. It only dismisses
			// the dialog and does not stop the request.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.dismiss();
				}
			});
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog is shown from onStart and closed in each callback branch,
							// so the user sees it only while the request is in flight.
							progressDialog.show();
						}
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							progressDialog.cancel();
							Toast.makeText(OrderWrite2bActivity.this,
									"数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								if (code.equals("200")) {
									String message = jsonObject.getString("message");
									System.out.println(tag+"信息-->>>>>>>>--"+message);
									progressDialog.cancel();
									new AlertDialog.Builder(OrderWrite2bActivity.this).setTitle("注意！").
									setMessage("预约成功，小红帽会提前1小时接单，请耐心等待。").
									setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Opens MainActivity and sets result code 13. This
											// activity is not finished here, so it stays on the
											// back stack.
											Intent intent_main = new Intent(OrderWrite2bActivity.this,MainActivity.class);
											startActivity(intent_main);
											setResult(13);
										}
									}).show();
									
									// Saves the train number and the station matching the order's
									// flag as a JSON string under "islate". If neither flag is
									// set, only the train number is saved.
									SharedPreferences.Editor mEditor = mPerferences.edit();
									Map<String, String> map = new HashMap<String, String>();
									map.put("islate_checi", redcapOrder.getOrder_checi());
									if(redcapOrder.getOrder_jie()){
										map.put("islate_station", redcapOrder.getOrder_station_jie());
									}else if(redcapOrder.getOrder_song()){
										map.put("islate_station", redcapOrder.getOrder_station_song());
									}
									String jsonString = JSON.toJSONString(map);
									mEditor.putString("islate", jsonString);
									mEditor.commit();
									
								}else if(code.equals("401")){
									String message = jsonObject.getString("message");
									progressDialog.cancel();
									new AlertDialog.Builder(OrderWrite2bActivity.this).setTitle("注意！").
									setMessage(message).
									setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									}).show();
								}else{
									progressDialog.cancel();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
}
