package com.quarobex.bean;

public class MsgDetails {
	/*
	 * { "shortdescription": "摘要", "content": "内容", "publisher": "发布人", "title":
	 * "标题", "product": "多语言code:业务方向", "result": "操作结果", "announcementid":
	 * "公告ID", "department": "多语言code:发布部门", "publishtime": "发布时间" }
	 */
	public String shortdescription;// 摘要
	/**
	 * Defaults to an empty string instead of null. The other fields stay null until set.
	 */
	public String content = "";// 内容
	public String publisher;// 发布人
	public String title;// 标题
	/**
	 * Holds a multi-language code, not display text.
	 */
	public String product;// 多语言code:业务方向
	public String result;// 操作结果
	public String announcementid;// 公告ID
	public String department;// 多语言code:发布部门存code
	public String publishtime;// 发布时间

}
