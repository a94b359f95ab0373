/*
 * Code/display pair for one selectable item type. It is built either with both values through the
 * constructor or empty and then filled by the setters or the public fields.
 */
package com.quarobex.bean;

public class GetType {
	public GetType(String itemCode, String itemDisp) {
		super();
		this.itemCode = itemCode;
		this.itemDisp = itemDisp;
	}

	public GetType() {
		super();
	}

	public String itemDisp;
	public String itemCode;
	
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	
	public String getItemDisp() {
		return itemDisp;
	}
	public void setItemDisp(String itemDisp) {
		this.itemDisp = itemDisp;
	}


	/**
	 * itemCode is printed before itemDisp, the reverse of the field declaration order.
	 */
	@Override
	public String toString() {
		return "GetType [itemCode=" + itemCode + ", itemDisp=" + itemDisp
				+ "]";
	}

	// "itemCode": "01",
	// "itemDisp": "标段编号"
}
