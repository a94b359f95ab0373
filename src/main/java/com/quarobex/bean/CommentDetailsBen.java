/*
 * A mutable comment record. Setters fill the text fields and the level, while replies are added to
 * the list returned by getReplyCommentBins. That list is created empty and has no setter, so every
 * caller works on the same list.
 */
package com.quarobex.bean;

import java.util.ArrayList;

/**
 * A comment with its star level and the replies made to it.
 */
public class CommentDetailsBen {

	private String commentid;
	private String content;
	private String createtime;
	private String membername;
	/**
	 * An int, so a comment whose level is never set reads as 0.
	 */
	private int level;
	/**
	 * Never null: it starts empty and is handed out by reference, so additions made through the
	 * getter stay in this comment.
	 */
	private ArrayList<ReplyBin> replyCommentBins = new ArrayList<ReplyBin>();

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public ArrayList<ReplyBin> getReplyCommentBins() {
		return replyCommentBins;
	}
}
