/*
 * Shows one order passed in through the intent and lets the user complete it, cancel it or phone
 * the assigned Redcap. onCreate binds the views and fills them from the order. It then uses the
 * order status string to choose which controls are visible, and starts the network lookups that
 * status needs. All requests go through one HttpUtils with a single worker thread. Their callbacks
 * write the shared fields currentTime, minutu and redcapInfo, and may hide controls again once the
 * order is found to be expired. Cancel and complete POST to the same URL with different action
 * values, and report back to the calling screen with result codes 31 and 32.
 */
package com.example.redcap.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.redcap.R;
import com.example.redcap.bean.Redcap;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面  包含 取消订单  拨打电话  完成订单
 */
public class OrderDetailActivity2b extends Activity {
	/**
	 * Bound in initView, so initView must run after setContentView and before anything reads or
	 * writes these views.
	 */
	private ImageView icon_jiesong2b;
	private TextView order_custom_name2b;
	private TextView order_custom_number2b;
	private ImageView bohao_custom_number2b;
	private TextView redcap_addoreder_number2b;
	private TextView redcap_addoreder_checi2b;
	private TextView redcap_addoreder_station2b;
	private TextView redcap_addoreder_type2b;
	private TextView redcap_addoreder_times2b;
	
	/**
	 * bt_submit1b completes the order and bt_submit2b cancels it; which of them shows depends on
	 * the order status and later on the expiry check.
	 */
	private Button bt_submit1b;
	private Button bt_submit2b;
	
	/**
	 * Shown or hidden together with the two buttons, both in onCreate and in the callbacks of
	 * FinishOrder and GetCurrentDate.
	 */
	private LinearLayout ll_bohao_new1;
	
	/**
	 * Created in initView with a request pool of one thread, so the time request and the Redcap
	 * lookup started for status "0" queue up behind each other.
	 */
	private HttpUtils httpUtils;
	
	private SharedPreferences mPerferences;
	
	private TextView page_title;
	
	/**
	 * Read by nearly every method, so the intent must carry a RedcapOrder2 under the key
	 * "redcapOrder".
	 */
	private RedcapOrder2 serial;
	/**
	 * Sent as the "phone" body parameter of the cancel request.
	 */
	private String   phoneNumber;   //传递来的电话号码
	/**
	 * Starts as the value from the intent and is replaced by the server's "currentTime" when
	 * GetCurrentDate succeeds.
	 */
	private String   currentTime;   //服务器返回的当前时间
	private String   jiesongTime;   //送（接）站时间
	/**
	 * Deadline minus server time in milliseconds; a value of zero or less means the order has
	 * expired and its controls get hidden.
	 */
	private long     minutu;        //计算得到的剩余时间 毫秒格式
	
	/**
	 * Stays null until getRedcapNumber succeeds; the dial listener checks for null or empty before
	 * using it.
	 */
	private List<Redcap> redcapInfo;//当前接单人小红帽信息
	
