/*
 * Holds one message-centre category: its dictionary fields (codes, display text, ids, sort order,
 * status, version), its latest message text and time, an image url and an unread count. Only
 * itemcode, itemdisp, the message text and time, and imgUrl have getters. The remaining private
 * fields are set but not read back in this class.
 */
package com.quarobex.bean;

/**
 * A message-centre category from the "root" list of the message-centre reply; the
 * public totalCount holds its unread count (unCount).
 */
public class Root {

	private int result;
	private String dictcode;
	private String itemcode;
	private String itemdisp;
	private int itemid;
	private int parentid;
	private int sortorder;
	private int status;
	private int version;
	private String messageText;
	private String messageTime;
	private String imgUrl;
	/**
	 * Public and with no setter, so it is assigned directly rather than through the setter path
	 * the other fields use. It stays 0, the int default, until something assigns it.
	 */
	public int totalCount;//未读条数

	public void setResult(int result) {
		this.result = result;
	}

	public void setDictcode(String dictcode) {
		this.dictcode = dictcode;
	}

	public String getItemcode() {
		return itemcode;
	}

	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}

	public String getItemdisp() {
		return itemdisp;
	}

	public void setItemdisp(String itemdisp) {
		this.itemdisp = itemdisp;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public void setSortorder(int sortorder) {
		this.sortorder = sortorder;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
