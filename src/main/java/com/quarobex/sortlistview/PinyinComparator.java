/*
 * Holds the letter ordering that the tender-unit comparator also uses, so both lists put their
 * letters in the same order.
 */
package com.quarobex.sortlistview;

import com.quarobex.bean.TenderResouseBin;

import java.util.Comparator;

/**
 * 根据拼音来排列ListView里面的数据：orders material categories by their pinyin initial, A to Z,
 * with "#" (not a letter) last.
 */
public class PinyinComparator implements Comparator<TenderResouseBin> {

	@Override
	public int compare(TenderResouseBin o1, TenderResouseBin o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	static int compareLetters(String letter1, String letter2) {
		// When exactly one side is "#", that side sorts after the other. Otherwise plain String
		// order applies, so "B" comes before "C". A null letter throws.
		if (letter1.equals("#") != letter2.equals("#")) {
			return letter1.equals("#") ? 1 : -1;
		}
		return letter1.compareTo(letter2);
	}
}
