package com.quarobex.bean;

/**
 * "announcementUrl": "公告详情地址",
 * "product": "多语言code:业务方向",                                              
 * "publishtime": "发布时间",                                                   
 * "keywords": "邀标台",                                                        
 * "title": "标题",                                                           
 * "announcementid": 271,                                                          
 * "shortdescription": "摘要"     
 */
public class OMRoot {
	/**
	 * A long, unlike the String ids in the other beans. The sample uses 271.
	 */
	public long announcementid;//公告ID
	public String product;//发布组织
	public String title;
	public String publishtime;
	public String keywords;
	public String shortdescription;//公告摘要
	public String announcementUrl;
	/**
	 * Not part of the response fields listed above, so it stays false until set locally.
	 */
	public boolean isRead;//是否已经阅读
	
    
}
