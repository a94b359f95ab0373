/*
 * Value object for one company entry, carrying its abbreviation, kind, ID and name as strings. It
 * can be filled through the four-argument constructor or field by field through the setters. No
 * field is checked or defaulted, so each starts as null until set.
 */
package com.quarobex.bean;

public class Dcompanylist {
	private String companyAbbr;
	private String companyKind;
	private String companyid;
	private String companyname;

	public Dcompanylist() {
		super();
	}

	public String getCompanyAbbr() {
		return companyAbbr;
	}

	public void setCompanyAbbr(String companyAbbr) {
		this.companyAbbr = companyAbbr;
	}

	public String getCompanyKind() {
		return companyKind;
	}

	public void setCompanyKind(String companyKind) {
		this.companyKind = companyKind;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	/**
	 * The arguments are taken in the order abbreviation, kind, id, name; swapping two strings
	 * compiles silently, so callers must keep this order.
	 */
	public Dcompanylist(String companyAbbr, String companyKind,
			String companyid, String companyname) {
		super();
		this.companyAbbr = companyAbbr;
		this.companyKind = companyKind;
		this.companyid = companyid;
		this.companyname = companyname;
	}

	/**
	 * Null fields print as "null", for example "Dcompanylist [companyAbbr=null, companyKind=null,
	 * companyid=7, companyname=null]".
	 */
	@Override
	public String toString() {
		return "Dcompanylist [companyAbbr=" + companyAbbr + ", companyKind="
				+ companyKind + ", companyid=" + companyid + ", companyname="
				+ companyname + "]";
	}

}
