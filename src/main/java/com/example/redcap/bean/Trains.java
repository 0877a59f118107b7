/*
 * One train from a remaining-ticket result. It implements Serializable, so a whole instance can be
 * written with Java serialization, for example into an Intent extra or a Bundle. Apart from sort
 * and color, every field is a string copied as received, with no parsing or range checks. The sort
 * field starts as "1" and color starts as false, and both can be changed only through their
 * setters.
 */
package com.example.redcap.bean;

import java.io.Serializable;

/**
 * 余票查询结果中的一个车次（属性名同12306返回的json）
 */
public class Trains implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable after compatible field
	 * changes; changing the number makes those copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from train_no; nothing here links or compares the two values.
	 */
	private String station_train_code;
	private String start_time;
	private String arrive_time;
	/**
	 * lishi and lishiValue are two separate strings; neither is derived from the other here.
	 */
	private String lishi;
	private String lishiValue;
	private String start_station_name;
	private String end_station_name;
	/**
	 * seat_types, seat_feature and yp_info are stored as raw strings, with no splitting or
	 * decoding.
	 */
	private String seat_types;
	private String seat_feature;
	private String yp_info;
	/**
	 * The ten *_num fields, gr_num through swz_num, hold counts as text, so summing or comparing
	 * them needs parsing first.
	 */
	private String gr_num;
	private String rw_num;
	private String rz_num;
	private String tz_num;
	private String wz_num;
	private String yw_num;
	private String yz_num;
	private String ze_num;
	private String zy_num;
	private String swz_num;
	private String train_no;
	/**
	 * The from and to telecodes are stored as given, with no check against a station table.
	 */
	private String from_station_telecode;
	private String to_station_telecode;
	/** 本地排序方式：1出发时间 2历时 3余票，默认按出发时间 */
	private String sort = "1";
	/** 余票紧张时标红 */
	private boolean color;

	public String getStation_train_code() {
		return station_train_code;
	}

	public void setStation_train_code(String station_train_code) {
		this.station_train_code = station_train_code;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getLishi() {
		return lishi;
	}

	public void setLishi(String lishi) {
		this.lishi = lishi;
	}

	public String getLishiValue() {
		return lishiValue;
	}

	public void setLishiValue(String lishiValue) {
		this.lishiValue = lishiValue;
	}

	public String getStart_station_name() {
		return start_station_name;
	}

	public void setStart_station_name(String start_station_name) {
		this.start_station_name = start_station_name;
	}

	public String getEnd_station_name() {
		return end_station_name;
	}

	public void setEnd_station_name(String end_station_name) {
		this.end_station_name = end_station_name;
	}

	public String getSeat_types() {
		return seat_types;
	}

	public void setSeat_types(String seat_types) {
		this.seat_types = seat_types;
	}

	public String getSeat_feature() {
		return seat_feature;
	}

	public void setSeat_feature(String seat_feature) {
		this.seat_feature = seat_feature;
	}

	public String getYp_info() {
		return yp_info;
	}

	public void setYp_info(String yp_info) {
		this.yp_info = yp_info;
	}

	public String getGr_num() {
		return gr_num;
	}

	public void setGr_num(String gr_num) {
		this.gr_num = gr_num;
	}

	public String getRw_num() {
		return rw_num;
	}

	public void setRw_num(String rw_num) {
		this.rw_num = rw_num;
	}

	public String getRz_num() {
		return rz_num;
	}

	public void setRz_num(String rz_num) {
		this.rz_num = rz_num;
	}

	public String getTz_num() {
		return tz_num;
	}

	public void setTz_num(String tz_num) {
		this.tz_num = tz_num;
	}

	public String getWz_num() {
		return wz_num;
	}

	public void setWz_num(String wz_num) {
		this.wz_num = wz_num;
	}

	public String getYw_num() {
		return yw_num;
	}

	public void setYw_num(String yw_num) {
		this.yw_num = yw_num;
	}

	public String getYz_num() {
		return yz_num;
	}

	public void setYz_num(String yz_num) {
		this.yz_num = yz_num;
	}

	public String getZe_num() {
		return ze_num;
	}

	public void setZe_num(String ze_num) {
		this.ze_num = ze_num;
	}

	public String getZy_num() {
		return zy_num;
	}

	public void setZy_num(String zy_num) {
		this.zy_num = zy_num;
	}

	public String getSwz_num() {
		return swz_num;
	}

	public void setSwz_num(String swz_num) {
		this.swz_num = swz_num;
	}

	public String getTrain_no() {
		return train_no;
	}

	public void setTrain_no(String train_no) {
		this.train_no = train_no;
	}

	public String getFrom_station_telecode() {
		return from_station_telecode;
	}

	public void setFrom_station_telecode(String from_station_telecode) {
		this.from_station_telecode = from_station_telecode;
	}

	public String getTo_station_telecode() {
		return to_station_telecode;
	}

	public void setTo_station_telecode(String to_station_telecode) {
		this.to_station_telecode = to_station_telecode;
	}

	public String getSort() {
		return sort;
	}

	/**
	 * Accepts any string, with no check that it is "1", "2" or "3"; a number must be passed as its
	 * digit text.
	 */
	public void setSort(String sort) {
		this.sort = sort;
	}

	public boolean isColor() {
		return color;
	}

	/**
	 * Stores only whether to highlight; the actual colour is left to whatever draws the row.
	 */
	public void setColor(boolean color) {
		this.color = color;
	}
}
