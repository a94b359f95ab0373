/*
 * A single shared instance converts text one char at a time and keeps no state between calls. The
 * output is always exactly as long as the input.
 */
package com.quarobex.sortlistview;

import java.nio.charset.Charset;

/**
 * 汉字转换成拼音的类：gives each Chinese character of a text as the first letter of its pinyin.
 * The level-1 characters of GB2312 are ordered by pinyin, so the code of a character tells its
 * first letter by the code where each letter's run begins. Other characters stay as they are,
 * ASCII letters in lower case.
 */
public class CharacterParser {

	/** The GB2312 codes where the characters of each first letter begin, and the end of level 1. */
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
			0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * One letter per CODES range, 23 letters for 24 bounds, so i, u and v are never produced.
	 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/** The pinyin first letters of chs, e.g. "中国" gives "zg". */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c < 128) {
				buffer.append(Character.toLowerCase(c));
				continue;
			}
			byte[] bytes = String.valueOf(c).getBytes(GB2312);
			// A two-byte encoding is joined high byte first, and & 0xFF turns each signed byte
			// into 0 to 255. Any other length gives 0, which lies below every range.
			int code = bytes.length == 2 ? (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF) : 0;
			// Starting from c means a char that falls in no range is kept unchanged.
			char letter = c;
			for (int j = 0; j < LETTERS.length(); j++) {
				// The ranges are half open and ascend, so at most one matches. A code equal to
				// CODES[1] falls in [CODES[1], CODES[2]) and gives LETTERS[1], 'b'.
				if (code >= CODES[j] && code < CODES[j + 1]) {
					letter = LETTERS.charAt(j);
				}
			}
			buffer.append(letter);
		}
		return buffer.toString();
	}
}
