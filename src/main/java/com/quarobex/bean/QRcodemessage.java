package com.quarobex.bean;

public class QRcodemessage {

	/**
	 * 0 means failure, 1 success, 2 code already scanned, and 3 user already bound to a code.
	 */
	public int result;//状态码 0，失败1，成功2，二维码已经被扫码3：用户已经绑定二维码
	public String msg;//提示信息
	/*"data": {
        "orderId": "测试项目名",//订单ID
        "userId": "3401",//用户ID
        "imei": "255022525",
        "isAvaible": true,
        "effectiveTime": "2015-10-11",//有效时间
        "bidName": "测试的标书名称",
        "bidId": "3451",//标书ID
        "freeTime": "2015-10-11",
        "isAppNotice": true,//是否app中招标公告
        "orderType": 1,//订单类型
        "flag": false},*/

}
