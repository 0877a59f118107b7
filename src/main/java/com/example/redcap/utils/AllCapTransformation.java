/*
 * Makes a text field show a to z as A to Z, matching letters by array index; only the display
 * changes.
 */
package com.example.redcap.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示为英文大写，输入的内容本身不变。
 */
public class AllCapTransformation extends ReplacementTransformationMethod {
	/**
	 * The two arrays must stay the same length and order, since letter i in LOWER shows as letter
	 * i in UPPER.
	 */
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
