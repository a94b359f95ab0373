/*
 * Contract with one method mapping a uuid string to a string.
 */
package com.quarobex.tender.pack;

public interface ViewController {
	public String jsFunction(String uuid);

}
