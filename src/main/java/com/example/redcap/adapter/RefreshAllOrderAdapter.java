/*
 * Fills order rows with a pickup or drop-off icon, the train number, a short time with an arrive
 * or depart marker, and a status label. setData swaps in a new list and triggers a redraw; getView
 * then reads the list by position. Row views are recycled, and their TextViews are cached in a
 * ViewHolder on the row's tag. Which time is shown depends on the order's order_jie flag.
 */
package com.example.redcap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 按状态列出的订单行：接/送图标、车次、接送时间和订单状态
 */
public class RefreshAllOrderAdapter extends BaseAdapter{

	/**
	 * Null until setData runs; getCount reports 0 for null, but getItem and getView need a list.
	 */
	private List<RedcapOrder> mDatas;
	private LayoutInflater inflater;
	public RefreshAllOrderAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the list by reference and asks the attached ListView to rebind its rows.
	 */
	public void setData(List<RedcapOrder> datas){
		this.mDatas=datas;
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
		RedcapOrder redcapOrder = mDatas.get(position);
		// Boolean.TRUE.equals treats a null order_jie as false, so such orders get the drop-off
		// icon and departure time.
		boolean jie = Boolean.TRUE.equals(redcapOrder.getOrder_jie());
		//接站用到站时间，送站用发车时间，未设的时间取另一个
		String jiesongTime;
		if(jie){
			viewHolder.type_icon3.setBackgroundResource(R.drawable.jie);
			jiesongTime = redcapOrder.getOrder_endTime();
			if(jiesongTime.equals("0000-00-00 00:00:00")){
				jiesongTime = redcapOrder.getOrder_startTime();
			}
		}else{
			viewHolder.type_icon3.setBackgroundResource(R.drawable.song);
			jiesongTime = redcapOrder.getOrder_startTime();
			if(jiesongTime.equals("0000-00-00 00:00:00")){
				jiesongTime = redcapOrder.getOrder_endTime();
			}
		}
		viewHolder.type_train_checi3.setText(redcapOrder.getOrder_checi());
		try {
			// Turns a "yyyy-MM-dd HH:mm:ss" string into "MM-dd HH:mm" (year and seconds dropped),
			// then appends 到 for pickups or 发 for drop-offs.
			String jiesongHMTime = new SimpleDateFormat("MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jiesongTime));
			viewHolder.type_train_time3.setText(jiesongHMTime+(jie?"到":"发"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Status codes map to labels: "1" 已取消, "0" 已接, "2" 未接, "3" 已完成; any other code leaves the
		// label unchanged.
		if(redcapOrder.getOrder_status().equals("1")){
			viewHolder.type_order_status3.setText("已取消");
		}else if(redcapOrder.getOrder_status().equals("0")){
			viewHolder.type_order_status3.setText("已接");
		}else if(redcapOrder.getOrder_status().equals("2")){
			viewHolder.type_order_status3.setText("未接");
		}else if(redcapOrder.getOrder_status().equals("3")){
			viewHolder.type_order_status3.setText("已完成");
		}
		return convertView;
	}
	
	/**
	 * Holds the row's four TextViews so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
		private TextView type_icon3;
		private TextView type_train_checi3;
		private TextView type_train_time3;
		private TextView type_order_status3;
	}
}
