/*
 * Adds the two announcement fields to the tender notice fields inherited from
 * DetelFragmentForTenBin, so either kind of collected notice fits one type. Fields a source does
 * not fill stay null.
 */
package com.quarobex.bean;

/**
 * A collected notice: the tender notice fields from getCollectionList, or the
 * announcement fields (announcementid, createDate, title) from the announcement collection list.
 */
public class CollectionBin extends DetelFragmentForTenBin {

	private String announcementid;
	private String createDate;

	public String getAnnouncementid() {
		return announcementid;
	}

	public void setAnnouncementid(String announcementid) {
		this.announcementid = announcementid;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
