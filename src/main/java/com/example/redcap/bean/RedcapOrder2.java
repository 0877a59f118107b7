/*
 * Serializable order record similar to RedcapOrder. It adds an order id and an isColor flag, and
 * holds the pickup and drop-off choices as strings rather than Boolean. Values pass through
 * getters and setters unchanged, with no validation. toString prints all fields, including
 * isColor, for logging.
 */
package com.example.redcap.bean;

import java.io.Serializable;

/**
 * 
 * 订单的实体
 * 
 */
public class RedcapOrder2 implements Serializable{
	/**
	 * Fixed at 1, so instances serialized before a compatible field change can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Has no counterpart in RedcapOrder, so converting between the two classes has to supply or
	 * drop this value.
	 */
	private String order_id;					//订单编号	
	private String order_name;					//联系人姓名	
	private String order_numbers;
	private String order_linknumber;			//联系人手机	
	private String order_checi;					//车次		
	private String order_chexiang;				//车厢		
	/**
	 * A String here, where RedcapOrder uses Boolean. Moving a value between the two classes needs
	 * an explicit conversion, and the accepted text values are set outside this class.
	 */
	private String order_jie;					//是否代接	
	/**
	 * Same String-versus-Boolean difference as order_jie.
	 */
	private String order_song;					//是否代送	
	private String order_station_jie;			//代接车站	
	private String order_station_song;			//代送车站	
	private String order_startTime;				//代接时间	
	private String order_endTime;				//代送时间	
	/**
	 * Stored as text, like the bag counts, so callers must parse it before any calculation.
	 */
	private String order_price;					//总价格		
	private String order_persons;				//联系人	
	private String order_smallBagnum;			//小包数		
	private String order_bigBagnum;				//大包数		
	private String order_currtDate;				//发布时间	
	private String order_remark;				//备注		
	private String order_status;				//订单状态
	/**
	 * A primitive initialised to false, so a new or freshly deserialized object without this value
	 * set reads false rather than null.
	 */
	private boolean isColor = false;
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_name() {
		return order_name;
	}
	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}
	public String getOrder_numbers() {
		return order_numbers;
	}
	public void setOrder_numbers(String order_numbers) {
		this.order_numbers = order_numbers;
	}
	public String getOrder_linknumber() {
		return order_linknumber;
	}
	public void setOrder_linknumber(String order_linknumber) {
		this.order_linknumber = order_linknumber;
	}
	public String getOrder_checi() {
		return order_checi;
	}
	public void setOrder_checi(String order_checi) {
		this.order_checi = order_checi;
	}
	public String getOrder_chexiang() {
		return order_chexiang;
	}
	public void setOrder_chexiang(String order_chexiang) {
		this.order_chexiang = order_chexiang;
	}
	public String getOrder_jie() {
		return order_jie;
	}
	public void setOrder_jie(String order_jie) {
		this.order_jie = order_jie;
	}
	public String getOrder_song() {
		return order_song;
	}
	public void setOrder_song(String order_song) {
		this.order_song = order_song;
	}
	public String getOrder_station_jie() {
		return order_station_jie;
	}
	public void setOrder_station_jie(String order_station_jie) {
		this.order_station_jie = order_station_jie;
	}
	public String getOrder_station_song() {
		return order_station_song;
	}
	public void setOrder_station_song(String order_station_song) {
		this.order_station_song = order_station_song;
	}
	public String getOrder_startTime() {
		return order_startTime;
	}
	public void setOrder_startTime(String order_startTime) {
		this.order_startTime = order_startTime;
	}
	public String getOrder_endTime() {
		return order_endTime;
	}
	public void setOrder_endTime(String order_endTime) {
		this.order_endTime = order_endTime;
	}
	public String getOrder_price() {
		return order_price;
	}
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}
	public String getOrder_persons() {
		return order_persons;
	}
	public void setOrder_persons(String order_persons) {
		this.order_persons = order_persons;
	}
	public String getOrder_smallBagnum() {
		return order_smallBagnum;
	}
	public void setOrder_smallBagnum(String order_smallBagnum) {
		this.order_smallBagnum = order_smallBagnum;
	}
	public String getOrder_bigBagnum() {
		return order_bigBagnum;
	}
	public void setOrder_bigBagnum(String order_bigBagnum) {
		this.order_bigBagnum = order_bigBagnum;
	}
	public String getOrder_currtDate() {
		return order_currtDate;
	}
	public void setOrder_currtDate(String order_currtDate) {
		this.order_currtDate = order_currtDate;
	}
	public String getOrder_remark() {
		return order_remark;
	}
	public void setOrder_remark(String order_remark) {
		this.order_remark = order_remark;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	/**
	 * Named in the JavaBean boolean style, so bean-based tools see this property as color, not
	 * isColor.
	 */
	public boolean isColor() {
		return isColor;
	}
	/**
	 * Only changes the flag; nothing else in this class reads it apart from toString.
	 */
	public void setColor(boolean isColor) {
		this.isColor = isColor;
	}
	/**
	 * Prints order_id first and isColor last, and null strings appear as the word null.
	 */
	@Override
	public String toString() {
		return "RedcapOrder2 [order_id=" + order_id + ", order_name=" + order_name + ", order_numbers=" + order_numbers
				+ ", order_linknumber=" + order_linknumber + ", order_checi=" + order_checi + ", order_chexiang="
				+ order_chexiang + ", order_jie=" + order_jie + ", order_song=" + order_song + ", order_station_jie="
				+ order_station_jie + ", order_station_song=" + order_station_song + ", order_startTime="
				+ order_startTime + ", order_endTime=" + order_endTime + ", order_price=" + order_price
				+ ", order_persons=" + order_persons + ", order_smallBagnum=" + order_smallBagnum + ", order_bigBagnum="
				+ order_bigBagnum + ", order_currtDate=" + order_currtDate + ", order_remark=" + order_remark
				+ ", order_status=" + order_status + ", isColor=" + isColor + "]";
	}
}
