/*
 * Lists the seat types of one train, one row per TrainSeats showing name, price and a ticket-count
 * label. setData swaps in a new list and refreshes the view. Until it is called, getCount is 0 and
 * no rows are drawn.
 */
package com.example.redcap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.bean.TrainSeats;

import java.util.ArrayList;

public class RefreshDetailListAdapter extends BaseAdapter{
	private Context mcontext;
	private ArrayList<TrainSeats> mparseArray;
	public RefreshDetailListAdapter(Context context){
		this.mcontext=context;
	}
	
	/**
	 * The list is held by reference. Changes made to it later appear only after another
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<TrainSeats> residueTickets) {
		this.mparseArray=residueTickets;
		RefreshDetailListAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mparseArray!=null?mparseArray.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mparseArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Each row is inflated once and its three TextViews are cached in a ViewHolder stored as
		// the view's tag, so recycled rows skip findViewById.
		if (convertView==null) {
			convertView=LayoutInflater.from(mcontext).inflate(R.layout.layout_detail_item, null);
			viewHolder=new ViewHolder();
			viewHolder.detail_seat_name=(TextView) convertView.findViewById(R.id.detail_seat_name);
			viewHolder.detail_seat_price=(TextView) convertView.findViewById(R.id.detail_seat_price);
			viewHolder.detail_seat_num=(TextView) convertView.findViewById(R.id.detail_seat_num);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		TrainSeats trainSeats = mparseArray.get(position);
		viewHolder.detail_seat_name.setText(trainSeats.getSeat_name());
		viewHolder.detail_seat_price.setText(trainSeats.getSeat_price());
		// Count 0 shows "无票" and exactly 3000 shows "有票". Any other count shows the number
		// followed by "张", e.g. 5 gives "5张".
		if (trainSeats.getSeat_num()==0) {
			viewHolder.detail_seat_num.setText("无票");
		}else if (trainSeats.getSeat_num()==3000) {
			viewHolder.detail_seat_num.setText("有票");
		}else{
			viewHolder.detail_seat_num.setText(trainSeats.getSeat_num().toString() + "张");
		}
		return convertView;
	}
	
	static class ViewHolder{
		private TextView detail_seat_name;
		private TextView detail_seat_price;
		private TextView detail_seat_num;		
	}
	
	
}
