/*
 * Plain data holder for one station: pinyin, name, code, contents and city type, each kept as
 * text, plus three service prices (per person, small bag, large bag). MajorStationCode extends it
 * without adding fields, so hot stations share this exact shape. No setter validates anything, so
 * empty or null strings are stored as given.
 */
package com.example.redcap.bean;

/**
 * 车站代码（stationcode表），及车站的服务价格
 */
public class StationCode {
	private String pinyin;
	private String name;
	private String code;
	private String contents;
	/**
	 * Kept as a raw string; nothing here parses or limits its values.
	 */
	private String citytype;
	/**
	 * The prices are int, so they start at 0 until set and cannot hold fractional amounts.
	 */
	private int personsPrice;
	private int smallBagPrice;
	private int bigBagPrice;

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCitytype() {
		return citytype;
	}

	public void setCitytype(String citytype) {
		this.citytype = citytype;
	}

	public int getPersonsPrice() {
		return personsPrice;
	}

	public void setPersonsPrice(int personsPrice) {
		this.personsPrice = personsPrice;
	}

	public int getSmallBagPrice() {
		return smallBagPrice;
	}

	public void setSmallBagPrice(int smallBagPrice) {
		this.smallBagPrice = smallBagPrice;
	}

	public int getBigBagPrice() {
		return bigBagPrice;
	}

	public void setBigBagPrice(int bigBagPrice) {
		this.bigBagPrice = bigBagPrice;
	}
}
