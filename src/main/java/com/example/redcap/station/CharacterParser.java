/*
 * Turns Chinese text into uppercase, toneless pinyin, one character at a time, using a single
 * shared pinyin4j output format. The format is set once in the private constructor, and callers
 * reach the one instance through getInstance.
 */
package com.example.redcap.station;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（大写，不带声调），与搜索框的大写输入一致
 */
public class CharacterParser {
	/**
	 * Created when the class loads; the format it holds is not changed after the constructor.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 词组转拼音，如"北京"得到"BEIJING"；非汉字原样保留，多音字取第一个读音
	 */
	public String getSelling(String chinese) {
		// chinese must be non-null; an empty string gives "".
		StringBuilder buffer = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Any character with no reading is kept as is, so "G7北京" becomes "G7BEIJING".
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
