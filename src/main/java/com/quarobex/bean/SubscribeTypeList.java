package com.quarobex.bean;

/**
 * *
 * "itemDisp":"名称",     
 * "value":"value",  
 * "img":"logo地址",      
 * "key":"key",      
 * "content":"说明内容",  
 * "isFollow":1 --1关注 0
 */
public class SubscribeTypeList {
	public String value;//value
	public String img;//logo地址
	public String key;//key
	public String content;//说明内容
	/**
	 * Kept as text, where "1" means followed and "0" means not followed.
	 */
	public String isFollow;//1 --1关注 0
}
