package com.quarobex.bean;

public class Openadvance {
	public String bidCode;//标书编号
	public String businessDesc;//竞价标题
	public String newestTime;//最新时间
	/**
	 * A primitive boolean, so it is false when the field is absent.
	 */
	public boolean hasNew;//true有新绑定码状态为true  false
	public String projectName;//项目名称
	/*"bidCode": "EPB-20150123-001",//标书编号
    "businessDesc": "接触-编辑新建-增加预算金额",//竞价标题
    "newestTime": "2016-1-21 0:0:0",//最新时间
    "hasNew": true//true有新绑定码状态为true  false
       projectName 项目名称  
*/
	
}
