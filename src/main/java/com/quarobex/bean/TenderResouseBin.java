/*
 * Holds one material category's code, record id and name under the server's field names, plus
 * sortLetters. PinyinComparator orders by sortLetters and SortAdapter groups by its first char, so
 * it must be non-null and non-empty before a row reaches either.
 */
package com.quarobex.bean;

import java.io.Serializable;

/**
 * A material category from findMaterialList: code LBBM, record id LBBM_ID, name
 * LBMC, and the pinyin initial it is sorted under.
 */
public class TenderResouseBin implements Serializable {

	private String LBBM;
	private String LBBM_ID;
	private String LBMC;
	private String sortLetters;

	public String getLBBM() {
		return LBBM;
	}

	public void setLBBM(String LBBM) {
		this.LBBM = LBBM;
	}

	public String getLBBM_ID() {
		return LBBM_ID;
	}

	public void setLBBM_ID(String LBBM_ID) {
		this.LBBM_ID = LBBM_ID;
	}

	public String getLBMC() {
		return LBMC;
	}

	public void setLBMC(String LBMC) {
		this.LBMC = LBMC;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
