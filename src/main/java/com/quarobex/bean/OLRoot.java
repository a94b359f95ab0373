/*
 * Public fields with no accessors, so it is read and written directly. The current and previous
 * order status each come as a number with a display name.
 */
package com.quarobex.bean;

/**
 * An order message from the "root" list of the order-message reply.
 */
public class OLRoot {
	public long orderid;//订单ID
	public String orderno;//订单号
	public String appid;
	public String orderStatusChTime;//状态变更时间
	public int orderStatus;
	public short orderStatusOld;
	public String url;//订单详情地址
	public String appName;
	public String orderStatusOldName;
	public String orderStatusName;
	public String content;
	public boolean isRead;//是否已经阅读
}
