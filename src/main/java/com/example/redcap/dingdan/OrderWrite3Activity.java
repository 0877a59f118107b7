/*
 * Shows the final preview of a train order and posts it to the server. onCreate takes the order
 * from the "order2" bundle, or rebuilds a RedcapOrder from a saved RedcapOrder2 when that bundle
 * is absent. setData fills the jie and song panels and may rewrite the price into a dashed
 * "jie-song" pair. At creation the page also asks the server for the current time, and the reply
 * sets isSave when the relevant train time has passed. The submit button checks that flag before
 * SendOrderDate posts every order field. A 200 reply reveals the confirmation panel through the
 * handler, and a 401 reply shows the server message and closes the page with result 13.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redcap.MainActivity;
import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.bean.RedcapOrder2;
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
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单第三步 
 */
public class OrderWrite3Activity extends Activity {
	/**
	 * The jie panel is shown only when the order's jie flag is true; setData fills it with the end
	 * time and the part of the price before the dash.
	 */
	private LinearLayout redcap_addorder_jiell;		//接团信息
	private TextView redcap_addoreder_custom;		//联系人 
	private TextView redcap_addoreder_number;		//联系人电话
	private TextView redcap_addoreder_checi;		//车次
	private TextView redcap_addoreder_chexiang;		//车厢号 
	private TextView redcap_addoreder_station;		//车站
	private TextView redcap_addoreder_time;			//乘车时间
	private TextView redcap_addoreder_persons;		//人数
	private TextView redcap_addoreder_bags;			//包件数量	
	private TextView redcap_addoreder_fines;		//订单金额，只保留额度
	
	/**
	 * The song panel is shown only when the song flag is true; it uses the start time and the part
	 * of the price after the dash.
	 */
	private LinearLayout redcap_addorder_songll;	//送团信息
	private TextView redcap_addoreder_custom2;		//联系人 
	private TextView redcap_addoreder_number2;		//联系人电话
	private TextView redcap_addoreder_checi2;		//车次
	private TextView redcap_addoreder_chexiang2;	//车厢号 
	private TextView redcap_addoreder_station2;		//车站
	private TextView redcap_addoreder_time2;		//乘车时间
	private TextView redcap_addoreder_persons2;		//人数
	private TextView redcap_addoreder_bags2;		//包件数量	
	private TextView redcap_addoreder_fines2;	 	//订单金额，只保留额度
	
	/**
	 * The order that is shown and submitted, set in onCreate; setData may rewrite its price into
	 * the dashed form that SendOrderDate then posts.
	 */
	private RedcapOrder redcapOrder;
	/**
	 * Set only when the page is opened from a saved order; its jie and song flags are strings,
	 * where "0" means false.
	 */
	private RedcapOrder2 redcapOrder2;
	private Button bt_submit;						//提交订单按钮
	private HttpUtils httpUtils ;					//网络请求工具类
	private TextView page_title;

