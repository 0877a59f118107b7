/*
 * Shows a locally cached order for preview and lets the user either carry it on to
 * OrderWrite2bActivity or discard it. It receives a RedcapOrder2 through the intent, fills the
 * views from it, then asks a server time endpoint whether the order's pickup or drop-off time has
 * already passed, with the answer landing in isSave from a callback. The continue button copies
 * the cached fields into a RedcapOrder only while both the returned flag and isSave are false.
 * Both buttons reset the shared "savedingdan" preference to the string "null", which
 * RedcapOrderActivity reads as no cached order.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.bean.RedcapOrder2;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

///订单缓存显示界面
public class OrderWrite3bActivity extends Activity {
	private Button bt_submit1d, bt_submit2d;
	private ImageView icon_jiesongd;
	private TextView page_title, redcap_addoreder_numberd, redcap_addoreder_checid, redcap_addoreder_stationd,
			redcap_addoreder_typed, redcap_addoreder_timesd;
	private SharedPreferences mPerferences;
	private RedcapOrder2 serial;// 从缓存数据获取
	private String tag = "-OrderWrite3bActivity-";
	/**
	 * True when GetCurrentDate found no network; in that case the continue button only shows the
	 * date warning.
	 */
	private boolean getCurrentDate;
	private HttpUtils httpUtils;
	/**
	 * Set to true by the server-time callback once the order time is judged past, and never set
	 * back to false within this activity.
	 */
	private boolean isSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_write3b);
		getActionBar().hide();

		// Views and httpUtils must exist before initTextDate fills the text and before
		// GetCurrentDate sends its request.
		initView();
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("订单预览");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 从上个界面获取缓存的订单数据
		Bundle order_getsave = getIntent().getBundleExtra("save2");
		// The keys "save2" and "save1" match those RedcapOrderActivity uses when it passes the
		// first cached order.
		serial = (RedcapOrder2) order_getsave.getSerializable("save1");
		initTextDate();

		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 程序运行时即判断存储时期是否合适，如果合适提交订单，不合适重新添加;
		getCurrentDate = GetCurrentDate(Config.CURRENT_DATE);

		bt_submit1d.setOnClickListener(new View.OnClickListener() {
			private RedcapOrder redcapOrder;

			@Override
			public void onClick(View view) {

				// isSave 由异步的时间校验在稍后设置
				if (!getCurrentDate && !isSave) {
					redcapOrder = new RedcapOrder();
					redcapOrder.setOrder_numbers(serial.getOrder_numbers());
					redcapOrder.setOrder_checi(serial.getOrder_checi());
					// Cached flags are strings: exactly "0" maps to false and any other value,
					// such as "1", maps to true.
					if (serial.getOrder_jie().equals("0")) {
						redcapOrder.setOrder_jie(false);
					} else {
						redcapOrder.setOrder_jie(true);
					}
					if (serial.getOrder_song().equals("0")) {
						redcapOrder.setOrder_song(false);
					} else {
						redcapOrder.setOrder_song(true);
					}
					redcapOrder.setOrder_station_jie(serial.getOrder_station_jie());
					redcapOrder.setOrder_station_song(serial.getOrder_station_song());
					redcapOrder.setOrder_startTime(serial.getOrder_startTime());
					redcapOrder.setOrder_endTime(serial.getOrder_endTime());
					redcapOrder.setOrder_status(serial.getOrder_status());

					// 跳转到订单提交界面
					Intent intent_handle2 = new Intent(OrderWrite3bActivity.this, OrderWrite2bActivity.class);
					Bundle bundle_order = new Bundle();
					bundle_order.putSerializable("order", redcapOrder);
					intent_handle2.putExtra("order", bundle_order);
					startActivity(intent_handle2);
				} else {
					Toast.makeText(OrderWrite3bActivity.this, "此单接送日期不合适，请重新添加新单", Toast.LENGTH_SHORT).show();
				}
				// 提交的同时清除缓存
				SharedPreferences.Editor mEditor = mPerferences.edit();
				// The cache is cleared even when the date check blocks submission, so a rejected
				// order cannot be reopened from RedcapOrderActivity.
				mEditor.putString("savedingdan", "null");
				// commit writes synchronously, so the cleared value is in place before the user
				// can return to RedcapOrderActivity.
				mEditor.commit();
			}
		});
		bt_submit2d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除缓存数据
				SharedPreferences.Editor mEditor = mPerferences.edit();
				mEditor.putString("savedingdan", "null");
				mEditor.commit();
				// Discard clears the cache the same way and then closes the preview.
				finish();
			}
		});
	}

	/**
	 * Chooses pickup or drop-off display by which flag equals "1", checking pickup first; pickup
	 * shows the end time and drop-off the start time, each reparsed from yyyy-MM-dd HH:mm:ss into
	 * the month-day-hour-minute form. If neither flag is "1" the icon, station, type and time stay
	 * unchanged, and a parse failure leaves only the time unchanged.
	 */
	private void initTextDate() {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM月dd日HH点mm分");
		if (serial.getOrder_jie().equals("1")) {
			icon_jiesongd.setImageResource(R.drawable.jie);
			redcap_addoreder_stationd.setText(serial.getOrder_station_jie());
			redcap_addoreder_typed.setText("接站");
			try {
				String format = dateFormat2.format(dateFormat1.parse(serial.getOrder_endTime()));
				redcap_addoreder_timesd.setText(format);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (serial.getOrder_song().equals("1")) {
			icon_jiesongd.setImageResource(R.drawable.song);
			redcap_addoreder_stationd.setText(serial.getOrder_station_song());
			redcap_addoreder_typed.setText("送站");
			try {
				String format = dateFormat2.format(dateFormat1.parse(serial.getOrder_startTime()));
				redcap_addoreder_timesd.setText(format);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Order number and train number are set in every case, outside the flag branches.
		redcap_addoreder_numberd.setText(serial.getOrder_numbers());
		redcap_addoreder_checid.setText(serial.getOrder_checi());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, not only back, closes the activity before the default handling runs.
		finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Closes the activity when the home item is chosen, although the action bar is hidden in
		// onCreate.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		icon_jiesongd = (ImageView) findViewById(R.id.icon_jiesongd);
		redcap_addoreder_numberd = (TextView) findViewById(R.id.redcap_addoreder_numberd);
		redcap_addoreder_checid = (TextView) findViewById(R.id.redcap_addoreder_checid);
		redcap_addoreder_stationd = (TextView) findViewById(R.id.redcap_addoreder_stationd);
		redcap_addoreder_typed = (TextView) findViewById(R.id.redcap_addoreder_typed);
		redcap_addoreder_timesd = (TextView) findViewById(R.id.redcap_addoreder_timesd);
		bt_submit1d = (Button) findViewById(R.id.bt_submit1d);
		bt_submit2d = (Button) findViewById(R.id.bt_submit2d);
		httpUtils = new HttpUtils();
		// One thread in the request pool, so requests from this activity run one at a time.
		httpUtils.configRequestThreadPoolSize(1);
	}

	// 获取服务器当前时间，并与订单接送时间比较，判断订单时间是否合适
	private boolean GetCurrentDate(String url) {
		// 先检测网络，如果网络不可用则提示不可用；
		if (!NetWorkInfo.getInstance(OrderWrite3bActivity.this).isNetWorkConnected()) {
			Toast.makeText(OrderWrite3bActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			// With no network the method returns true, which makes the continue button show the
			// date warning.
			return true;
		} else {
			// 如果在网络可用的情况下，从网络获取当前时间；
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				private String jiesongTime;
				private long minutu;
				private String currentTime;

				@Override
				public void onFailure(HttpException exception, String arg1) {
					Toast.makeText(OrderWrite3bActivity.this, "最新时间获取失败！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);

						// Only a code of "200" with a non-empty currentTime leads to a comparison;
						// any other response leaves isSave unchanged.
						if (jsonObject.getString("code").equals("200")) {
							currentTime = jsonObject.getString("currentTime");// 提取当前时间
							if (!currentTime.equals("")) {
								// 与订单接送时间比较，判断时间是否合适
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								if (serial.getOrder_jie().equals("1")) {
									jiesongTime = serial.getOrder_endTime();
									// An all-zero end time is taken as unset, so the start time is
									// used instead.
									if (jiesongTime.equals("0000-00-00 00:00:00")) {
										jiesongTime = serial.getOrder_startTime();
									}
									try {
										// Pickup orders get a 15-minute grace period: with pickup
										// at 10:00 and server time 10:20, 10:15 minus 10:20 gives
										// -5 minutes, which is at most 0 and marks the order
										// expired.
										minutu = (dateFormat.parse(jiesongTime).getTime() + 15 * 60 * 1000)
												- dateFormat.parse(currentTime).getTime();
									} catch (ParseException e) {
										// On a parse failure minutu keeps its earlier value, 0 if
										// never set, and the check below then treats the order as
										// expired.
										e.printStackTrace();
									}

									if (minutu <= 0) {
										isSave = true;
									}
								} else if (serial.getOrder_song().equals("1")) {
									jiesongTime = serial.getOrder_startTime();
									if (jiesongTime.equals("0000-00-00 00:00:00")) {
										jiesongTime = serial.getOrder_endTime();
									}
									try {
										// Drop-off has no grace period: a start time equal to the
										// server time gives 0 and already counts as expired.
										minutu = dateFormat.parse(jiesongTime).getTime()
												- dateFormat.parse(currentTime).getTime();
									} catch (ParseException e) {
										e.printStackTrace();
									}
									if (minutu <= 0) {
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

		return isSave;
	}

}
