/*
 * One stop in a train's timetable: station name, arrival, departure and stopover time as text,
 * plus a flag. The flag defaults to false, so a new instance counts as outside the queried range
 * until setIsEnabled(true) is called.
 */
package com.example.redcap.bean;

/**
 * 列车时刻表中的一站（12306经停站查询）
 */
public class TrainSchedule {
	private String station_name;
	private String arrive_time;
	private String start_time;
	private String stopover_time;
	/** false：不在所查区间内的车站 */
	private boolean isEnabled;

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStopover_time() {
		return stopover_time;
	}

	public void setStopover_time(String stopover_time) {
		this.stopover_time = stopover_time;
	}

	/**
	 * The flag's accessors are named getIsEnabled and setIsEnabled, not isEnabled, so any
	 * property-name mapping sees a property called "isEnabled".
	 */
	public boolean getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