	private LinearLayout ll_orderjiesong3;
	private Button bt_quedingback;
	private ProgressDialog progressDialog;
	/**
	 * Holds the "order2" bundle, or null when the page is opened from a saved order; setData and
	 * the submit handler branch on this null check.
	 */
	private Bundle bundleExtra;
	private Button bt_submit2;										//再次下单按钮
	private SharedPreferences mPerferences;
	/**
	 * True when the network check failed at creation; otherwise it holds the value isSave had when
	 * the time request was sent.
	 */
	private boolean getCurrentDate;
	/**
	 * Any message, including the what=0 sent after a 200 submit reply, makes the confirmation
	 * panel ll_orderjiesong3 visible.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ll_orderjiesong3.setVisibility(View.VISIBLE);
		}
	};
	private String tag = "-OrderWrite3Activity--";
	/**
	 * Set to true by the server-time reply once the train time has passed; nothing resets it to
	 * false in this instance.
	 */
	private boolean isSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_write3);
		getActionBar().hide();
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("订单预览");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// When "order2" is absent, the intent must carry "save2" holding a RedcapOrder2 under
		// "save1", because bundleExtra2 is dereferenced without a check.
		bundleExtra = getIntent().getBundleExtra("order2");
		if (bundleExtra==null) {
			Bundle bundleExtra2 = getIntent().getBundleExtra("save2");
			redcapOrder2 = (RedcapOrder2) bundleExtra2.getSerializable("save1");
			redcapOrder = new RedcapOrder();
			redcapOrder.setOrder_name(redcapOrder2.getOrder_name());
			redcapOrder.setOrder_numbers(redcapOrder2.getOrder_numbers());
			redcapOrder.setOrder_checi(redcapOrder2.getOrder_checi());
			redcapOrder.setOrder_chexiang(redcapOrder2.getOrder_chexiang());
			// Saved orders keep jie and song as strings: "0" becomes false and any other value,
			// such as "1", becomes true.
			if (redcapOrder2.getOrder_jie().equals("0")) {
				redcapOrder.setOrder_jie(false);
			}else {
				redcapOrder.setOrder_jie(true);
			}
			if (redcapOrder2.getOrder_song().equals("0")) {
				redcapOrder.setOrder_song(false);
			}else {
				redcapOrder.setOrder_song(true);
			}
			redcapOrder.setOrder_station_jie(redcapOrder2.getOrder_station_jie());
			redcapOrder.setOrder_station_song(redcapOrder2.getOrder_station_song());
			redcapOrder.setOrder_startTime(redcapOrder2.getOrder_startTime());
			redcapOrder.setOrder_endTime(redcapOrder2.getOrder_endTime());
			redcapOrder.setOrder_price(redcapOrder2.getOrder_price());
			redcapOrder.setOrder_persons(redcapOrder2.getOrder_persons());
			redcapOrder.setOrder_smallBagnum(redcapOrder2.getOrder_smallBagnum());
			redcapOrder.setOrder_bigBagnum(redcapOrder2.getOrder_bigBagnum());
			redcapOrder.setOrder_currtDate(redcapOrder2.getOrder_currtDate());
			redcapOrder.setOrder_remark(redcapOrder2.getOrder_remark());
			redcapOrder.setOrder_status(redcapOrder2.getOrder_status());
		}else {
			//接收第二个页面的值
			Bundle bundleExtra2 = getIntent().getBundleExtra("order2");
			redcapOrder = (RedcapOrder) bundleExtra2.getSerializable("order2");
		}
		System.out.println(tag+"传递的数据为4--"+redcapOrder);
		//弹出框显示操作
		progressDialog = new ProgressDialog(OrderWrite3Activity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("提交中...");
		progressDialog.setCancelable(false);	//点击其他界面时，弹出框不消失
		//初始化控件
		initView();
		setData();
		
		// Checked once, when the page is created. Submit reads this stored result and isSave, which
		// the server-time reply sets later; true blocks submission with a toast.
		getCurrentDate = GetCurrentDate(Config.CURRENT_DATE);
		//点击确认按钮，提交数据到服务器
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先判断从哪个地方调到第三页的
				if (bundleExtra==null) {
					//再次下单
					if (!getCurrentDate && !isSave) {
						SendOrderDate(Config.TRAIN_ORDER_SUBMIT);
					}else {
						Toast.makeText(OrderWrite3Activity.this, "此单接送日期不合适，请重新添加新单", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!getCurrentDate && !isSave) {
						//上个页面就是第二个页面
						SendOrderDate(Config.TRAIN_ORDER_SUBMIT);
					}else {
						Toast.makeText(OrderWrite3Activity.this, "此单接送日期不合适，请重新添加新单", Toast.LENGTH_SHORT).show();
					}
				}
				//清空缓存文件里的再次下单值
				SharedPreferences.Editor mEditor = mPerferences.edit();
				mEditor.putString("savedingdan", "null");
				mEditor.commit();
			}
		});
		//系统确定下单按钮，回到首页
		bt_quedingback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity is started on top of this page; this activity is not finished here.
				Intent intent = new Intent(OrderWrite3Activity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		
		//如果是从保存页面过来
		if (bundleExtra==null) {
			bt_submit.setText("再次下单");
			bt_submit2.setVisibility(View.VISIBLE);
		}
		//点击继续下单按钮，回到第一步
		bt_submit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				//清空缓存文件里的再次下单值
				SharedPreferences.Editor mEditor = mPerferences.edit();
				mEditor.putString("savedingdan", "null");
				mEditor.commit();
				Intent intent_handle = new Intent(OrderWrite3Activity.this,OrderWrite1Activity.class);
				startActivity(intent_handle);
				OrderWrite3Activity.this.finish();
			}
		});
	}
	//点击系统返回按钮，返回到上个界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the page; the method returns false for every key code, including
		// back.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	//设置控件值
	private void setData() {
		// The two panels are checked separately, so one order can show both, each reading the
		// shared contact, train and bag fields.
		if (redcapOrder.getOrder_jie()) {
			redcap_addorder_jiell.setVisibility(View.VISIBLE);
			redcap_addoreder_custom.setText(redcapOrder.getOrder_name());
			redcap_addoreder_number.setText(redcapOrder.getOrder_numbers());
			redcap_addoreder_checi.setText(redcapOrder.getOrder_checi());
			redcap_addoreder_chexiang.setText(redcapOrder.getOrder_chexiang()+"车厢");
			redcap_addoreder_station.setText(redcapOrder.getOrder_station_jie());
			redcap_addoreder_time.setText(redcapOrder.getOrder_endTime()+"到");
			redcap_addoreder_persons.setText(redcapOrder.getOrder_persons()+"人");
			//包裹的处理
			String basStr = "";
			if (!redcapOrder.getOrder_smallBagnum().equals("0")) {
				basStr = basStr + redcapOrder.getOrder_smallBagnum()+"个小包 ";
			}
			if (!redcapOrder.getOrder_bigBagnum().equals("0")) {
				basStr = basStr + redcapOrder.getOrder_bigBagnum()+"个大包";
			}
			redcap_addoreder_bags.setText(basStr);
			// The price is stored as "jie-song" amounts; this panel shows the part before the
			// dash, so "80-60" displays 80元.
			if (bundleExtra != null) {
				String[] split = redcapOrder.getOrder_price().split("-");
				redcap_addoreder_fines.setText(split[0]+"元");
			}else { //从保存页面过来		
				// A saved price with no dash is a single amount; it is shown as it is and
				// rewritten with a zero second part, so "80" becomes "80-0" before SendOrderDate
				// posts it.
				if (redcapOrder.getOrder_price().contains("-")) { 
					String[] split = redcapOrder.getOrder_price().split("-");
					redcap_addoreder_fines.setText(split[0]+"元");
				}else {
					redcap_addoreder_fines.setText(redcapOrder.getOrder_price()+"元");
					redcapOrder.setOrder_price(redcapOrder.getOrder_price()+"-"+0);
				}
			}
		}if (redcapOrder.getOrder_song()) {
			redcap_addorder_songll.setVisibility(View.VISIBLE);
			redcap_addoreder_custom2.setText(redcapOrder.getOrder_name());
			redcap_addoreder_number2.setText(redcapOrder.getOrder_numbers());
			redcap_addoreder_checi2.setText(redcapOrder.getOrder_checi());
			redcap_addoreder_chexiang2.setText(redcapOrder.getOrder_chexiang()+"车厢");
			redcap_addoreder_station2.setText(redcapOrder.getOrder_station_song());
			redcap_addoreder_time2.setText(redcapOrder.getOrder_startTime()+"发");
			redcap_addoreder_persons2.setText(redcapOrder.getOrder_persons()+"人");
			//包裹的处理
			String basStr = "";
			if (!redcapOrder.getOrder_smallBagnum().equals("0")) {
				basStr = basStr + redcapOrder.getOrder_smallBagnum()+"个小包 ";
			}
			if (!redcapOrder.getOrder_bigBagnum().equals("0")) {
				basStr = basStr + redcapOrder.getOrder_bigBagnum()+"个大包";
			}
			redcap_addoreder_bags2.setText(basStr);
			// On the order2 path the price must already contain a dash, because split[1] is read;
			// "80-60" shows 60元.
			if (bundleExtra != null) {
				String[] split = redcapOrder.getOrder_price().split("-");
				redcap_addoreder_fines2.setText(split[1]+"元");
			}else { //从保存页面过来		
				if (redcapOrder.getOrder_price().contains("-")) { 
					String[] split = redcapOrder.getOrder_price().split("-");
					redcap_addoreder_fines2.setText(split[1]+"元");
				}else {
					redcap_addoreder_fines2.setText(redcapOrder.getOrder_price()+"元");
					// A single saved amount goes into the second part, so "60" becomes "0-60".
					redcapOrder.setOrder_price("0"+"-"+redcapOrder.getOrder_price()); //接送、送团
				}
			}
		}
	}

	//初始化控件
	private void initView() {
		redcap_addorder_jiell = (LinearLayout) findViewById(R.id.redcap_addorder_jiell);
		redcap_addoreder_custom = (TextView) findViewById(R.id.redcap_addoreder_custom);
		redcap_addoreder_number = (TextView) findViewById(R.id.redcap_addoreder_number);
		redcap_addoreder_checi = (TextView) findViewById(R.id.redcap_addoreder_checi);
		redcap_addoreder_chexiang = (TextView) findViewById(R.id.redcap_addoreder_chexiang);
		redcap_addoreder_station = (TextView) findViewById(R.id.redcap_addoreder_station);
		redcap_addoreder_time = (TextView) findViewById(R.id.redcap_addoreder_time);
		redcap_addoreder_persons = (TextView) findViewById(R.id.redcap_addoreder_persons);
		redcap_addoreder_bags = (TextView) findViewById(R.id.redcap_addoreder_bags);
		redcap_addoreder_fines = (TextView) findViewById(R.id.redcap_addoreder_fines);
		
		redcap_addorder_songll = (LinearLayout) findViewById(R.id.redcap_addorder_songll);
		redcap_addoreder_custom2 = (TextView) findViewById(R.id.redcap_addoreder_custom2);
		redcap_addoreder_number2 = (TextView) findViewById(R.id.redcap_addoreder_number2);
		redcap_addoreder_checi2 = (TextView) findViewById(R.id.redcap_addoreder_checi2);
		redcap_addoreder_chexiang2 = (TextView) findViewById(R.id.redcap_addoreder_chexiang2);
		redcap_addoreder_station2 = (TextView) findViewById(R.id.redcap_addoreder_station2);
		redcap_addoreder_time2 = (TextView) findViewById(R.id.redcap_addoreder_time2);
		redcap_addoreder_persons2 = (TextView) findViewById(R.id.redcap_addoreder_persons2);
		redcap_addoreder_bags2 = (TextView) findViewById(R.id.redcap_addoreder_bags2);
		redcap_addoreder_fines2 = (TextView) findViewById(R.id.redcap_addoreder_fines2);
		
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit2 = (Button) findViewById(R.id.bt_submit2);
		ll_orderjiesong3 = (LinearLayout) findViewById(R.id.ll_orderjiesong3);
		bt_quedingback = (Button) findViewById(R.id.bt_quedingback);
		httpUtils = new HttpUtils();
		// With one request thread, the server-time request and a later submit are run one after
		// the other rather than in parallel.
		httpUtils.configRequestThreadPoolSize(1); //请求线程数量
	}
	
	//上面ActionBar的home的返回键点击事件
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
	
	//发送数据到服务端进行处理
	private void SendOrderDate(String url) {
		//判断网络是否可用
		if (!NetWorkInfo.getInstance(OrderWrite3Activity.this).isNetWorkConnected()) {
			Toast.makeText(OrderWrite3Activity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			//设置数据参数
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("order_name", redcapOrder
					.getOrder_name()));
			nameValuePairs.add(new BasicNameValuePair("order_numbers",
					redcapOrder.getOrder_numbers()));
			nameValuePairs.add(new BasicNameValuePair("order_checi", redcapOrder
					.getOrder_checi()));
			nameValuePairs
					.add(new BasicNameValuePair("order_chexiang", redcapOrder
							.getOrder_chexiang()));
			// The boolean flags are sent as "true" or "false" text, unlike the "0"-style strings
			// that RedcapOrder2 holds.
			nameValuePairs.add(new BasicNameValuePair("order_jie", redcapOrder
					.getOrder_jie().toString()));
			nameValuePairs.add(new BasicNameValuePair("order_song", redcapOrder
					.getOrder_song().toString()));
			nameValuePairs.add(new BasicNameValuePair("order_station_jie",
					redcapOrder.getOrder_station_jie()));
			nameValuePairs.add(new BasicNameValuePair("order_station_song",
					redcapOrder.getOrder_station_song()));
			nameValuePairs.add(new BasicNameValuePair("order_startTime",
					redcapOrder.getOrder_startTime()));
			nameValuePairs.add(new BasicNameValuePair("order_endTime",
					redcapOrder.getOrder_endTime()));
			nameValuePairs.add(new BasicNameValuePair("order_persons",
					redcapOrder.getOrder_persons()));
			nameValuePairs.add(new BasicNameValuePair("order_smallBagnum",
					redcapOrder.getOrder_smallBagnum()));
			nameValuePairs.add(new BasicNameValuePair("order_bigBagnum",
					redcapOrder.getOrder_bigBagnum()));
			nameValuePairs.add(new BasicNameValuePair("order_price",
					redcapOrder.getOrder_price()));
			// The contact number comes from the "phoneNumber" preference, with the literal "下单号"
			// sent when it is unset.
			nameValuePairs.add(new BasicNameValuePair("order_linknumber", mPerferences.getString("phoneNumber", "下单号")));
			System.out.println(tag+"提交数据---"+nameValuePairs);
			params.addBodyParameter(nameValuePairs);
			// The dialog is shown just before the request is sent; each callback below cancels it.
			progressDialog.show();
			//发送请求，url表示请求地址，params参数
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							progressDialog.cancel();
							Toast.makeText(OrderWrite3Activity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> result) {
							//返回code和message消息
							String resultMess = result.result;
							try {
								JSONObject jsonObject = new JSONObject(resultMess);
								String code = jsonObject.getString("code");
								// "200" and "401" have their own replies; another code or
								// malformed JSON closes the progress dialog with the failure toast.
								if (code.equals("200")) {
									String message = jsonObject.getString("message");
									System.out.println(tag+"信息-->>>>>>>>--"+message);
									progressDialog.cancel();
									// The handler reveals the confirmation panel; the reply's
									// message is only printed.
									handler.sendEmptyMessage(0);
								} else if (code.equals("401")) {
									String message = jsonObject.getString("message");
									progressDialog.cancel();
									new AlertDialog.Builder(OrderWrite3Activity.this)
									.setTitle("注意！")
									.setMessage(message)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													// Result code 13 is handed back to the starting
													// activity, and the page closes only after the user
													// taps the dialog button.
													setResult(13);
													finish();
												}
											}).show();
								} else {
									progressDialog.cancel();
									Toast.makeText(OrderWrite3Activity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								progressDialog.cancel();
								Toast.makeText(OrderWrite3Activity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	
	/**
	 * 获取当前的服务器时间
	 * @return  true 网络不可用；接送时间已过由回调稍后置 isSave
	 */
	private boolean GetCurrentDate(String url) {
		// Checks the network first and, when it is up, sends a GET for the server time; the
		// callback then compares that time with the order's train time and sets isSave when the
		// order has expired.
		boolean dateInvalid;
		//判断网络是否可用
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			dateInvalid = true;
		} else {
			//发送请求，url表示请求地址
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						// minutu starts at 0 and keeps that value if parsing fails, so an
						// unparsable time counts as expired below.
						private String currentTime;
						private String jiesongTime;
						private long minutu;
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(OrderWrite3Activity.this, "最新时间获取失败！", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> result) {
							//返回code和currentTime
							String resultMess = result.result;
							try {
								JSONObject jsonObject = new JSONObject(resultMess);
								String code = jsonObject.getString("code");
								// A code other than 200, an empty currentTime, or onFailure leaves
								// isSave unchanged, so submission stays allowed.
								if (code.equals("200")) {
									currentTime = jsonObject.getString("currentTime");
									if (!currentTime.equals("")) {
										//比较时间,当前时间与接送时间
										// 下单页的时间不带秒，服务器时间的秒不读
										SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										// Only one branch runs, so when jie is true its time
										// decides the result even if song is also set.
										if (redcapOrder.getOrder_jie()) {
											jiesongTime = redcapOrder.getOrder_endTime();
											//如果获取到到站时间为空，则取发车时间---兼容客户只下送团
											if (jiesongTime.equals("0000-00-00 00:00:00")) {
												jiesongTime = redcapOrder.getOrder_startTime();
											}
											try {
												Date parse = simpleDateFormat.parse(jiesongTime);
												Date parseCurr = simpleDateFormat.parse(currentTime);
												// A jie order stays valid until 15 minutes after its
												// time: an end time of 10:00 with server time 10:10
												// leaves 5 minutes, while at 10:20 the result is -5
												// minutes and isSave becomes true.
												minutu = parse.getTime()+(15*60*1000)-parseCurr.getTime();
											} catch (ParseException e) {
												e.printStackTrace();
											}
											if (minutu <=0 ) {
												isSave = true;
											}
										}else if (redcapOrder.getOrder_song()) {
											//如果获取到发车时间为空，则取到达时间---兼容客户只下接团
											jiesongTime = redcapOrder.getOrder_startTime();
											if (jiesongTime.equals("0000-00-00 00:00:00")) {
												jiesongTime = redcapOrder.getOrder_endTime();
											}
											try {
												Date parse = simpleDateFormat.parse(jiesongTime);
												Date parseCurr = simpleDateFormat.parse(currentTime);
												// A song order expires at the departure time itself:
												// a start time of 18:30 against a server time of
												// 18:30 gives 0, which already counts as expired.
												minutu = parse.getTime() - parseCurr.getTime();
											} catch (ParseException e) {
												e.printStackTrace();
											}
											if (minutu <=0) {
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
			// send returns before the reply is handled, so this takes isSave as it was at send
			// time; the submit handler also reads isSave directly to pick up what the reply sets.
			dateInvalid = isSave;
		}
		return dateInvalid;
	}
}
