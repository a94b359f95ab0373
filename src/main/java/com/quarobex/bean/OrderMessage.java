package com.quarobex.bean;

public  class OrderMessage {

	/**
	 * Paging counts are ints and default to 0 when the response leaves them out.
	 */
	public  int totalCount;//总共
	/**
	 * Page size, for example 20 items.
	 */
	public  int limit;//每页的个数  
	public  int result;
	public  String msg;
	public  int start;
	
	/*
	 {
"orderId":"测试项目名",//订单ID
"userId":"3401",//用户ID
"imei":"255022525",
"isAvaible":true, //有效的

"effectiveTime":"2015-10-11",//有效时间
"bidName":"测试的标书名称",
"bidId":"3451",//标书ID
"freeTime":"2015-10-11",     
"isAppNotice":true, // 是否app中招标公告
"orderType":"1",    // 订单类型
"flag":false,
}
	 */

}
