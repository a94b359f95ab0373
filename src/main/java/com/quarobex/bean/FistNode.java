/*
 * Tree node that holds a TenderResouseBin, a parent reference kept as a string, a checked flag and
 * a list of child nodes. Unlike Node, changing the flag here only stores it; nothing is passed to
 * the parent or the children.
 */
package com.quarobex.bean;

import java.util.ArrayList;
import java.util.List;

public class FistNode {
	private TenderResouseBin resouseBin;
	private String parent;
	public TenderResouseBin getResouseBin() {
		return resouseBin;
	}
	public void setResouseBin(TenderResouseBin resouseBin) {
		this.resouseBin = resouseBin;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	private boolean ischecked = false;//0是false,1是true
	/**
	 * Starts as an empty list, not null, so callers can add children straight away; getNodechild
	 * returns this same list, so adding to it changes the node.
	 */
	private List<FistNode> nodechild = new ArrayList<FistNode>();
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	public List<FistNode> getNodechild() {
		return nodechild;
	}
	public void setNodechild(List<FistNode> nodechild) {
		this.nodechild = nodechild;
	}

}
