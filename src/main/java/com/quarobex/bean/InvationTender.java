package com.quarobex.bean;

/**
 * Times are kept as the server's text and are not parsed.
 */
public class InvationTender {
/*	
	"sendTime": "2016-1-21 0:0:0", 
	"mailContent": "公司您好,您已邀请参与项目：接触-编辑新建-增加预算金额, 竞价编号：EPB-20150123-001, 开标时间《发送时间》, 请前往查看", 
	"isRead": false, 
	"businessDesc": "接触-编辑新建-增加预算金额"
	*/
	public String sendTime; //发送时间
	public String mailContent;//邮件内容
	/**
	 * A primitive boolean, so it is false when the response omits it.
	 */
	public boolean isRead;//是否已读
	public String businessDesc; //竞价项目名称
	@Override
	public String toString() {
		return "InvationTender [sendTime=" + sendTime + ", mailContent="
				+ mailContent + ", isRead=" + isRead + ", businessDesc="
				+ businessDesc + "]";
	}

}
