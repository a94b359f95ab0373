/*
 * Declares one callback method, callbackTender, which takes an int index.
 */
package com.quarobex.fragment;

public interface FragmentCallBack {
	public void callbackTender(int index);
}
