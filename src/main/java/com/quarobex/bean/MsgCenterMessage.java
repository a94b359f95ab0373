/*
 * Holds a reply's status and paging values. start and limit can be read back to request the next
 * page, while result, msg and totalCount are only set and show up only through toString.
 */
package com.quarobex.bean;

/**
 * The paging header of a message-centre reply: result, msg, start, limit and
 * totalCount.
 */
public class MsgCenterMessage {

	private int result;
	private String msg;
	private int limit;
	private int start;
	private int totalCount;

	public void setResult(int result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		// Lists start before limit, the reverse of their field order.
		return "MsgCenterMessage [result=" + result + ", msg=" + msg + ", start=" + start
				+ ", limit=" + limit + ", totalCount=" + totalCount + "]";
	}
}
