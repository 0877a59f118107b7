/*
 * Carries one stop of a train as a table row, with every value, including times and mileage, held
 * as an unparsed string behind a plain getter and setter. Nothing is converted or checked, so code
 * that sorts stops by time or adds up mileage has to parse these strings itself. Setters accept
 * null and empty strings as given.
 */
package com.example.redcap.bean;

/**
 * 车次经停站信息（stationInfo表），name存车次
 */
public class StationInfo {
	private String name;
	/**
	 * Stored separately from name; the two are not linked or checked against each other here.
	 */
	private String train_id;
	private String station_name;
	/**
	 * Arrival and departure are text, so ordering them compares characters rather than clock
	 * values.
	 */
	private String arrived_time;
	private String leave_time;
	/**
	 * Mileage is a string, so arithmetic needs parsing and has to deal with empty or non-numeric
	 * input.
	 */
	private String mileage;
	/**
	 * Ten string fields, fsoftSeat through gjrw, are copied as given with no numeric parsing.
	 */
	private String fsoftSeat;
	private String ssoftSeat;
	/**
	 * The field and its accessors are spelled hardSead, so any mapping that goes by property name
	 * must use that spelling.
	 */
	private String hardSead;
	private String softSeat;
	private String hardSleep;
	private String softSleep;
	private String wuzuo;
	private String swz;
	private String tdz;
	private String gjrw;
	/**
	 * Also an unparsed string, like the other values.
	 */
	private String stay;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTrain_id() {
		return train_id;
	}

	public void setTrain_id(String train_id) {
		this.train_id = train_id;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getArrived_time() {
		return arrived_time;
	}

	public void setArrived_time(String arrived_time) {
		this.arrived_time = arrived_time;
	}

	public String getLeave_time() {
		return leave_time;
	}

	public void setLeave_time(String leave_time) {
		this.leave_time = leave_time;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getFsoftSeat() {
		return fsoftSeat;
	}

	public void setFsoftSeat(String fsoftSeat) {
		this.fsoftSeat = fsoftSeat;
	}

	public String getSsoftSeat() {
		return ssoftSeat;
	}

	public void setSsoftSeat(String ssoftSeat) {
		this.ssoftSeat = ssoftSeat;
	}

	public String getHardSead() {
		return hardSead;
	}

	public void setHardSead(String hardSead) {
		this.hardSead = hardSead;
	}

	public String getSoftSeat() {
		return softSeat;
	}

	public void setSoftSeat(String softSeat) {
		this.softSeat = softSeat;
	}

	public String getHardSleep() {
		return hardSleep;
	}

	public void setHardSleep(String hardSleep) {
		this.hardSleep = hardSleep;
	}

	public String getSoftSleep() {
		return softSleep;
	}

	public void setSoftSleep(String softSleep) {
		this.softSleep = softSleep;
	}

	public String getWuzuo() {
		return wuzuo;
	}

	public void setWuzuo(String wuzuo) {
		this.wuzuo = wuzuo;
	}

	public String getSwz() {
		return swz;
	}

	public void setSwz(String swz) {
		this.swz = swz;
	}

	public String getTdz() {
		return tdz;
	}

	public void setTdz(String tdz) {
		this.tdz = tdz;
	}

	public String getGjrw() {
		return gjrw;
	}

	public void setGjrw(String gjrw) {
		this.gjrw = gjrw;
	}

	public String getStay() {
		return stay;
	}

	public void setStay(String stay) {
		this.stay = stay;
	}
}
