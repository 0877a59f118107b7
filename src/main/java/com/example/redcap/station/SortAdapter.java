/*
 * Lists SortModel rows and shows a group heading on the first row of each group. The group number
 * is the char code of sortLetters' first character, and getView finds a group's first row by
 * scanning from the top. Headings land correctly only if the list is already ordered so that each
 * group's rows sit together.
 */
package com.example.redcap.station;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.redcap.R;

import java.util.List;

/**
 * 按分组（"热门"、A-Z）显示车站，每组第一行显示组名
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Replaced wholesale by updateListView, not copied; it must be non-null before the adapter is
	 * used.
	 */
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 数据变化时（如搜索过滤）更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			// Inflated with a null parent, so the item layout's root params are not applied from
			// the ListView.
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_citylist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.city_start_letter = (TextView) view.findViewById(R.id.city_start_letter);
			viewHolder.city_name = (TextView) view.findViewById(R.id.city_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// 分组的第一行显示组名
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.city_start_letter.setVisibility(View.VISIBLE);
			viewHolder.city_start_letter.setText(model.getSortLetters());
		} else {
			viewHolder.city_start_letter.setVisibility(View.GONE);
		}
		viewHolder.city_name.setText(model.getName());
		return view;
	}

	static class ViewHolder {
		TextView city_start_letter;
		TextView city_name;
	}

	/**
	 * 分组为组名的第一个字符（热门为'热'）
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns a char code, for example 'A' gives 65; sortLetters must be non-null and
		// non-empty.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 分组第一次出现的位置，没有该分组时为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan runs for every bound row, so the cost grows with list length.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
