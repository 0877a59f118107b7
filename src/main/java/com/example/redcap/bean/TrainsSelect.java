/*
 * Serializable set of train search criteria: start and end stations with their codes, travel date
 * and hour, student flag, seat class, and a group of boolean train-type filters. Every value
 * passes unchanged through getters and setters. The boolean fields are primitives, so an unset
 * filter reads false, never null. toString prints every criterion for logging.
 */
package com.example.redcap.bean;

import java.io.Serializable;

/**
 * 
 * 搜索车次的实体类
 * 
 *
 */
public class TrainsSelect implements Serializable{
	/**
	 * Pinned at 1, so the serialized form does not depend on a computed id that would change with
	 * any field edit.
	 */
	private static final long serialVersionUID = 1L;

	private String start_station;              //出发地
	/**
	 * The station codes are kept apart from the display names, so setting a name does not update
	 * its code; callers must keep each pair in step.
	 */
	private String start_station_code;         //出发车站代码
	private String end_station;                //目的地
	private String end_station_code;           //目的车站代码
	/**
	 * The date and the hour are separate strings, and nothing here checks their format or combines
	 * them.
	 */
	private String start_time_date;            //乘车日期
	/**
	 * Defaults to false when no setter is called.
	 */
	private boolean passenger_student;         //是否是学生
	private String start_time_hour;            //时刻
	/**
	 * Free text; the allowed values are not limited here.
	 */
	private String train_seat_type;            //席别
	
	/**列车车次类型*/
	private boolean train_types;
	/**
	 * Each type flag starts false, so a new object has every train-type filter off until the
	 * caller sets one.
	 */
	private boolean train_type_gdc;
	private boolean train_type_z;
	private boolean train_type_k;
	private boolean train_type_q;
	private boolean train_type_t;
	
	public String getStart_station() {
		return start_station;
	}
	public void setStart_station(String start_station) {
		this.start_station = start_station;
	}
	public String getStart_station_code() {
		return start_station_code;
	}
	public void setStart_station_code(String start_station_code) {
		this.start_station_code = start_station_code;
	}
	public String getEnd_station() {
		return end_station;
	}
	public void setEnd_station(String end_station) {
		this.end_station = end_station;
	}
	public String getEnd_station_code() {
		return end_station_code;
	}
	public void setEnd_station_code(String end_station_code) {
		this.end_station_code = end_station_code;
	}
	public String getStart_time_date() {
		return start_time_date;
	}
	public void setStart_time_date(String start_time_date) {
		this.start_time_date = start_time_date;
	}
	public boolean isPassenger_student() {
		return passenger_student;
	}
	public void setPassenger_student(boolean passenger_student) {
		this.passenger_student = passenger_student;
	}
	public String getStart_time_hour() {
		return start_time_hour;
	}
	public void setStart_time_hour(String start_time_hour) {
		this.start_time_hour = start_time_hour;
	}
	public String getTrain_seat_type() {
		return train_seat_type;
	}
	public void setTrain_seat_type(String train_seat_type) {
		this.train_seat_type = train_seat_type;
	}
	/**
	 * Uses the JavaBean is-prefix for a primitive boolean, so bean tools see this property as
	 * train_types.
	 */
	public boolean isTrain_types() {
		return train_types;
	}
	public void setTrain_types(boolean train_types) {
		this.train_types = train_types;
	}
	public boolean isTrain_type_gdc() {
		return train_type_gdc;
	}
	public void setTrain_type_gdc(boolean train_type_gdc) {
		this.train_type_gdc = train_type_gdc;
	}
	public boolean isTrain_type_z() {
		return train_type_z;
	}
	public void setTrain_type_z(boolean train_type_z) {
		this.train_type_z = train_type_z;
	}
	public boolean isTrain_type_k() {
		return train_type_k;
	}
	public void setTrain_type_k(boolean train_type_k) {
		this.train_type_k = train_type_k;
	}
	public boolean isTrain_type_q() {
		return train_type_q;
	}
	public void setTrain_type_q(boolean train_type_q) {
		this.train_type_q = train_type_q;
	}
	public boolean isTrain_type_t() {
		return train_type_t;
	}
	public void setTrain_type_t(boolean train_type_t) {
		this.train_type_t = train_type_t;
	}
	/**
	 * Prints the booleans as true or false and any unset string as null.
	 */
	@Override
	public String toString() {
		return "TrainsSelect [start_station=" + start_station + ", start_station_code=" + start_station_code
				+ ", end_station=" + end_station + ", end_station_code=" + end_station_code + ", start_time_date="
				+ start_time_date + ", passenger_student=" + passenger_student + ", start_time_hour=" + start_time_hour
				+ ", train_seat_type=" + train_seat_type + ", train_types=" + train_types + ", train_type_gdc="
				+ train_type_gdc + ", train_type_z=" + train_type_z + ", train_type_k=" + train_type_k
				+ ", train_type_q=" + train_type_q + ", train_type_t=" + train_type_t + "]";
	}
	
}
