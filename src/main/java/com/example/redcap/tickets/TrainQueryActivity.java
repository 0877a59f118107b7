/*
 * Drives a train-ticket search form. The user picks the departure station, arrival station and
 * date in child activities, and sets the time window, seat class and train-type filters here.
 * Results from those child activities come back through onActivityResult, which uses the request
 * code (0 for the date, 2 for the start station, 4 for the arrival station). It updates the text
 * views and the shared name-to-code map, and re-runs the student-ticket date check after a date
 * pick. The search button copies every choice into a TrainsSelect and starts TrainActivity with
 * it. Leaving through the title or the back key sets result code 111.
 */
package com.example.redcap.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redcap.R;
import com.example.redcap.bean.TrainsSelect;
import com.example.redcap.data2.CalendarActivity;
import com.example.redcap.station.StationActivity;
import com.example.redcap.utils.NetWorkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TrainQueryActivity extends Activity implements OnClickListener {
	
	private TextView page_title;
	private TextView train_start;
	private TextView train_arrive;
	private TextView train_start_today;
	private ImageView address_change;
	
	private CheckBox train_passenger_type;
	private CheckBox train_types;
	private CheckBox train_type_gdc;
	private CheckBox train_type_z;
	private CheckBox train_type_t;
	private CheckBox train_type_k;
	private CheckBox train_type_q;
	
	private Spinner train_start_time;
	private ArrayAdapter<String> adapter;
	private Spinner train_seat_type;
	private ArrayAdapter<String> adapter2;
	
	private Button bt_select;
	
	/**
	 * Each string is passed unchanged as the start-hour filter; the first entry spans the whole
	 * day.
	 */
	private static final String[] train_times = { "00:00--24:00", "00:00--06:00",
			"06:00--12:00", "12:00--18:00", "18:00--24:00" };
	/**
	 * The first entry is the no-preference choice, and the selected string is forwarded as-is.
	 */
	private static final String[] seat_types = { "不限", "商务座", "特等座", "一等座",
			"二等座", "高级软卧", "软卧", "硬卧", "软座" };
	
	/**
	 * Maps station name to station code. It is seeded with two entries in onCreate, extended on
	 * every accepted station pick, and read when the search is built.
	 */
	private HashMap<String, String> hashmap = new HashMap<String, String>();
	private String tag = "TrainQueryActivity--";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_train_query);
		page_title = (TextView)findViewById(R.id.page_title);
		page_title.setText("车票查询");
		page_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				TrainQueryActivity.this.setResult(111);
				TrainQueryActivity.this.finish();
			}
		});
        // Must run before the code below, which uses train_start_today, the spinners and
        // train_passenger_type; they are null until initView assigns them.
        initView();
        
        hashmap.put("北京", "BJP");
        hashmap.put("上海", "SHH");
        
        // The yyyy-MM-dd form (for example "2024-07-15") is the form isStudentTicket parses and
        // slices its year from.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String current_time = sdf.format(new Date());
        
        System.out.println(tag + "当前时间为--" + current_time);
        
        train_start_today.setText(current_time);
        
        adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, train_times);
        
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        train_start_time.setAdapter(adapter);
        train_start_time.setVisibility(View.VISIBLE);
        
        adapter2 = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, seat_types);
        
        adapter2.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        train_seat_type.setAdapter(adapter2);
        train_seat_type.setVisibility(View.VISIBLE);
        
		// Reacts only when the box becomes checked. The dialog is informational only: its items
		// and button have no handlers, and it must be dismissed with the button because it is not
		// cancelable.
		train_passenger_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked)
				{
					new AlertDialog.Builder(TrainQueryActivity.this)
					.setTitle("注意！")
					.setCancelable(false)
					.setItems(new String[]{"普通票：预售期60天，成人、儿童、学生、残军票",
							"学生票：预售期60天，6月1日~9月30日、12月1日~3月15日"
								}, null)
					.setPositiveButton("知道了", null)
					.show();
				}
			}
		});
        
        // Checks the student-ticket window against today's date at startup. Outside the window the
        // box is greyed, unchecked and made unclickable, so no stale student flag reaches the
        // search.
        String time = train_start_today.getText().toString();
        if(!isStudentTicket(time))
        {
        	train_passenger_type.setTextColor(getResources().getColor(R.color.hint1));
			train_passenger_type.setChecked(false);
			train_passenger_type.setClickable(false);
        }
        else 
        {
        	train_passenger_type.setTextColor(getResources().getColor(R.color.black));
        	train_passenger_type.setClickable(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Sets result 111 before finishing, then still hands the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			TrainQueryActivity.this.setResult(111);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView()
	{
		train_start = (TextView)findViewById(R.id.train_start);
		address_change = (ImageView)findViewById(R.id.address_change);
		train_arrive = (TextView)findViewById(R.id.train_arrive);
		train_start_today = (TextView)findViewById(R.id.train_start_today);
		
		train_passenger_type = (CheckBox)findViewById(R.id.train_passenger_type);

		train_start_time = (Spinner)findViewById(R.id.train_start_time);
		train_seat_type = (Spinner)findViewById(R.id.train_seat_type);

		train_types = (CheckBox)findViewById(R.id.train_types);
		train_type_gdc = (CheckBox)findViewById(R.id.train_type_gdc);
		train_type_z = (CheckBox)findViewById(R.id.train_type_z);
		train_type_t = (CheckBox)findViewById(R.id.train_type_t);
		train_type_k = (CheckBox)findViewById(R.id.train_type_k);
		train_type_q = (CheckBox)findViewById(R.id.train_type_q);

		bt_select = (Button)findViewById(R.id.bt_select);
		
		train_start.setOnClickListener(this);
		address_change.setOnClickListener(this);
		train_arrive.setOnClickListener(this);
		train_start_today.setOnClickListener(this);
		bt_select.setOnClickListener(this);
		
		//车次类型默认为全部
		train_types.setOnClickListener(this);
		// The "all types" box starts checked, so an untouched form searches every train type.
		train_types.setChecked(true);
		train_type_gdc.setOnClickListener(this);
		train_type_z.setOnClickListener(this);
		train_type_k.setOnClickListener(this);
		train_type_q.setOnClickListener(this);
		train_type_t.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.train_start:
			Intent intent_station_start = new Intent(TrainQueryActivity.this, StationActivity.class);
			startActivityForResult(intent_station_start, 2);
			break;
		// Swaps only the displayed names. Codes are looked up by name in hashmap at search time,
		// so they follow the swap.
		case R.id.address_change:
			String train_start_station = train_start.getText().toString();
			String train_arrive_station = train_arrive.getText().toString();
			train_start.setText(train_arrive_station);
			train_arrive.setText(train_start_station);
			break;
		case R.id.train_arrive:
			Intent intent_station_arrive = new Intent(TrainQueryActivity.this, StationActivity.class);
			startActivityForResult(intent_station_arrive, 4);
			break;
		case R.id.train_start_today:
			Intent intent_data = new Intent(TrainQueryActivity.this, CalendarActivity.class);
			startActivityForResult(intent_data, 0);
			break;
		// Forces "all" back to checked even if this tap just unchecked it, and clears the five
		// specific types, so "all" and the specific types stay mutually exclusive.
		case R.id.train_types:
			train_types.setChecked(true);//选中
			train_type_gdc.setChecked(false);
			train_type_z.setChecked(false);
			train_type_k.setChecked(false);
			train_type_q.setChecked(false);
			train_type_t.setChecked(false);
			break;
		// CheckBox toggles its own state before onClick runs, so isChecked() here is the state
		// after the tap. Any tap on a specific type clears "all".
		case R.id.train_type_gdc:
			train_types.setChecked(false);
			//selected为true，则为选中状态
			if(train_type_gdc.isChecked())
			{
				train_type_gdc.setChecked(true);
			}
			else
			{
				train_type_gdc.setChecked(false);
				// Each flag is 1 when its box is unchecked. The AND is nonzero only when all five
				// are 1. For example, if Z was the only type checked and is now unchecked, the
				// result is 1&1&1&1&1 = 1 and "all" is re-checked, so the filter is never left
				// empty.
				int train_type_gdc_not = train_type_gdc.isChecked()?0:1;
				int train_type_z_not = train_type_z.isChecked()?0:1;
				int train_type_k_not = train_type_k.isChecked()?0:1;
				int train_type_q_not = train_type_q.isChecked()?0:1;
				int train_type_t_not = train_type_t.isChecked()?0:1;
				if(
						(train_type_gdc_not & train_type_z_not & train_type_k_not & train_type_q_not & train_type_t_not) != 0)
				{
					train_types.setChecked(true);//所有车次选中
				}
			}
			break;
		// Same handling as the gdc branch, applied to the Z box.
		case R.id.train_type_z:
			train_types.setChecked(false);
			//selected为true，则为选中状态
			if(train_type_z.isChecked())
			{
				train_type_z.setChecked(true);
			}
			else
			{
				train_type_z.setChecked(false);
				int train_type_gdc_not = train_type_gdc.isChecked()?0:1;
				int train_type_z_not = train_type_z.isChecked()?0:1;
				int train_type_k_not = train_type_k.isChecked()?0:1;
				int train_type_q_not = train_type_q.isChecked()?0:1;
				int train_type_t_not = train_type_t.isChecked()?0:1;
				if(
						(train_type_gdc_not & train_type_z_not & train_type_k_not & train_type_q_not & train_type_t_not) != 0)
				{
					train_types.setChecked(true);//所有车次选中
				}
			}
			break;
		// Same handling as the gdc branch, applied to the T box.
		case R.id.train_type_t:
			train_types.setChecked(false);
			//selected为true，则为选中状态
			if(train_type_t.isChecked())
			{
				train_type_t.setChecked(true);
			}
			else
			{
				train_type_t.setChecked(false);
				int train_type_gdc_not = train_type_gdc.isChecked()?0:1;
				int train_type_z_not = train_type_z.isChecked()?0:1;
				int train_type_k_not = train_type_k.isChecked()?0:1;
				int train_type_q_not = train_type_q.isChecked()?0:1;
				int train_type_t_not = train_type_t.isChecked()?0:1;
				if(
						(train_type_gdc_not & train_type_z_not & train_type_k_not & train_type_q_not & train_type_t_not) != 0)
				{
					train_types.setChecked(true);//所有车次选中
				}
			}
			break;
		// Same handling as the gdc branch, applied to the K box.
		case R.id.train_type_k:
			train_types.setChecked(false);
			//selected为true，则为选中状态
			if(train_type_k.isChecked())
			{
				train_type_k.setChecked(true);
			}
			else
			{
				train_type_k.setChecked(false);
				int train_type_gdc_not = train_type_gdc.isChecked()?0:1;
				int train_type_z_not = train_type_z.isChecked()?0:1;
				int train_type_k_not = train_type_k.isChecked()?0:1;
				int train_type_q_not = train_type_q.isChecked()?0:1;
				int train_type_t_not = train_type_t.isChecked()?0:1;
				if(
						(train_type_gdc_not & train_type_z_not & train_type_k_not & train_type_q_not & train_type_t_not) != 0)
				{
					train_types.setChecked(true);//所有车次选中
				}
			}
			break;
		// Same handling as the gdc branch, applied to the Q box.
		case R.id.train_type_q:
			train_types.setChecked(false);
			//selected为true，则为选中状态
			if(train_type_q.isChecked())
			{
				train_type_q.setChecked(true);
			}
			else
			{
				train_type_q.setChecked(false);
				int train_type_gdc_not = train_type_gdc.isChecked()?0:1;
				int train_type_z_not = train_type_z.isChecked()?0:1;
				int train_type_k_not = train_type_k.isChecked()?0:1;
				int train_type_q_not = train_type_q.isChecked()?0:1;
				int train_type_t_not = train_type_t.isChecked()?0:1;
				if(
						(train_type_gdc_not & train_type_z_not & train_type_k_not & train_type_q_not & train_type_t_not) != 0)
				{
					train_types.setChecked(true);//所有车次选中
				}
			}
			break;
		case R.id.bt_select:
			
			//检测当前网络是否可用
	        Context context = this;
	        NetWorkInfo Net_status = NetWorkInfo.getInstance(context);
	        // With no connection the search is not started and only a toast is shown.
	        if(!Net_status.isNetWorkConnected())
	        {
	        	Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	        	Intent intent_train = new Intent(TrainQueryActivity.this, TrainActivity.class);
				TrainsSelect select = new TrainsSelect();
				select.setStart_station(train_start.getText().toString());
				// The code is null for any name that was neither seeded nor returned by a station
				// pick.
				select.setStart_station_code(hashmap.get(train_start.getText().toString()));
				select.setEnd_station(train_arrive.getText().toString());
				select.setEnd_station_code(hashmap.get(train_arrive.getText().toString()));
				select.setStart_time_date(train_start_today.getText().toString());
				select.setPassenger_student(train_passenger_type.isChecked());
				// getSelectedItem yields the array string itself, for example "06:00--12:00" or
				// the chosen seat class.
				select.setStart_time_hour(train_start_time.getSelectedItem().toString());
				select.setTrain_seat_type(train_seat_type.getSelectedItem().toString());
				select.setTrain_types(train_types.isChecked());
				select.setTrain_type_gdc(train_type_gdc.isChecked());
				select.setTrain_type_k(train_type_k.isChecked());
				select.setTrain_type_q(train_type_q.isChecked());
				select.setTrain_type_t(train_type_t.isChecked());
				select.setTrain_type_z(train_type_z.isChecked());
				// The whole query travels to TrainActivity under the key "select". No result is
				// requested back.
				intent_train.putExtra("select", select);
				startActivity(intent_train);
	        }
			break;
			
		default:
			break;
		}
	}
	//判定是否是学生票时间
	private boolean isStudentTicket(String time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date current_date = sdf.parse(time);
			long current_date2 = current_date.getTime();
			// The year comes from the first four characters, so the windows are always computed in
			// the year of the date being tested.
			String year = time.substring(0, 4);
			String must_start1 = year + "-" + "06-01";
			String must_end1 = year + "-" + "10-01";
			String must_start2 = year + "-" + "12-01";
			String must_end2 = year + "-" + "03-15";
			Date must_start_date1 = sdf.parse(must_start1);
			Date must_end_date1 = sdf.parse(must_end1);
			Date must_start_date2 = sdf.parse(must_start2);
			Date must_end_date2 = sdf.parse(must_end2);
			long date_start1 = must_start_date1.getTime();
			long date_end1 = must_end_date1.getTime();
			long date_start2 = must_start_date2.getTime();
			long date_end2 = must_end_date2.getTime();
			
			// All values are midnight timestamps, so Mar 15 itself counts (<=) and Oct 1 does not
			// (<). For example, 2024-07-15 and 2024-02-01 give true, while 2024-04-10 and
			// 2024-11-20 give false.
			if((current_date2 >= date_start1 && current_date2 < date_end1) || current_date2 >= date_start2 || current_date2 <= date_end2)
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// The calendar returns resultCode 1 with the picked date under "today". The student-box
		// state is then recomputed exactly as in onCreate. The non-short-circuit & gives the same
		// result as && for these booleans.
		if(requestCode == 0 & resultCode == 1)
		{
			train_start_today.setText(intent.getStringExtra("today"));
			String time = train_start_today.getText().toString();
	        if(!isStudentTicket(time))
	        {
	        	train_passenger_type.setTextColor(getResources().getColor(R.color.hint1));
				train_passenger_type.setChecked(false);
				train_passenger_type.setClickable(false);
	        }
	        else 
	        {
	        	train_passenger_type.setTextColor(getResources().getColor(R.color.black));
	        	train_passenger_type.setClickable(true);
			}
			
		}
		else if(requestCode == 2 & resultCode == 3)
		{
			// A pick equal to the current arrival name is rejected with a toast, and both the text
			// and the map are left unchanged. Otherwise the name is shown and its code from
			// "traincode" is stored under that name.
			String get_start_address = intent.getStringExtra("result");
			String get_arriva_address = train_arrive.getText().toString();
			if(!get_start_address.equals(get_arriva_address))
			{
				train_start.setText(get_start_address);
				hashmap.put(get_start_address, intent.getStringExtra("traincode"));
			}
			else
			{
				Toast.makeText(this, "请您重新选择！始发站和终到站不能相同", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == 4 & resultCode == 3)
		{
			// Mirror of the start-station branch: the arrival pick is compared with the current
			// start name before it is stored.
			String get_arriva_address = intent.getStringExtra("result");
			String get_start_address = train_start.getText().toString();
			if(!get_arriva_address.equals(get_start_address))
			{
				train_arrive.setText(get_arriva_address);
				hashmap.put(get_arriva_address, intent.getStringExtra("traincode"));
			}
			else
			{
				Toast.makeText(this, "请您重新选择！始发站和终到站不能相同", Toast.LENGTH_SHORT).show();
			}
		}
	}


}
