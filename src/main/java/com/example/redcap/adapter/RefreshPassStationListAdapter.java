/*
 * Adapter that turns a list of TrainSchedule rows into list rows of four text cells: station name,
 * arrival time, departure time and stopover time. The caller hands over the list with setData,
 * which also tells the attached list view to redraw. getView reuses recycled row views through a
 * ViewHolder kept in the view's tag. Each row is drawn grey or black depending on the schedule's
 * getIsEnabled flag.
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
import com.example.redcap.bean.TrainSchedule;

import java.util.List;

/**
 * 途经车站适配器
 * 
 *
 */
public class RefreshPassStationListAdapter extends BaseAdapter {
	
	/**
	 * Used both to inflate row layouts and to look up the grey colour resource.
	 */
	private Context mcontext;
	/**
	 * Holds the caller's list by reference, not a copy, so later changes to that list show up on
	 * the next redraw.
	 */
	private List<TrainSchedule> mparseArray;
	
	public RefreshPassStationListAdapter(Context context) {
		mcontext = context;
	}
	
	/**
	 * Replaces the data and calls notifyDataSetChanged so the list view asks for its rows again.
	 * Passing null empties the list, because getCount then returns 0.
	 */
	public void setData(List<TrainSchedule> schedules) {
		this.mparseArray = schedules;
		this.notifyDataSetChanged();;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never calls getItem or getView before
		// setData has supplied data.
		return mparseArray!=null ? mparseArray.size() :	0;
	}

	@Override
	public Object getItem(int position) {
		return mparseArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row inflates the layout and runs the four findViewById lookups; a recycled
		// row gets its cached holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.layout_pass_stationitem, null);
			holder = new ViewHolder();
			holder.detail_pass_station1 = (TextView) convertView.findViewById(R.id.detail_pass_station1);
			holder.detail_pass_station2 = (TextView) convertView.findViewById(R.id.detail_pass_station2);
			holder.detail_pass_station3 = (TextView) convertView.findViewById(R.id.detail_pass_station3);
			holder.detail_pass_station4 = (TextView) convertView.findViewById(R.id.detail_pass_station4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TrainSchedule trainSchedule = mparseArray.get(position);
		// Both branches set the text colour as well as the text. A recycled row would otherwise
		// keep the grey or black colour of whatever row it showed before.
		if(!trainSchedule.getIsEnabled()) {
			// 未经过的车站显示为灰色
			int disabledColor = mcontext.getResources().getColor(R.color.gainsboro);
			holder.detail_pass_station1.setText(trainSchedule.getStation_name());
			holder.detail_pass_station1.setTextColor(disabledColor);
			holder.detail_pass_station2.setText(trainSchedule.getArrive_time());
			holder.detail_pass_station2.setTextColor(disabledColor);
			holder.detail_pass_station3.setText(trainSchedule.getStart_time());
			holder.detail_pass_station3.setTextColor(disabledColor);
			holder.detail_pass_station4.setText(trainSchedule.getStopover_time());
			holder.detail_pass_station4.setTextColor(disabledColor);
		}else {
			holder.detail_pass_station1.setText(trainSchedule.getStation_name());
			holder.detail_pass_station1.setTextColor(Color.BLACK);
			holder.detail_pass_station2.setText(trainSchedule.getArrive_time());
			holder.detail_pass_station2.setTextColor(Color.BLACK);
			holder.detail_pass_station3.setText(trainSchedule.getStart_time());
			holder.detail_pass_station3.setTextColor(Color.BLACK);
			holder.detail_pass_station4.setText(trainSchedule.getStopover_time());
			holder.detail_pass_station4.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	/**
	 * 
	 * 列表数据行配置相关
	 *
	 */
	static class ViewHolder {
		/**
		 * The four cells, in order: station name, arrival time, departure time and stopover time.
		 */
		private TextView detail_pass_station1;
		private TextView detail_pass_station2;
		private TextView detail_pass_station3;
		private TextView detail_pass_station4;

	}

}
