/*
 * Pairs a train name with its list of TrainSeats seat entries, and toString prints that list
 * through each entry's own toString.
 */
package com.example.redcap.bean;

import java.util.ArrayList;

/**
 * 
 * 火车坐席信息
 * 
 *
 */
public class TrainSeat{
	private String train_name;                //列车编号
	private ArrayList<TrainSeats> seats;	  //火车坐席信息

	public String getTrain_name() {
		return train_name;
	}

	public void setTrain_name(String train_name) {
		this.train_name = train_name;
	}

	public ArrayList<TrainSeats> getSeats() {
		return seats;
	}

	/**
	 * Stores the list reference as given; later changes by the caller are visible here.
	 */
	public void setSeats(ArrayList<TrainSeats> seats) {
		this.seats = seats;
	}

	@Override
	public String toString() {
		return "TrainSeat [train_name=" + train_name + ", seats=" + seats + "]";
	}
}
