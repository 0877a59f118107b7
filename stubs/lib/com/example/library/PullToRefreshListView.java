/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView (copied into the app as
 * com.example.library): a ListView whose one header row is a TextView showing the pull-down labels
 * (zero height when idle), so the app's click handlers count rows from position 1.
 */
package com.example.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected TextView createStartView(Context context) {
		TextView header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		getRefreshableView().addHeaderView(header, null, false);
		return header;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// The idle header has no height, so the list is at its top with the first row showing too.
		return lv.getVisibility() != View.VISIBLE || lv.getChildCount() == 0
				|| lv.getFirstVisiblePosition() <= lv.getHeaderViewsCount()
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getChildCount();
		return lv.getVisibility() != View.VISIBLE || count == 0
				|| lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
