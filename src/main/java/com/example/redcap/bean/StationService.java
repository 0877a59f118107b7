/*
 * Plain holder for one station's service details: pickup and drop-off charges, service scope,
 * hotline and its hours, aisle desk, love channel, and an early and a night service window, each
 * with a start and an end. Every value is a string passed through getters and setters unchanged.
 * Unlike the order classes it does not implement Serializable.
 */
package com.example.redcap.bean;

/**
 * 
 * 车站的服务信息
 *
 */
public class StationService {
	
	private String station;					//车站
	/**
	 * The charges are strings, so callers must parse them before any arithmetic.
	 */
	private String chargesjie;				//代接收费
	private String chargessong;				//代送收费
	private String servicescope;			//服务范围
	private String hotline;					//热线电话
	private String hotlineservice;			//热线服务时间
	private String aisle;					//通道服务台
	private String lovechannel;  			//爱心通道
	/**
	 * Each window has a separate start and end string. No check here ensures that start comes
	 * before end or that the strings share a format.
	 */
	private String earlystarttime;			//凌晨服务开始时间
	private String earlyendtime;			//结束时间
	/**
	 * The night window pairs with nightendtime in the same way the early window pairs with
	 * earlyendtime.
	 */
	private String nightstarttime;			//晚上服务开始时间
	private String nightendtime;			//结束时间
	
	public String getStation() {
		return station;
	}
	public void setStation(String station) {
		this.station = station;
	}
	public String getChargesjie() {
		return chargesjie;
	}
	public void setChargesjie(String chargesjie) {
		this.chargesjie = chargesjie;
	}
	public String getChargessong() {
		return chargessong;
	}
	public void setChargessong(String chargessong) {
		this.chargessong = chargessong;
	}
	public String getServicescope() {
		return servicescope;
	}
	public void setServicescope(String servicescope) {
		this.servicescope = servicescope;
	}
	public String getHotline() {
		return hotline;
	}
	public void setHotline(String hotline) {
		this.hotline = hotline;
	}
	public String getHotlineservice() {
		return hotlineservice;
	}
	public void setHotlineservice(String hotlineservice) {
		this.hotlineservice = hotlineservice;
	}
	public String getAisle() {
		return aisle;
	}
	public void setAisle(String aisle) {
		this.aisle = aisle;
	}
	public String getLovechannel() {
		return lovechannel;
	}
	public void setLovechannel(String lovechannel) {
		this.lovechannel = lovechannel;
	}
	public String getEarlystarttime() {
		return earlystarttime;
	}
	public void setEarlystarttime(String earlystarttime) {
		this.earlystarttime = earlystarttime;
	}
	public String getEarlyendtime() {
		return earlyendtime;
	}
	public void setEarlyendtime(String earlyendtime) {
		this.earlyendtime = earlyendtime;
	}
	public String getNightstarttime() {
		return nightstarttime;
	}
	public void setNightstarttime(String nightstarttime) {
		this.nightstarttime = nightstarttime;
	}
	public String getNightendtime() {
		return nightendtime;
	}
	public void setNightendtime(String nightendtime) {
		this.nightendtime = nightendtime;
	}
	/**
	 * Null fields appear as the word null in the output.
	 */
	@Override
	public String toString() {
		return "StationService [station=" + station + ", chargesjie=" + chargesjie + ", chargessong=" + chargessong
				+ ", servicescope=" + servicescope + ", hotline=" + hotline + ", hotlineservice=" + hotlineservice
				+ ", aisle=" + aisle + ", lovechannel=" + lovechannel + ", earlystarttime=" + earlystarttime
				+ ", earlyendtime=" + earlyendtime + ", nightstarttime=" + nightstarttime + ", nightendtime="
				+ nightendtime + "]";
	}
}
