/*
 * Bean for a tender summary: tender ID, places, content, validity period, announcement GUID,
 * opening and pre-qualification deadlines, material detail and package count. Every value,
 * including the dates and the count, is kept as a raw string and passed through the getters and
 * setters without parsing or checks.
 */
package com.quarobex.bean;

//采购方式
public class SummaryFragmentBin {

	/**
	 * Identifies the tender this summary belongs to.
	 */
	private String  tenderId ;// "标书ID", tenderContent
	/**
	 * One string that may cover several places at once: delivery, document publication and bid
	 * opening.
	 */
	private String  address ;//"交货地点,招标文件公开地点, 开标地点",
	private String  tenderContent ;//"投标内容",
	private String  effectiveTime ;// "本次招标有效期"
	/**
	 * GUID of the announcement, used to open its details.
	 */
	private String  gongGaoGuid ;// "公告guid跳公告详情用的"
	
	
	/**
	 * Deadline strings are stored as received; any date handling is up to the caller.
	 */
	private String tenderTimeEnd; // 开标时间
	private String qualificationTimeEnd; // 资格预审递交文件截止日期
	
	private String  materialDetail ;//物料明细
	/**
	 * Number of packages, held as a string, so arithmetic needs an explicit parse.
	 */
	private String count;// "包数",
	
	
	
	public String getQualificationTimeEnd() {
		return qualificationTimeEnd;
	}
	public void setQualificationTimeEnd(String qualificationTimeEnd) {
		this.qualificationTimeEnd = qualificationTimeEnd;
	}
	public String getTenderTimeEnd() {
		return tenderTimeEnd;
	}
	public void setTenderTimeEnd(String tenderTimeEnd) {
		this.tenderTimeEnd = tenderTimeEnd;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getMaterialDetail() {
		return materialDetail;
	}
	public void setMaterialDetail(String materialDetail) {
		this.materialDetail = materialDetail;
	}
	public String getTenderId() {
		return tenderId;
	}
	public void setTenderId(String tenderId) {
		this.tenderId = tenderId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTenderContent() {
		return tenderContent;
	}
	public void setTenderContent(String tenderContent) {
		this.tenderContent = tenderContent;
	}
	public String getEffectiveTime() {
		return effectiveTime;
	}
	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	public String getGongGaoGuid() {
		return gongGaoGuid;
	}
	public void setGongGaoGuid(String gongGaoGuid) {
		this.gongGaoGuid = gongGaoGuid;
	}
	
}
