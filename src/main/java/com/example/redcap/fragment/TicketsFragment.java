/*
 * Shows two image tiles. One opens TrainQueryActivity with request code 101 and the other opens
 * TrainIslateActivity with 102, through startActivityForResult. onActivityResult only passes
 * results to super, so neither result is acted on here.
 */
package com.example.redcap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.redcap.R;
import com.example.redcap.tickets.TrainIslateActivity;
import com.example.redcap.tickets.TrainQueryActivity;

public class TicketsFragment extends Fragment implements View.OnClickListener {
	private ImageView tickets_select;
	private ImageView traintime_select;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_tickets, container, false);
		tickets_select = (ImageView) view.findViewById(R.id.tickets_select);
		traintime_select = (ImageView) view.findViewById(R.id.traintime_select);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initOnClick();
	}
	private void initOnClick() {
		tickets_select.setOnClickListener(this);
		traintime_select.setOnClickListener(this);
	}
	/**
	 * Only defers to the base class; the request codes 101 and 102 are not checked and the
	 * returned data is not read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tickets_select:
			Intent intent_station_start = new Intent(getActivity(), TrainQueryActivity.class);
			// Because this fragment's own startActivityForResult is used, any result is sent back
			// to this fragment's onActivityResult.
			startActivityForResult(intent_station_start, 101);
			break;
		
		case R.id.traintime_select:
			Intent intent_islate = new Intent(getActivity(),TrainIslateActivity.class);
			startActivityForResult(intent_islate, 102);
			break;
			
		}
	}
}
