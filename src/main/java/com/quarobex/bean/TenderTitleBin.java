/*
 * Holds one followed category's id, title and sort number, all as strings. The id and title can be
 * read back, while sort is only set.
 */
package com.quarobex.bean;

/**
 * A followed category from findMemberAttentionlist: its id, title and sort number.
 */
public class TenderTitleBin {

	private String title;
	private String sort;
	private String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
