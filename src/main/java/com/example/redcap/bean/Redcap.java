/*
 * Holds the name and phone of the redcap taking an order, as plain get/set pairs.
 */
package com.example.redcap.bean;

/**
 * 接单小红帽信息（userphone.php）
 */
public class Redcap {
	private String name;	//小红帽姓名
	private String phone;	//小红帽电话

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