	/**
	 * Only used to log the chosen reason; the code sent to the server is choiceId + 4, not this
	 * text.
	 */
	private String[] choices={"小红帽未到岗","小红帽联系不上","与小红帽达成一致"};
	/**
	 * Kept across dialog openings, so reopening the reason list starts on the row picked last
	 * time.
	 */
	private int             choiceId=0;//默认选中第一项
	private String tag="--OrderDetailActivity2b--";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_orderdetail2b);
		//隐藏ActionBar 改用自定义Title
		getActionBar().hide();
		// Must come before initTextDate and the visibility switch below, which write to the views
		// bound here.
		initView();
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("查看订单");//设置页面抬头
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderDetailActivity2b.this.finish();
			}
		});
		
		///////////////////////////////////////////////////////////////////
		//获取传递过来的序列化数据
		serial = (RedcapOrder2) getIntent().getSerializableExtra("redcapOrder");
		
		//获取传递来的电话号码与时间
		phoneNumber=getIntent().getStringExtra("phoneNumber");
		currentTime=getIntent().getStringExtra("currentTime");
		System.out.println(tag+"传递得到的数据位detail--"+serial);
		///////////////////////////////////////////////////////////////////
		//对界面显示的数据赋值
		initTextDate();
		///////////////////////////////////////////////////////////////////
		//状态为0  显示按钮 获取服务器时间并且获取小红帽信息
		if(serial.getOrder_status().equals("0")){
			// Status "0" shows all three controls; the expiry check in GetCurrentDate can hide
			// them again once the server time arrives.
			ll_bohao_new1.setVisibility(View.VISIBLE);
			bt_submit1b.setVisibility(View.VISIBLE);
			bt_submit2b.setVisibility(View.VISIBLE);
			//获取当前系统时间
			GetCurrentDate(Config.CURRENT_DATE);
			//获取小红帽信息  Post提交数据的方法
			getRedcapNumber(Config.REDCAP_INFO, serial.getOrder_id());
		//状态为1  隐藏全部按钮
		}else if(serial.getOrder_status().equals("1")){
			// Statuses "1" and "3" hide everything; any other status leaves the visibility set by
			// the layout.
			ll_bohao_new1.setVisibility(View.GONE);
			bt_submit1b.setVisibility(View.GONE);
			bt_submit2b.setVisibility(View.GONE);
		//状态为2  只显示取消订单按钮
		}else if(serial.getOrder_status().equals("2")){
			// Only the cancel button stays; for this status the cancel click takes the plain
			// confirmation path with fixed reason "7".
			ll_bohao_new1.setVisibility(View.GONE);
			bt_submit1b.setVisibility(View.GONE);
			bt_submit2b.setVisibility(View.VISIBLE);
			//获取当前系统时间
			GetCurrentDate(Config.CURRENT_DATE);
		//状态为3  隐藏全部按钮
		}else if(serial.getOrder_status().equals("3")){
			ll_bohao_new1.setVisibility(View.GONE);
			bt_submit1b.setVisibility(View.GONE);
			bt_submit2b.setVisibility(View.GONE);
		}
		///////////////////////////////////////////////////////////////////
		
		//完成当前订单
		bt_submit1b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Completing sends only the order id; the server answer decides the result code
				// and whether the screen closes.
				FinishOrder(Config.REDCAP_DOWN_ORDER, serial.getOrder_id());
			}
		});
		
		// Assigned here, after the listeners are registered, but it is only read inside click
		// handlers, which cannot run before onCreate returns.
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//取消当前订单
		bt_submit2b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出对话框询问
				if(serial.getOrder_status().equals("2")){
					// Status "2" asks for a plain confirmation instead of a reason list.
					new AlertDialog.Builder(OrderDetailActivity2b.this)
					.setTitle("取消订单")
					.setCancelable(false)
					.setMessage("您确定要取消订单吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//将当前数据保存到记录中
							//Editor()   实例化---SharedPreferences编辑器
							  SharedPreferences.Editor  mEditor = mPerferences.edit();
							  // The order is wrapped as {"data":[order],"errorMessage":"success"}
							  // and stored under "savedingdan" before the request is sent, so the
							  // entry is written whatever the server later answers.
							  Map<String, Object>       map=new HashMap<String, Object>();
							  ArrayList<RedcapOrder2>   arrayList=new ArrayList<RedcapOrder2>();
							  arrayList.add(serial);
							  //data---订单数据    errorMessage---返回信息
							  map.put("data", arrayList);
							  map.put("errorMessage", "success");
							  String result=JSON.toJSONString(map);
							  mEditor.putString("savedingdan",result);
							  //提交更改！
							  mEditor.commit();
							
							// Status "2" always sends reason code "7", above the range 4 to 6
							// produced by the reason list.
							CancelOrder(Config.REDCAP_DOWN_ORDER, serial.getOrder_id(), phoneNumber, "7");
						}
					})
					.setNegativeButton("取消", null)
					.show();
				}else{
					//准备自定义Title
					View titleLayout=View.inflate(OrderDetailActivity2b.this, R.layout.dialog_title, null);
					
					// The list opens with the last chosen row checked, the one choiceId sends.
					new AlertDialog.Builder(OrderDetailActivity2b.this)
					.setCustomTitle(titleLayout) //抬头图片和文字
					.setCancelable(false)
					.setSingleChoiceItems(R.array.cause2,choiceId,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Fires on every tap, so the confirm button uses whichever row was
							// tapped last.
							choiceId = which;
							System.out.println(tag+"撤销原因----"+which);
						}
					})
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Example: picking the third row gives choiceId 2, which logs
							// choices[2] and sends reason code 2 + 4 = 6.
							System.out.println(tag+"撤销原因----"+choices[choiceId]);
							//将当前数据保存到记录中
							//Editor()   实例化---SharedPreferences编辑器
							  SharedPreferences.Editor  mEditor = mPerferences.edit();
							  Map<String, Object>       map=new HashMap<String, Object>();
							  ArrayList<RedcapOrder2>   arrayList=new ArrayList<RedcapOrder2>();
							  arrayList.add(serial);
							  //data---订单数据    errorMessage---返回信息
							  map.put("data", arrayList);
							  map.put("errorMessage", "success");
							  String result=JSON.toJSONString(map);
							  mEditor.putString("savedingdan",result);
							  //提交更改！
							  mEditor.commit();
							//取消原因编号 = 选项下标 + 4
							CancelOrder(Config.REDCAP_DOWN_ORDER, serial.getOrder_id(), phoneNumber, (choiceId+4)+"");
						}
					})
					.setNegativeButton("取消",null)
					.show();
				}
			}
		});
		
		//呼叫小红帽
		bohao_custom_number2b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//小红帽信息尚未获取到时不拨号
				if(redcapInfo==null||redcapInfo.isEmpty()){
					// Without a fetched Redcap there is no number to dial, so the tap does
					// nothing.
					return;
				}
				//直接拨打电话
				 Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+redcapInfo.get(0).getPhone()));
				 startActivity(intent);
			}
		});
	}
	
	/**
	   * 初始化textView数据
	 */
	private void initTextDate() {
		// sim reads the server's "yyyy-MM-dd HH:mm:ss" text and sim1 renders it as month, day,
		// hour and minute with Chinese unit characters.
		SimpleDateFormat   sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat   sim1=new SimpleDateFormat("MM月dd日HH点mm分");
		//order_jie  接站
		if(serial.getOrder_jie().equals("1")){
			// Pickup shows the end time of the order; if neither the pickup nor the drop-off flag
			// is "1", the icon, station, type and time are left as the layout has them.
			icon_jiesong2b.setImageResource(R.drawable.jie);
			redcap_addoreder_station2b.setText(serial.getOrder_station_jie());
			redcap_addoreder_type2b.setText("接站");
			//							   [下单]时选择的下单结束时间
			try {
				String time = sim1.format(sim.parse(serial.getOrder_endTime()));
				redcap_addoreder_times2b.setText(time);
			} catch (ParseException e) {
				// On a parse failure the time view keeps its layout text and the rest of the
				// method still runs.
				e.printStackTrace();
			}
		//order_song 送站
		}else if(serial.getOrder_song().equals("1")){
			// Drop-off shows the start time of the order instead of the end time.
			icon_jiesong2b.setImageResource(R.drawable.song);
			redcap_addoreder_station2b.setText(serial.getOrder_station_song());
			redcap_addoreder_type2b.setText("送站");           
			//							   [下单]时选择的下单开始时间
			try {
				String time = sim1.format(sim.parse(serial.getOrder_startTime()));
				redcap_addoreder_times2b.setText(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Number and train fields are set for every order type.
		redcap_addoreder_number2b.setText(serial.getOrder_numbers());
		redcap_addoreder_checi2b.setText(serial.getOrder_checi());
	}


	//按下返回键  退出当前界面即可
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The activity finishes here and the key is still passed to the superclass.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
		
		//判断点击事件	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			//点击左上角 关闭当前页面
			case android.R.id.home:
				// The home item only closes the page; the default branch ignores all other items.
				finish();
				break;

			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}

	/**
	 * 初始化控件
	 */
	private void initView() {
		icon_jiesong2b = (ImageView) findViewById(R.id.icon_jiesong2b);
		order_custom_name2b = (TextView) findViewById(R.id.order_custom_name2b);
		order_custom_number2b = (TextView) findViewById(R.id.order_custom_number2b);
		bohao_custom_number2b = (ImageView) findViewById(R.id.bohao_custom_number2b);
		redcap_addoreder_number2b = (TextView) findViewById(R.id.redcap_addoreder_number2b);
		redcap_addoreder_checi2b = (TextView) findViewById(R.id.redcap_addoreder_checi2b);
		redcap_addoreder_station2b = (TextView) findViewById(R.id.redcap_addoreder_station2b);
		redcap_addoreder_type2b = (TextView) findViewById(R.id.redcap_addoreder_type2b);
		redcap_addoreder_times2b = (TextView) findViewById(R.id.redcap_addoreder_times2b);
		
		ll_bohao_new1 = (LinearLayout) findViewById(R.id.ll_bohao_new1);
		
		bt_submit1b = (Button) findViewById(R.id.bt_submit1b);
		bt_submit2b = (Button) findViewById(R.id.bt_submit2b);
		
		// A pool size of one makes requests run one at a time in the order they were sent.
		httpUtils = new HttpUtils();
		//设置线程并发数为1
		httpUtils.configRequestThreadPoolSize(1);
	}
	
	/**
	 * 取消订单
	 */
	private   void  CancelOrder(String url,String order_id,String redcap_number,String reason){
		//判断网络是否连通
		if(!NetWorkInfo.getInstance(this).isNetWorkConnected()){
			// When offline only a toast is shown and no request is sent, so the dialog that led
			// here simply closes.
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}else {
			//发送数据--------------------------------------------
			RequestParams  params = new RequestParams();
			//访问参数---list集合（字典）
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			//添加第一组键值对
			nameValuePairs.add(new BasicNameValuePair("action", "usercancel"));
			//添加第二组键值对
			nameValuePairs.add(new BasicNameValuePair("orderid", order_id));
			//添加第三组键值对
			nameValuePairs.add(new BasicNameValuePair("phone", redcap_number));
			//添加第四组键值对
			nameValuePairs.add(new BasicNameValuePair("order_userCancelReason", reason));
			// Body parameters are action=usercancel, orderid, phone and order_userCancelReason.
			System.out.println(tag+"提交数据---"+nameValuePairs);
			//注册
			params.addBodyParameter(nameValuePairs);
			//立即提交数据給服务器----------------------------------------------
			httpUtils.send(HttpRequest.HttpMethod.POST, url,
					params,new RequestCallBack<String>() {
				
				//请求失败
				@Override
				public void onFailure(HttpException exception,
						String message) {
					// A failed request only shows a toast; the page stays open and the user can
					// try again.
					Toast.makeText(OrderDetailActivity2b.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT)
					.show();
				}
				//请求成功
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					//获取返回的文字信息
					String result = responseInfo.result;
					try {
						// "code" is compared as a string; codes other than "200" and "400" are
						// ignored, and a missing key throws JSONException, which is only printed.
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						//如果返回码为200  取消订单成功
						if(code.equals("200")){
							
							String message = jsonObject.getString("message");
							Toast.makeText(OrderDetailActivity2b.this, message, Toast.LENGTH_SHORT).show();
							//返回到上个界面 当前订单取消成功的标志位为31
							setResult(31);
							// Result code 31 tells the calling screen that the cancel succeeded.
							finish();
							
						}else if(code.equals("400")){
							// On "400" the server message is shown and the page stays open.
							String message = jsonObject.getString("message");
							//取消订单失败 显示服务器返回的信息
							new AlertDialog.Builder(OrderDetailActivity2b.this)
							.setTitle("注意！").setMessage(message)
							.setCancelable(false).setPositiveButton("确定",null)
							.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 完成当前订单
	 */
	private   void  FinishOrder(String url,String order_id){
		//判断网络是否连通
		if(!NetWorkInfo.getInstance(this).isNetWorkConnected()){
			// Same offline guard as CancelOrder; nothing is sent.
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}else {
			//发送数据--------------------------------------------
			RequestParams  params = new RequestParams();
			//访问参数---list集合（字典）
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			//添加第一组键值对
			nameValuePairs.add(new BasicNameValuePair("action", "completed"));
			//添加第二组键值对
			nameValuePairs.add(new BasicNameValuePair("orderid", order_id));
			// Body parameters are action=completed and orderid, posted to the same URL as the
			// cancel request.
			System.out.println(tag+"提交数据---"+nameValuePairs);
			//注册
			params.addBodyParameter(nameValuePairs);
			//立即提交数据給服务器----------------------------------------------
			httpUtils.send(HttpRequest.HttpMethod.POST, url,
					params,new RequestCallBack<String>() {
				
				//请求失败
				@Override
				public void onFailure(HttpException exception,
						String message) {
					Toast.makeText(OrderDetailActivity2b.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT)
					.show();
				}
				//请求成功
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					//获取返回的文字信息
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						//如果返回码为200  完成订单成功！
						if(code.equals("200")){
							// On "200" the screen closes only after the user confirms the server
							// message, returning result code 32.
							String message = jsonObject.getString("message");
							//显示服务器返回的信息
							new AlertDialog.Builder(OrderDetailActivity2b.this)
							.setTitle("注意！").setCancelable(false)
							.setMessage(message)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//返回到上个界面 标志位为32
									setResult(32);
									finish();
								}
							}).show();
						//如果返回码为400
						}else if(code.equals("400")){
							// "400" also returns result code 32 after confirmation, so the caller
							// cannot tell it apart from success.
							String message = jsonObject.getString("message");
							//显示服务器返回的信息
							new AlertDialog.Builder(OrderDetailActivity2b.this)
							.setTitle("注意！").setMessage(message)
							.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//返回到上个界面 标志位为32
									setResult(32);
									finish();
								}
							})
							.show();
						//如果返回码为其他  显示拨号栏 隐藏两个按钮
						}else{
							// Any other code shows the row, hides both buttons and turns off the
							// action bar's up affordance.
							ll_bohao_new1.setVisibility(View.VISIBLE);
							bt_submit1b.setVisibility(View.GONE);
							bt_submit2b.setVisibility(View.GONE);
							getActionBar().setDisplayHomeAsUpEnabled(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Get请求获取服务器当前时间
	 */
	private   void  GetCurrentDate(String url){
		//判断网络是否连通
		if(!NetWorkInfo.getInstance(this).isNetWorkConnected()){
			// Offline means no expiry check, so the controls keep the visibility chosen in
			// onCreate.
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}else {
			//Get请求数据简单
			httpUtils.send(HttpRequest.HttpMethod.GET, url
					,new RequestCallBack<String>() {
				//请求失败
				@Override
				public void onFailure(HttpException exception,
						String message) {
					Toast.makeText(OrderDetailActivity2b.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT)
					.show();
				}
				
				//请求成功
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					//获取返回的文字信息
					String result = responseInfo.result;
					try {
						// Only a "200" answer with a non-empty currentTime runs the expiry check;
						// other answers change nothing.
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						//如果返回码为200  获取成功！
						if(code.equals("200")){
							//获取当前服务器时间
							currentTime = jsonObject.getString("currentTime");
							//订单过期处理
							if(!currentTime.equals("")){
								// Both order times and the server time must be in this pattern for
								// the differences below.
								SimpleDateFormat   sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								
								//order_jie  接站
								if(serial.getOrder_jie().equals("1")){
									//						   [下单]时选择的下单结束时间
									jiesongTime = serial.getOrder_endTime();
									// An all-zero timestamp means no end time was set, so the
									// start time is used instead.
									if(jiesongTime.equals("0000-00-00 00:00:00")){
										jiesongTime = serial.getOrder_startTime();
									}
									//判断当前时间与下单结束时间相差毫秒数---下单结束+15分钟
									try {
										// A pickup stays open until 15 minutes after its time.
										// Example: a time of 10:00:00 and server time 10:05:00
										// give 900000 − 300000 = 600000 ms left, so the controls
										// stay.
										minutu=(sim.parse(jiesongTime).getTime()+15*60*1000)-sim.parse(currentTime).getTime();
									} catch (ParseException e) {
										// On a parse failure minutu keeps its previous value,
										// which is 0 on the first call, and that counts as expired
										// below.
										e.printStackTrace();
									}
									//订单过期！隐藏按钮
									if(minutu<=0){
										// Hides every control, including the cancel button that
										// status "2" left visible.
										ll_bohao_new1.setVisibility(View.GONE);
										bt_submit1b.setVisibility(View.GONE);
										bt_submit2b.setVisibility(View.GONE);
									}
									
								//order_song 送站
								}else if(serial.getOrder_song().equals("1")){
									//						   [下单]时选择的下单开始时间
									jiesongTime = serial.getOrder_startTime();
									// Same fallback in the other direction: an all-zero start time
									// falls back to the end time.
									if(jiesongTime.equals("0000-00-00 00:00:00")){
										jiesongTime = serial.getOrder_endTime();
									}
									//判断当前时间与下单开始时间
									try {
										// A drop-off has no grace period. Example: a time of
										// 10:00:00 and server time 10:05:00 give −300000 ms, so
										// the controls are hidden.
										minutu=(sim.parse(jiesongTime).getTime())-sim.parse(currentTime).getTime();
									} catch (ParseException e) {
										e.printStackTrace();
									}
									//订单过期！隐藏按钮
									if(minutu<=0){
										ll_bohao_new1.setVisibility(View.GONE);
										bt_submit1b.setVisibility(View.GONE);
										bt_submit2b.setVisibility(View.GONE);	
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
	}
	
	/**
	 * 获取小红帽信息
	 */
	private void getRedcapNumber(String url,String redcapid){
		//判断网络是否连通
		if(!NetWorkInfo.getInstance(this).isNetWorkConnected()){
			// Without network the Redcap name and phone stay empty, and the dial icon does
			// nothing.
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}else {
			//发送数据--------------------------------------------
			RequestParams  params = new RequestParams();
			//访问参数---list集合（字典）
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			//orderid---此次订单号   用来匹配获取接单人信息
			nameValuePairs.add(new BasicNameValuePair("orderid", redcapid));
			// The only body parameter is orderid, set from redcapid, which onCreate fills with the
			// order id.
			System.out.println(tag+"提交数据---"+nameValuePairs);
			//注册
			params.addBodyParameter(nameValuePairs);
			//立即提交数据給服务器----------------------------------------------
			httpUtils.send(HttpRequest.HttpMethod.POST, url,
					params,new RequestCallBack<String>() {
				
				//请求失败
				@Override
				public void onFailure(HttpException exception,
						String message) {
					// On failure redcapInfo stays null, so later dial taps return early.
					Toast.makeText(OrderDetailActivity2b.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT)
					.show();
				}
				//请求成功
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					//获取返回的文字信息
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						//如果返回码为200  获取成功！封装数据类
						if(code.equals("200")){
							// The "data" array is turned back into text and parsed by fastjson
							// into Redcap objects; a missing "data" key throws JSONException,
							// which is only printed.
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							//解析data---返回JSON数据  转换成对象
							redcapInfo = JSON.parseArray(jsonArray.toString(), Redcap.class);
							// Only the first returned entry is shown, and the dial icon uses the
							// same entry. An empty list leaves both fields as they are.
							if(!redcapInfo.isEmpty()){
								order_custom_name2b.setText(redcapInfo.get(0).getName());
								order_custom_number2b.setText(redcapInfo.get(0).getPhone());
							}
							System.out.println("小红帽信息为----"+String.valueOf(redcapInfo));	
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
