/*
 * Bean for a tendering unit: company name, internal record code and the first pinyin letter used
 * to sort or group a list of units. Each value is read and written only through its own getter and
 * setter.
 */
package com.quarobex.bean;

/*
{
"companyName":"单位名称",
"internalCode":"内链记录号"
}
*/
public class TenderUnitBin {
	
	private String companyName;
	private String internalCode;
	
	/**
	 * Not filled from the company name here; it must be set on its own.
	 */
	private String sortLetters; // 显示数据拼音的首字母


	public String getInternalCode() {
		return internalCode;
	}

	

	public String getSortLetters() {
		return sortLetters;
	}



	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}



	public void setInternalCode(String internalCode) {
		this.internalCode = internalCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

}
