/*
 * One row in the station list: name, code, contents and the group label. SortAdapter reads the
 * first character of sortLetters to group rows, so that field must be set and non-empty before a
 * row is displayed.
 */
package com.example.redcap.station;

/**
 * 车站列表中的一行：车站名、代码、拼音内容及所属分组（"热门"或A-Z）
 */
public class SortModel {
	private String name;
	private String code;
	private String contents;
	/**
	 * "热门" or a single letter; the heading shown is this whole string.
	 */
	private String sortLetters;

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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
