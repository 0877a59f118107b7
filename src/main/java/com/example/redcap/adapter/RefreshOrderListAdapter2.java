/*
 * Lists orders, each row showing a jie or song icon, the order's checi text, a time label and a
 * status label. setData supplies the orders together with the server's current time string.
 * getView compares that time with each order's jie or song time to decide whether a status "2"
 * order has expired. The label colour comes from a flag stored on the order itself, which getView
 * updates only for status "2".
 */
package com.example.redcap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder2;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RefreshOrderListAdapter2 extends BaseAdapter{

	private Context mContext;
	private List<RedcapOrder2> mDatas;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private String mcurrentTime;
	public RefreshOrderListAdapter2(Context context){
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configThreadPoolSize(5);
	}
	
	/**
	 * currentTime must match "yyyy-MM-dd HH:mm:ss", since every row parses it with that pattern.
	 * Text of another shape throws ParseException, which is only printed, and that row's time
	 * label is then not updated.
	 */
	public void setData(List<RedcapOrder2> datas,String currentTime){
		this.mDatas=datas;
		this.mcurrentTime=currentTime;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDatas!=null?mDatas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_train_info3, null);
			viewHolder = new ViewHolder();
			viewHolder.type_icon3 = (TextView)convertView.findViewById(R.id.type_icon3);
			viewHolder.type_train_checi3 = (TextView)convertView.findViewById(R.id.type_train_checi3);
			viewHolder.type_train_time3 = (TextView)convertView.findViewById(R.id.type_train_time3);
			viewHolder.type_order_status3 = (TextView)convertView.findViewById(R.id.type_order_status3);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RedcapOrder2 redcapOrder2 = mDatas.get(position);
		// Jie takes priority, so an order flagged for both gets the jie icon. An order with
		// neither flag gets no icon set.
		if(redcapOrder2.getOrder_jie().equals("1")){
			viewHolder.type_icon3.setBackgroundResource(R.drawable.jie);
		}else if(redcapOrder2.getOrder_song().equals("1")){
			viewHolder.type_icon3.setBackgroundResource(R.drawable.song);
		}
		viewHolder.type_train_checi3.setText(redcapOrder2.getOrder_checi());
		
		// jie orders use the end time; song orders, and any order with neither flag, the start time.
		String jiesongTime = null;
		if(redcapOrder2.getOrder_jie().equals("1")){
			jiesongTime = redcapOrder2.getOrder_endTime();
		}else{
			jiesongTime = redcapOrder2.getOrder_startTime();
		}
		
		// The all-zero value marks a time that is not set, so the code falls back to the other
		// time. A jie order with no end time uses its start time, and a song order with no start
		// time uses its end time.
		if(jiesongTime.equals("0000-00-00 00:00:00")){
			if(redcapOrder2.getOrder_jie().equals("1")){
				jiesongTime = redcapOrder2.getOrder_startTime();
			}else if(redcapOrder2.getOrder_song().equals("1")){
				jiesongTime = redcapOrder2.getOrder_endTime();
			}
		}
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatterHM = new SimpleDateFormat("MM-dd HH:mm");
		try {
			Date fomatterTime = formatter1.parse(jiesongTime);
			String jiesongDateTime= formatterDate.format(fomatterTime);
			String jiesongHMTime= formatterHM.format(fomatterTime);
			
			Date fomatterTime2 = formatter1.parse(mcurrentTime);
			String currentDateTime = formatterDate.format(fomatterTime2);
			
			// Compares the order's date with the current date and with the following day, which
			// getAppointDay gives for an offset of 1. In every branch the label is the MM-dd HH:mm
			// time followed by "到" for jie or "发" for song. An order with neither flag gets no
			// label.
			if(jiesongDateTime.equals(currentDateTime)){
				if(redcapOrder2.getOrder_jie().equals("1")){
					viewHolder.type_train_time3.setText(jiesongHMTime+"到");
				}else if(redcapOrder2.getOrder_song().equals("1")){
					viewHolder.type_train_time3.setText(jiesongHMTime+"发");
				}
			}else if(jiesongDateTime.equals(getAppointDay(mcurrentTime,1))){
				if(redcapOrder2.getOrder_jie().equals("1")){
					viewHolder.type_train_time3.setText(jiesongHMTime+"到");
				}else if(redcapOrder2.getOrder_song().equals("1")){
					viewHolder.type_train_time3.setText(jiesongHMTime+"发");
				}
			}else{
				if(redcapOrder2.getOrder_jie().equals("1")){
					viewHolder.type_train_time3.setText(jiesongHMTime+"到");
				}else if(redcapOrder2.getOrder_song().equals("1")){
					viewHolder.type_train_time3.setText(jiesongHMTime+"发");
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// "1" shows 已取消, "0" shows 已接 and "3" shows 已完成. "2" depends on time: e.g. an order time
		// of 10:00 against a current time of 09:30 on the same day gives a positive diff, so it
		// shows "未接". Otherwise it shows "订单过期" and sets the red flag. Any other status sets no
		// text.
		if(redcapOrder2.getOrder_status().equals("1")){
			viewHolder.type_order_status3.setText("已取消");
		}else if(redcapOrder2.getOrder_status().equals("0")){
			viewHolder.type_order_status3.setText("已接");
		}else if(redcapOrder2.getOrder_status().equals("2")){
			try {
				// diff is in milliseconds. A time exactly equal to the current time gives 0, which
				// counts as expired.
				long diff = formatter1.parse(jiesongTime).getTime() - formatter1.parse(mcurrentTime).getTime();
				if(diff>0){//订单还未过期
					redcapOrder2.setColor(false);
					viewHolder.type_order_status3.setText("未接");
				}else {//订单过期
					viewHolder.type_order_status3.setText("订单过期");
					redcapOrder2.setColor(true);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if(redcapOrder2.getOrder_status().equals("3")){
			viewHolder.type_order_status3.setText("已完成");
		}
		
		// For statuses other than "2" the colour follows whatever flag value the order already
		// holds.
		if(redcapOrder2.isColor()){
			viewHolder.type_order_status3.setTextColor(Color.RED);
		}else{
			viewHolder.type_order_status3.setTextColor(Color.BLACK);
		}
		return convertView;
	}
	
	/**
	 * Parses the date part of currtday with "yyyy-MM-dd"; parse stops after the pattern, so a
	 * trailing time is ignored. It then adds beforDays days through Calendar, which rolls over
	 * month and year ends, e.g. the last day of a month plus 1 gives the 1st of the next. If
	 * parsing fails, it returns null.
	 */
	private String getAppointDay(String currtday, int beforDays) {
		Date fomatterTime;
		String redcapTime = null;
		try {
			fomatterTime = new SimpleDateFormat("yyyy-MM-dd").parse(currtday);
			Calendar c = Calendar.getInstance();
			c.setTime(fomatterTime);
			c.add(Calendar.DAY_OF_MONTH, beforDays);
			redcapTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return redcapTime;
	}//得到某一天的时间
	
	
	static class ViewHolder{
		private TextView type_icon3;
		private TextView type_train_checi3;
		private TextView type_train_time3;
		private TextView type_order_status3;
	}
}
