/*
 * One train route: its number, start and end station, start and end time, and mileage, all stored
 * as strings behind plain accessors with no conversion. Because the times are text, ordering them
 * compares characters rather than clock values, and the mileage must be parsed before any
 * arithmetic.
 */
package com.example.redcap.bean;

/**
 * 车次信息（train表）
 */
public class Train {
	private String name;
	private String start;
	private String end;
	private String starttime;
	private String endtime;
	private String mileage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
}
