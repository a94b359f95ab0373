/*
 * Orders tender units through PinyinComparator.compareLetters, so "#" is handled exactly as in the
 * material list, and a null letter throws there too.
 */
package com.quarobex.sortlistview;

import com.quarobex.bean.TenderUnitBin;

import java.util.Comparator;

/**
 * 根据拼音来排列招标单位：orders tender units by their pinyin initial, A to Z, with "#" last.
 */
public class PinyingComparatorForTenderUnit implements Comparator<TenderUnitBin> {

	@Override
	public int compare(TenderUnitBin o1, TenderUnitBin o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
