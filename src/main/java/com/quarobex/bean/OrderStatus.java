/*
 * Holds one order state's numeric key, display name, order count and two icon urls. The key, name
 * and count can be read back, while both urls are only set.
 */
package com.quarobex.bean;

/**
 * An order state from the order-count list: its key, name (value), number of orders
 * (count) and icon urls.
 */
public class OrderStatus {

	private int count;
	private int key;
	private String value;
	private String grayurl;
	private String url;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setGrayurl(String grayurl) {
		this.grayurl = grayurl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
