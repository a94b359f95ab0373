/*
 * Serializable category entry with a code, a category name, an ID and a pinyin first letter for
 * sorting. It has the same shape as NextResourceActBin but is a separate type, so values are not
 * shared between the two.
 */
package com.quarobex.bean;

import java.io.Serializable;

public class ThirdResourceActBin implements Serializable{

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public ThirdResourceActBin() {
		super();
	}
//	{
//		LBBM: "编码",
//				LBBM_ID: "1",
//				LBMC: "采购类别名称", 
//				fatherbm:
//				"编码"
//	}
	private String LBBM;
	private String LBMC;
	private String LBBM_ID;
	


	public String getLBBM() {
		return LBBM;
	}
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
	
	/**
	 * Set on its own; nothing in this class derives it from LBMC.
	 */
	private String sortLetters; // 显示数据拼音的首字母
	
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	
}
