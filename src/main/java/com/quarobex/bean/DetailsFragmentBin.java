/*
 * Bean holding three free-text detail strings for a tender: the consignor number, the bid section
 * and the tender content. Each is reached only through its getter and setter, with no checks.
 */
package com.quarobex.bean;

public class DetailsFragmentBin {
	
	private String bidconsign;   // 委托人编号    multiLang
	private String bidpack;   // 标段    
	private String content;   // 招标内容 评标办法
	
	
	public String getBidconsign() {
		return bidconsign;
	}
	public void setBidconsign(String bidconsign) {
		this.bidconsign = bidconsign;
	}
	public String getBidpack() {
		return bidpack;
	}
	public void setBidpack(String bidpack) {
		this.bidpack = bidpack;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
