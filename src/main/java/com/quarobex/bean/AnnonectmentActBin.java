/*
 * A mutable pair of Strings, both null until set. Nothing links key to value, so whoever fills it
 * sets both.
 */
package com.quarobex.bean;

/**
 * An announcement type from getDictionaryList ("AnnouncementType"): key is the
 * code sent to the server, value the name shown.
 */
public class AnnonectmentActBin {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
