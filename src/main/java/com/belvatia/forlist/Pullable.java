/*
 * Reports whether a view's content can be pulled down or up.
 */
package com.belvatia.forlist;

public interface Pullable 
{
	        boolean canPullDown();  
	        boolean canPullUp();  
}
