/*
 * Shows three image tiles, each of which opens its own activity: TrainAdvisoryService,
 * RedcapOrderActivity or TrainLoveChannel. The views are looked up in onCreateView, listeners are
 * attached in onViewCreated, and one onClick picks the target by view id.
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
import com.example.redcap.dingdan.RedcapOrderActivity;
import com.example.redcap.dingdan.TrainAdvisoryService;
import com.example.redcap.dingdan.TrainLoveChannel;

public class ServiceFragment extends Fragment implements View.OnClickListener {
	private ImageView station_service;
	private ImageView redcap_service;
	private ImageView loveheart_service;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_service, container, false);
		station_service = (ImageView) view.findViewById(R.id.station_service);		
		redcap_service = (ImageView) view.findViewById(R.id.redcap_service);		
		loveheart_service = (ImageView) view.findViewById(R.id.loveheart_service);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are attached here, after onCreateView has assigned the fields, so none of them
		// are null at this point.
		initOnClick();		
	}
	private void initOnClick() {
		station_service.setOnClickListener(this);
		redcap_service.setOnClickListener(this);
		loveheart_service.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.station_service:
			Intent intent_station_Advisory = new Intent(getActivity(), TrainAdvisoryService.class);
			startActivity(intent_station_Advisory);
			break;

		case R.id.redcap_service:
			Intent intent_station_start = new Intent(getActivity(), RedcapOrderActivity.class);
			startActivity(intent_station_start);
			break;
			
		case R.id.loveheart_service:
			Intent intent_station_channel = new Intent(getActivity(), TrainLoveChannel.class);
			startActivity(intent_station_channel);
			break;	
		}
	}
}
