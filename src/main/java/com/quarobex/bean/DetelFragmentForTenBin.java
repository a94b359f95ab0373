/*
 * Carries one tender notice row as plain strings, with a getter and setter for each field except
 * readStatus, which has only a setter. Being Serializable, a row can be written whole through an
 * ObjectOutputStream, as SPUtils.setObject does with any object it is given. Nothing here checks
 * or converts values, so a field the server left out simply stays null.
 */
package com.quarobex.bean;

import java.io.Serializable;

/**
 * A tender notice row from findNoticeList. readId "" means unread and
 * collectionId "" means not collected.
 */
public class DetelFragmentForTenBin implements Serializable {

	private String agencyCompanyName;
	/**
	 * Test the collected state against the empty string, not null. A null here only means the
	 * field was never set.
	 */
	private String collectionId;
	private String gongGaoGuid;
	private String id;
	private String materialName;
	private String readId;
	private String readStatus;
	/**
	 * Kept as the server's text, not parsed into a date, so any ordering by it follows the text's
	 * own format.
	 */
	private String releaseTime;
	private String title;
	private String type;
	private String typename;

	public String getAgencyCompanyName() {
		return agencyCompanyName;
	}

	public void setAgencyCompanyName(String agencyCompanyName) {
		this.agencyCompanyName = agencyCompanyName;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getGongGaoGuid() {
		return gongGaoGuid;
	}

	public void setGongGaoGuid(String gongGaoGuid) {
		this.gongGaoGuid = gongGaoGuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getReadId() {
		return readId;
	}

	public void setReadId(String readId) {
		this.readId = readId;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
