/*
 * Serializable category entry holding a code, a name, an ID and the first pinyin letter used for
 * sorting or grouping in a list. All values are strings stored without checks.
 */
package com.quarobex.bean;

import java.io.Serializable;

public class NextResourceActBin implements Serializable {

	private String LBBM;
	private String LBMC;
	private String LBBM_ID;
	/**
	 * Set separately from the other fields; nothing here derives it from the name.
	 */
	private String sortLetters; // 显示数据拼音的首字母

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getLBBM() {
		return LBBM;
	}

	/**
	 * Writes the field directly, since the parameter name differs from the field in its first
	 * letter.
	 */
	public void setLBBM(String lBBM) {
		LBBM = lBBM;
	}

	public String getLBBM_ID() {
		return LBBM_ID;
	}

	public void setLBBM_ID(String lBBM_ID) {
		LBBM_ID = lBBM_ID;
	}

	public String getLBMC() {
		return LBMC;
	}

	public void setLBMC(String lBMC) {
		LBMC = lBMC;
	}

}
