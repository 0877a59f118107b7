/*
 * One seat class for a train: its name, the number of tickets left, its price and its code.
 * TrainSeat holds a list of these.
 */
package com.example.redcap.bean;

/**
 * 
 * 火车票坐席实体类
 * 
 *
 */
public class TrainSeats{
	private String seat_name;                //坐席名称
	/**
	 * An Integer wrapper, so it stays null until set, and unboxing an unset value into an int
	 * throws NullPointerException.
	 */
	private Integer seat_num;				 //坐票数量
	/**
	 * The price is text, not a number, so it must be parsed before any comparison or sum.
	 */
	private String seat_price;				 //坐席价格
	private String seat_code;				 //坐席代码
	
	public String getSeat_name() {
		return seat_name;
	}
	public void setSeat_name(String seat_name) {
		this.seat_name = seat_name;
	}
	public Integer getSeat_num() {
		return seat_num;
	}
	public void setSeat_num(Integer seat_num) {
		this.seat_num = seat_num;
	}
	public String getSeat_price() {
		return seat_price;
	}
	public void setSeat_price(String seat_price) {
		this.seat_price = seat_price;
	}
	public String getSeat_code() {
		return seat_code;
	}
	public void setSeat_code(String seat_code) {
		this.seat_code = seat_code;
	}
	@Override
	public String toString() {
		return "TrainSeats [seat_name=" + seat_name + ", seat_num=" + seat_num + ", seat_price=" + seat_price
				+ ", seat_code=" + seat_code + "]";
	}

}
