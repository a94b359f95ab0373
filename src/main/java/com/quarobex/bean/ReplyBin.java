/*
 * Holds a comment reply's id, text, creation time and author name as strings. The text, time and
 * author can be read back, while the id is only set.
 */
package com.quarobex.bean;

/**
 * A reply to a comment.
 */
public class ReplyBin {

	private String commentdetailid;
	private String content;
	private String createtime;
	private String membername;

	public void setCommentdetailid(String commentdetailid) {
		this.commentdetailid = commentdetailid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}
}
