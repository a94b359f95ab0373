// Stand-in for the zxe utility library's UtilGetData: reads the text of a tag below an XML element.
package com.zxe.lib.android.utils;

import org.w3c.dom.Element;

public class UtilGetData {

	/**
	 * The first descendant named tagName gives its first child's value; "" when it is empty, null
	 * when there is none (as UtilHttps.getNodeValue).
	 */
	public static String getNodeValue(Element topElement, String tagName) {
		Element childElement = (Element) topElement.getElementsByTagName(tagName).item(0);
		if (childElement == null) {
			return null;
		}
		return childElement.getFirstChild() != null ? childElement.getFirstChild().getNodeValue() : "";
	}
}
