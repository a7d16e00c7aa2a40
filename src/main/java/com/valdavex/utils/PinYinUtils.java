/*
 * Looks up the pinyin of a name's first character with pinyin4j, in upper case and without tones,
 * and falls back to the character itself in upper case when no pinyin is found.
 */
package com.valdavex.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具 (pinyin4j)
 */
public class PinYinUtils {

	/**
	 * 名字的首字母, upper case: "张三" gives "Z", "li" gives "L". A first character that is neither
	 * a letter nor a Chinese character is returned as it is ("1号" gives "1").
	 * The name must not be empty (ReqModifyStuPersonalInfo only calls it for a non-empty one).
	 */
	public static String theFristLetter(String name) {
		char first = name.charAt(0);
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first, format);
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				// A character with several readings yields the initial of its first reading;
				// pinyin4j gives null for a non-Chinese character, which falls through to the
				// fallback below.
				return pinyins[0].substring(0, 1);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return String.valueOf(first).toUpperCase();
	}
}
