/*
 * Collects a manually entered train pickup and drop-off order on one screen and passes it to
 * OrderWrite2Activity. onCreate builds the views, fills the phone field from the default
 * SharedPreferences, and then, if the launching Intent carries an "order11" bundle, overwrites the
 * text fields from that RedcapOrder. The two CheckBoxes show or hide optional rows. The station
 * TextViews open StationActivity, and onActivityResult writes the returned station back. The time
 * TextViews open a date-time picker that writes "yyyy-MM-dd HH:mm" text. The next button checks
 * the fields in a fixed order and sends a serialized RedcapOrder onward only when every check
 * passes.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.station.StationActivity;
import com.example.redcap.utils.AllCapTransformation;
import com.example.redcap.widgest.MyDateTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for the next button, both CheckBoxes and the four selectable
 * TextViews; onClick dispatches on the clicked view's id.
 */
public class OrderWrite11Activity extends Activity implements OnClickListener {

	private Button bt_next1_2;
	private EditText train_order_name_2, train_order_numbers_2,
			train_order_checi_2, train_order_chexiang_2;
	/**
	 * The pickup (jie) and drop-off (song) choices; each box's checked state decides which
	 * optional rows are visible and which station and time fields the next button requires.
	 */
	private CheckBox train_station_jie_2, train_station_song_2;
	/**
	 * These fields are filled only from StationActivity results: the arrive field by request code
	 * 21, the start field by request code 23.
	 */
	private TextView train_orstation_arrive_2, train_station_start_2;
	/**
	 * The picker writes datato for drop-off and datain for pickup; the order stores datato as its
	 * start time and datain as its end time.
	 */
	private TextView train_start_datato_2,train_start_datain_2;
	/**
	 * The app's default preferences, read once in onCreate for the saved "phoneNumber".
	 */
	private SharedPreferences mPerferences;
	private String tag = "--OrderWrite11Activity--";
	private TextView page_title;
	/**
	 * These rows are hidden in initView; ll_6_2 and ll_9_2 follow the pickup box, and ll_7_2 and
	 * ll_8_2 follow the drop-off box.
	 */
	private LinearLayout ll_6_2,ll_7_2,ll_8_2,ll_9_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_order_write11);
		page_title=(TextView)findViewById(R.id.page_title);
		page_title.setText("手动生成订单");
		// Tapping the title closes the screen, as the back key does.
		page_title.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		// initView must run before the preference read and initData, because both write into the
		// EditTexts that initView looks up.
		initView();
		// 获取数据，并更新...
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// If nothing was saved the field stays empty, so its hint shows and the empty check asks
		// for a number.
		train_order_numbers_2.setText(mPerferences.getString("phoneNumber",
				""));
		// This runs after the saved phone number is set, so a passed order's number replaces the
		// saved one.
		initData();

	}

	private void initData() {
		// The bundle exists only when the caller put one under "order11"; otherwise the fields
		// keep their current text.
		Bundle bundle = this.getIntent().getBundleExtra("order11");
		if (bundle != null) {
			// Only the four text fields are restored here; the order's checkboxes, stations and
			// times are not applied to the views.
			RedcapOrder order = (RedcapOrder) bundle.getSerializable("order11");
			train_order_name_2.setText(order.getOrder_name());
			train_order_numbers_2.setText(order.getOrder_numbers());
			train_order_checi_2.setText(order.getOrder_checi());
			train_order_chexiang_2.setText(order.getOrder_chexiang());
		}
	}

	private void initView() {
		bt_next1_2 = (Button) findViewById(R.id.bt_next1_2);
		train_order_name_2 = (EditText) findViewById(R.id.train_order_name_2);
		// 人名
		train_order_name_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		train_order_numbers_2 = (EditText) findViewById(R.id.train_order_numbers_2);
		train_order_numbers_2.setInputType(InputType.TYPE_CLASS_PHONE);

		train_order_checi_2 = (EditText) findViewById(R.id.train_order_checi_2);
		// 字母
		train_order_checi_2.setInputType(InputType.TYPE_CLASS_TEXT);
		// A TransformationMethod changes only the displayed text, so the next button upper-cases
		// the stored train number itself.
		train_order_checi_2
				.setTransformationMethod(new AllCapTransformation());

		train_order_chexiang_2 = (EditText) findViewById(R.id.train_order_chexiang_2);
		// 数字
		train_order_chexiang_2.setInputType(InputType.TYPE_CLASS_NUMBER);

		train_station_jie_2 = (CheckBox) findViewById(R.id.train_station_jie_2);
		train_station_song_2 = (CheckBox) findViewById(R.id.train_station_song_2);

		train_orstation_arrive_2 = (TextView) findViewById(R.id.train_orstation_arrive_2);
		train_station_start_2 = (TextView) findViewById(R.id.train_station_start_2);

		train_start_datato_2=(TextView)findViewById(R.id.train_start_datato_2);
		train_start_datain_2=(TextView)findViewById(R.id.train_start_datain_2);

		bt_next1_2.setOnClickListener(this);
		train_station_jie_2.setOnClickListener(this);
		train_station_song_2.setOnClickListener(this);
		train_orstation_arrive_2.setOnClickListener(this);
		train_station_start_2.setOnClickListener(this);
		
		train_start_datato_2.setOnClickListener(this);
		train_start_datain_2.setOnClickListener(this);
		
		ll_6_2=(LinearLayout)findViewById(R.id.ll_6_2);
		ll_7_2=(LinearLayout)findViewById(R.id.ll_7_2);
		ll_8_2=(LinearLayout)findViewById(R.id.ll_8_2);
		ll_9_2=(LinearLayout)findViewById(R.id.ll_9_2);
		
		// All four optional rows start hidden; only the CheckBox branches in onClick make them
		// visible.
		ll_6_2.setVisibility(View.GONE);
		ll_7_2.setVisibility(View.GONE);
		ll_8_2.setVisibility(View.GONE);
		ll_9_2.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * 信息点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.train_station_jie_2:	//接站
			// The click arrives after the CheckBox has toggled itself, so a train number is
			// required before either section opens. Without one, the box is forced back to
			// unchecked and its rows are hidden.
			if (train_order_checi_2.getText().toString().equals("")) {
	            train_station_jie_2.setChecked(false);
	            ll_6_2.setVisibility(View.GONE);
	            ll_9_2.setVisibility(View.GONE);
	            Toast.makeText(this, "2请您填写车次！", Toast.LENGTH_LONG).show();
	        } else if (train_station_jie_2.isChecked()) {
				ll_6_2.setVisibility(View.VISIBLE);
				ll_9_2.setVisibility(View.VISIBLE);
			} else if (!train_station_jie_2.isChecked()) {
				ll_6_2.setVisibility(View.GONE);
				ll_9_2.setVisibility(View.GONE);
			}
			break;
		// Drop-off follows the same rule as pickup: with no train number, the box is forced off
		// and its two rows are hidden.
		case R.id.train_station_song_2:	//送站
			 if (train_order_checi_2.getText().toString().equals("")) {
		            train_station_song_2.setChecked(false);
		            ll_7_2.setVisibility(View.GONE);
		            ll_8_2.setVisibility(View.GONE);
		            Toast.makeText(this, "2请您填写车次！", Toast.LENGTH_LONG).show();
		        } else 
			if (train_station_song_2.isChecked()) {
				ll_7_2.setVisibility(View.VISIBLE);
				ll_8_2.setVisibility(View.VISIBLE);
			} else if (!train_station_song_2.isChecked()) {
				ll_7_2.setVisibility(View.GONE);
				ll_8_2.setVisibility(View.GONE);
			}
			break;
		case R.id.train_orstation_arrive_2:	// 接站列车
			// 地点
			Intent intent_station_arrive = new Intent(this,StationActivity.class);
			// Request code 21 tells onActivityResult to put the chosen station into the pickup
			// field.
			startActivityForResult(intent_station_arrive, 21);
			break;
		case R.id.train_station_start_2:	// 送站列车
			// 地点
			Intent intent_station_start = new Intent(this,StationActivity.class);
			// Request code 23 routes the chosen station to the drop-off field.
			startActivityForResult(intent_station_start, 23);
			break;
		// 时间
		case R.id.train_start_datato_2:
			String time;
			SimpleDateFormat sdf2;
			Calendar calendarSet = Calendar.getInstance();
			// This preset stays in effect only when non-empty field text fails to parse; otherwise
			// it is replaced by the current time or by the parsed time.
			calendarSet.set(2015, 05, 06, 10, 20, 30);
			time = train_start_datato_2.getText().toString();
			// Empty text means no time has been picked yet, so the dialog opens at the current
			// time; the formatted string is only printed.
			if(time.equals("")){
				sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				time=sdf2.format(new Date());
				System.out.println(tag+"time---"+time);
				calendarSet.setTime(new Date());
			}else{
				// The pattern must match the text written by the listener below, which keeps the
				// picked year.
				sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					Date parse = sdf2.parse(time);
					System.out.println(tag+"parse2---"+parse);
					calendarSet.setTime(parse);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// The dialog gets 1970 and 2070 along with the seeded calendar; its listener replaces
			// the field text with the picked values.
			new MyDateTimePickerDialog(this, 1970, 2070, calendarSet,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// 时间选择后的操作
							String monthOfYearstr;
							// Each value below 10 gets a leading zero, so year 2024, month 3, day
							// 7, hour 9 and minute 5 become "2024-03-07 09:05".
							if (monthOfYear <= 9) {
								monthOfYearstr = "0" + monthOfYear;
							} else {
								monthOfYearstr = "" + monthOfYear;
							}
							String dayOfMonthstr;
							if (dayOfMonth <= 9) {
								dayOfMonthstr = "0" + dayOfMonth;
							} else {
								dayOfMonthstr = "" + dayOfMonth;
							}
							String hourstr;
							if (hour <= 9) {
								hourstr = "0" + hour;
							} else {
								hourstr = "" + hour;
							}
							String minutestr;
							if (minute <= 9) {
								minutestr = "0" + minute;
							} else {
								minutestr = "" + minute;
							}
							// 显示选择的时间
							train_start_datato_2.setText(year + "-" + monthOfYearstr + "-"
									+ dayOfMonthstr + " " + hourstr + ":"
									+ minutestr);
						}

					}).show();

			break;
		// 时间
		case R.id.train_start_datain_2:
			// This branch seeds the pickup time picker in the same way, with its own calendar, so
			// the two fields never share state.
			Calendar calendarSet2 = Calendar.getInstance();
			calendarSet2.set(2015, 05, 06, 10, 20, 30);
			time = train_start_datain_2.getText().toString();
			if(time.equals("")){
				sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				time=sdf2.format(new Date());
				System.out.println(tag+"time---"+time);
				calendarSet2.setTime(new Date());
			}else{
				// Must match the "yyyy-MM-dd HH:mm" text written by this picker's listener.
				sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					Date parse = sdf2.parse(time);
					System.out.println(tag+"parse2---"+parse);
					calendarSet2.setTime(parse);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// The listener below writes only to the pickup time field.
			new MyDateTimePickerDialog(this, 1970, 2070, calendarSet2,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// 时间选择后的操作
							String monthOfYearstr;
							if (monthOfYear <= 9) {
								monthOfYearstr = "0" + monthOfYear;
							} else {
								monthOfYearstr = "" + monthOfYear;
							}
							String dayOfMonthstr;
							if (dayOfMonth <= 9) {
								dayOfMonthstr = "0" + dayOfMonth;
							} else {
								dayOfMonthstr = "" + dayOfMonth;
							}
							String hourstr;
							if (hour <= 9) {
								hourstr = "0" + hour;
							} else {
								hourstr = "" + hour;
							}
							String minutestr;
							if (minute <= 9) {
								minutestr = "0" + minute;
							} else {
								minutestr = "" + minute;
							}
							// 显示选择的时间
							train_start_datain_2.setText(year + "-" + monthOfYearstr + "-"
									+ dayOfMonthstr + " " + hourstr + ":"
									+ minutestr);

						}

					}).show();

			break;
		case R.id.bt_next1_2:
			// 用于传输数据
			final RedcapOrder redcapOrder = new RedcapOrder();
			redcapOrder.setOrder_name(train_order_name_2
					.getText().toString());
			redcapOrder.setOrder_numbers(train_order_numbers_2
					.getText().toString());
			redcapOrder.setOrder_checi(train_order_checi_2.getText()
					.toString().toUpperCase()); // 设置全部大写...
			redcapOrder.setOrder_chexiang(train_order_chexiang_2
					.getText().toString());
			// 接站和送站
			redcapOrder.setOrder_jie(train_station_jie_2.isChecked());
			redcapOrder.setOrder_song(train_station_song_2.isChecked());
			
			// Both operands are true only when neither box is checked, so this message takes
			// priority over all field checks; the non-short-circuit & gives the same result as &&
			// here.
			if((train_station_jie_2.isChecked()?false:true)&(train_station_song_2.isChecked()?false:true)){
				Toast.makeText(this, "请从接站与送站中至少勾选一项！", Toast.LENGTH_LONG).show();
			}else if (train_order_name_2.getText().toString().equals("")) {
				Toast.makeText(this, "请输入姓名！", Toast.LENGTH_LONG).show();
			} else if (train_order_numbers_2.getText().toString().equals("")) {
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
			} else if (train_order_checi_2.getText().toString().equals("")) {
				Toast.makeText(this, "请输入车次！", Toast.LENGTH_LONG).show();
			} else if (train_order_chexiang_2.getText().toString().equals("")) {
				Toast.makeText(this, "请输入车厢！", Toast.LENGTH_LONG).show();
			} else if (train_order_numbers_2.getText().toString().length() != 11) {
				Toast.makeText(this, "手机号输入有误！", Toast.LENGTH_LONG).show();
			} else if (train_station_jie_2.isChecked()
					&& train_orstation_arrive_2.getText().toString().equals("")) {
				Toast.makeText(this, "接站车站不能为空！", Toast.LENGTH_LONG).show();
			} else if (train_station_jie_2.isChecked()
					&& train_start_datain_2.getText().toString().equals("")) {
				Toast.makeText(this, "接站时间不能为空！", Toast.LENGTH_LONG).show();
			} else if (train_station_song_2.isChecked()
					&& train_station_start_2.getText().toString().equals("")) {
				Toast.makeText(this, "送站车站不能为空！", Toast.LENGTH_LONG).show();
			} else if (train_station_song_2.isChecked()
					&& train_start_datato_2.getText().toString().equals("")) {
				Toast.makeText(this, "送站时间不能为空！", Toast.LENGTH_LONG).show();
			} else {
				// 车站和时间
				redcapOrder.setOrder_station_jie(train_orstation_arrive_2
						.getText().toString());
				redcapOrder.setOrder_station_song(train_station_start_2
						.getText().toString());
				// getDate turns an empty field into the current time, so an unchecked section's
				// time is set to now instead of being left empty.
				redcapOrder.setOrder_startTime(getDate(train_start_datato_2
						.getText().toString()));
				redcapOrder.setOrder_endTime(getDate(train_start_datain_2
						.getText().toString()));

				// 跳转到下一步
				Intent intent_handle2 = new Intent(this,
						OrderWrite2Activity.class);
				Bundle bundle_order = new Bundle();
				// The order travels as a Serializable inside a Bundle extra, and both are keyed
				// "order".
				bundle_order.putSerializable("order", redcapOrder);
				intent_handle2.putExtra("order", bundle_order);
				startActivity(intent_handle2);
			}
			break;

		}
	}
	/**
	 * 日期转化
	 */
	public String getDate(String dateTime){
		// Non-empty text is returned unchanged; empty text becomes the current time in "yyyy-MM-dd
		// HH:mm" form.
		String dateTime2 ="";
		SimpleDateFormat sdf2; 
		if(!dateTime.equals("")){
			// The picker text already carries the picked year.
			dateTime2=dateTime;
		}else{
			sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			dateTime2=sdf2.format(new Date());
		}
		return dateTime2;
	}
	/**
	 * 车站选择
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 3 is handled; any other code, such as RESULT_CANCELED, leaves both
		// station fields unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		// 选择车站
		if (resultCode == 3 & requestCode == 21) {
			// 获取字符串
			String station_start = data.getStringExtra("result");
			// 显示
			train_orstation_arrive_2.setText(station_start);
			// The traincode extra is only logged, not stored on the screen or the order.
			System.out.println(tag + "到达"+ data.getStringExtra("traincode"));
		} else if (resultCode == 3 & requestCode == 23) {
			// 获取字符串
			String station_start = data.getStringExtra("result");
			// 显示
			train_station_start_2.setText(station_start);
			System.out.println(tag + "出发"+ data.getStringExtra("traincode"));
		}
	}
}
