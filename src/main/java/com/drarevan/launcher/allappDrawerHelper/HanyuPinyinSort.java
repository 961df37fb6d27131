/*
 * Converts a title to uppercase, tone-free pinyin, one character at a time, for sorting and
 * section keys. Characters with no pinyin reading, such as Latin letters and digits, are copied
 * unchanged, so "Maps" stays "Maps".
 */
package com.drarevan.launcher.allappDrawerHelper;

import com.drarevan.launcher.database.DatabaseService;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanyuPinyinSort {

	public static String toPinYin(String hanzhis, DatabaseService dbService) {
		char[] hanzhi = new char[hanzhis.length()];
		for (int i = 0; i < hanzhis.length(); i++) {
			hanzhi[i] = hanzhis.charAt(i);
		}
		char[] hanzhiChar = hanzhi;

		String[] ss = new String[hanzhis.length()];

		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		String pyResult = "";
		try {
			for (int i = 0; i < hanzhiChar.length; i++) {

				// Only the first reading of a character with several readings is used.
				String[] pinyinChar = PinyinHelper.toHanyuPinyinStringArray(hanzhiChar[i], outputFormat);
				if (pinyinChar == null) {
					pyResult += hanzhiChar[i];
				} else {
					pyResult += (pinyinChar[0].toString());
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {

			e.printStackTrace();
		}

		// The result is empty only for an empty title, and then the input is returned as it is.
		if (!pyResult.equals("")) {
			return pyResult.trim();
		} else {
			return hanzhis;
		}
	}
}
