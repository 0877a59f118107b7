/*
 * Supplies a wheel's items: text by index, item count and longest length.
 */
package com.example.redcap.wheelview;

public interface WheelAdapter {

	/**
	 * 获取指定索引上的Item的数据
	 */
	String getItem(int index);

	/**
	 * 获取Item的数量
	 */
	int getItemsCount();

	/**
	 * 获得最长的串的长度
	 */
	int getMaximumLength();
}
