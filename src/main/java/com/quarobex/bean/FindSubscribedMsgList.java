/*
 * Public-field record for one subscribed message entry, filled directly.
 */
package com.quarobex.bean;

public class FindSubscribedMsgList {
	
	 public  String announcementid;//公告/澄清guid
	 public  String createDate;//2015-10-24 15:45:12",
	 public  String title;//标题
	 public  String collected;//0
	 public  String count;//0
}
