/*
 * Lists trains, one row per Trains showing its code, lishi, times, stations, and the first seat
 * entry returned by GetTrainsInfo.getResidueTickets. Each row's seat-count label and colours
 * depend on the remaining count and on the train's sort value. getView writes a colour flag into
 * each Trains via setColor and reads it back at once, so the flag reflects the last time that row
 * was drawn.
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
import com.example.redcap.bean.TrainSeats;
import com.example.redcap.bean.Trains;
import com.example.redcap.utils.GetTrainsInfo;

import java.util.ArrayList;
import java.util.List;

public class RefreshListAdapter extends BaseAdapter{

	private Context mcontext;
	private List<Trains> mparseArray;
	public RefreshListAdapter(Context context) {
		mcontext=context;
	}
	
	/**
	 * The list is kept by reference, with no copy. No rows appear until this is called.
	 */
	public void setData(List<Trains> parseArray) {
		mparseArray=parseArray;
		RefreshListAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mparseArray!=null?mparseArray.size():0;
	}

	@Override
	public Trains getItem(int position) {
		return mparseArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Rows are inflated once and their nine TextViews are cached in a ViewHolder tag for reuse
		// when views are recycled.
		if (convertView==null) {
			convertView=LayoutInflater.from(mcontext).inflate(R.layout.list_train_info, null);
			viewHolder=new ViewHolder();
			viewHolder.station_train_code=(TextView) convertView.findViewById(R.id.station_train_code);
			viewHolder.lishi=(TextView) convertView.findViewById(R.id.lishi);
			viewHolder.train_seat_price=(TextView) convertView.findViewById(R.id.trains_seat_price);
			viewHolder.start_time=(TextView) convertView.findViewById(R.id.start_time);
			viewHolder.arrive_time=(TextView) convertView.findViewById(R.id.arrive_time);
			viewHolder.train_seat_type=(TextView) convertView.findViewById(R.id.trains_seat_type);
			viewHolder.start_station_name=(TextView) convertView.findViewById(R.id.start_station_name);
			viewHolder.end_station_name=(TextView) convertView.findViewById(R.id.end_station_name);
			viewHolder.train_seat_num=(TextView) convertView.findViewById(R.id.trains_seat_num);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		Trains trains = mparseArray.get(position);
		viewHolder.station_train_code.setText(trains.getStation_train_code());
		viewHolder.lishi.setText(trains.getLishi());
		viewHolder.start_time.setText(trains.getStart_time());
		viewHolder.arrive_time.setText(trains.getArrive_time());
		viewHolder.start_station_name.setText(trains.getStart_station_name());
		viewHolder.end_station_name.setText(trains.getEnd_station_name());
		
		// Only the first entry is shown, so getResidueTickets must return a non-empty list for
		// every train.
		ArrayList<TrainSeats> residueTickets = GetTrainsInfo.getResidueTickets(trains);
		TrainSeats trainSeats = residueTickets.get(0);
		viewHolder.train_seat_type.setText(trainSeats.getSeat_name());
		// A count of 0 or less shows "无票". A count from 1 to 10 shows "仅剩N张", e.g. 7 gives "仅剩7张".
		// Exactly 3000 shows "有票", and any other count shows the number plus "张". Only the 1 to 10
		// case sets the flag to true.
		if (trainSeats.getSeat_num()<=10) {
			if (trainSeats.getSeat_num()<=0) {
				trains.setColor(false);
				viewHolder.train_seat_num.setText("无票");
			}else{
				trains.setColor(true);
				viewHolder.train_seat_num.setText("仅剩" + trainSeats.getSeat_num().toString() + "张");
			}
		}else if (trainSeats.getSeat_num()==3000) {
			viewHolder.train_seat_num.setText("有票");
			trains.setColor(false);
		}else{
			viewHolder.train_seat_num.setText(trainSeats.getSeat_num().toString() + "张");
			trains.setColor(false);
		}
		// A set flag gives a red background; otherwise the background is bg_font1. Both branches
		// always set a colour, so a recycled row never keeps the previous row's background.
		if(trains.isColor()){
			viewHolder.train_seat_num.setBackgroundColor(mcontext.getResources().getColor(R.color.red));
		}else{
			viewHolder.train_seat_num.setBackgroundColor( mcontext.getResources().getColor(R.color.bg_font1));
		}
		viewHolder.train_seat_price.setText(trainSeats.getSeat_price());
		// Sort "1" highlights start_time in powderblue4 and sort "2" highlights lishi. In both
		// cases the count text is bg_font1 when flagged and black otherwise. Any other sort leaves
		// both black and colours the count powderblue4 regardless of the flag. The sort value must
		// be non-null, since equals is called on it.
		if (trains.getSort().equals("1")) {
			viewHolder.start_time.setTextColor(mcontext.getResources().getColor(R.color.powderblue4));
			viewHolder.lishi.setTextColor(Color.BLACK);
			if(trains.isColor()){
				viewHolder.train_seat_num.setTextColor( mcontext.getResources().getColor(R.color.bg_font1));
			}else{
				viewHolder.train_seat_num.setTextColor(Color.BLACK);
			}
		}else if (trains.getSort().equals("2")) {
			viewHolder.start_time.setTextColor(Color.BLACK);
			viewHolder.lishi.setTextColor(mcontext.getResources().getColor(R.color.powderblue4));
			if(trains.isColor()){
				viewHolder.train_seat_num.setTextColor( mcontext.getResources().getColor(R.color.bg_font1));
			}else{
				viewHolder.train_seat_num.setTextColor(Color.BLACK);
			}
		}else{
			viewHolder.start_time.setTextColor(Color.BLACK);
			viewHolder.lishi.setTextColor(Color.BLACK);
			viewHolder.train_seat_num.setTextColor(mcontext.getResources().getColor(R.color.powderblue4));
		}
		return convertView;
	}
	
	static class ViewHolder{
		private TextView station_train_code;
		private TextView train_seat_price;
		private TextView lishi;
		private TextView start_station_name;
		private TextView end_station_name;
		private TextView start_time;
		private TextView arrive_time;
		private TextView train_seat_type;
		private TextView train_seat_num;
	}
}
