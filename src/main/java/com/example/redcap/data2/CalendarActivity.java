/*
 * Date picker that fills a grid one month at a time and returns the tapped date to its caller.
 * showMonth rebuilds the shared days list from the month calendar, the previous/next buttons move
 * month and rebuild, and DayAdapter draws that same list, so the grid always matches the last
 * rebuild. Past dates are greyed out and today is highlighted. A tap on weekday names, blank cells
 * or earlier dates does nothing, and tapping the title closes the screen without a result.
 */
package com.example.redcap.data2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.redcap.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择乘车日期：按月显示，今天标出，今天之前的日期不能选。
 * 选中后以 setResult(1) 返回 "today"（yyyy-MM-dd）。
 */
public class CalendarActivity extends Activity implements OnClickListener, OnItemClickListener {
	private static final String[] weeks = { "日", "一", "二", "三", "四", "五", "六" };
	private TextView page_title, tv_month;
	private GridView gridview;
	/**
	 * Fixed-width, zero-padded output makes plain string comparison put dates in order, which
	 * onItemClick and getView rely on.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set once in onCreate and then used for the highlight, the grey-out and the tap check.
	 */
	private String today;
	private Calendar month = Calendar.getInstance();//显示的月份
	private List<String> days = new ArrayList<String>();//格子：星期名，月初空格为""，日期为yyyy-MM-dd
	private DayAdapter adapter = new DayAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.calendar);
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("选择日期");
		page_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_month = (TextView) findViewById(R.id.tv_month);
		gridview = (GridView) findViewById(R.id.gridview);
		findViewById(R.id.btn_prev_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		today = sdf.format(new Date());
		// Keeping the 1st makes DAY_OF_WEEK below the weekday the month starts on, and month
		// stepping never clamps a day such as the 31st.
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	private void showMonth() {
		tv_month.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		days.clear();
		for (String week : weeks) {
			days.add(week);
		}
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); a month that starts on Wednesday (4)
		// gets three blanks, so day 1 falls under "三".
		for (int i = 1; i < day.get(Calendar.DAY_OF_WEEK); i++) {
			days.add("");
		}
		// Gives 28 to 31 for the shown month, taking leap years into account.
		int max = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= max; i++) {
			day.set(Calendar.DAY_OF_MONTH, i);
			days.add(sdf.format(day.getTime()));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev_month:
			// Calendar.add moves the year when stepping back past January or forward past
			// December.
			month.add(Calendar.MONTH, -1);
			showMonth();
			break;
		case R.id.btn_next_month:
			month.add(Calendar.MONTH, 1);
			showMonth();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String day = days.get(position);
		//只有今天及以后的日期可选
		if (day.length() == 10 && day.compareTo(today) >= 0) {
			Intent intent = new Intent();
			intent.putExtra("today", day);
			// Result code 1 marks a chosen date; closing through the title leaves the default
			// cancelled result and no "today" extra.
			setResult(1, intent);
			finish();
		}
	}

	class DayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public String getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Grid cells are recycled, so background, colour and text are all set on every bind to
			// clear the previous cell's look.
			TextView tvtext = (TextView) convertView;
			if (tvtext == null) {
				tvtext = (TextView) LayoutInflater.from(CalendarActivity.this).inflate(R.layout.calendar_item, parent, false);
			}
			String day = days.get(position);
			tvtext.setBackgroundColor(day.equals(today) ? getResources().getColor(R.color.powderblue2) : Color.TRANSPARENT);
			tvtext.setTextColor(getResources().getColor(day.length() == 10 && day.compareTo(today) < 0 ? R.color.hint1 : R.color.black));
			// Today shows "今天"; other dates show the day without a leading zero (chars 8-9, "05"
			// becomes "5"); headers and blanks show as stored.
			tvtext.setText(day.equals(today) ? "今天" : day.length() == 10 ? String.valueOf(Integer.parseInt(day.substring(8))) : day);
			return tvtext;
		}
	}
}
