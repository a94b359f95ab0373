/*
 * Tree node for a selectable hierarchy of TenderResouseBin items that keeps a running count of
 * checked children at each node. setIschecked stores the node's own state, informs the parent only
 * on a real change, then pushes the same state to every child, each of which informs this node in
 * turn. When a node's count rises from zero or falls back to zero it also adjusts its own parent,
 * so the effect climbs the tree. Parent and children links are set separately and must match for
 * the counts to hold.
 */
package com.quarobex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node implements Serializable{
	private TenderResouseBin resouseBin;
	private Node parent;
	private List<Node> children;
	
	private boolean isRoot = false;
	private boolean ischecked = false;//0是false,1是true
	/**
	 * Used only as a counter: each entry is 1 and only the size matters.
	 */
	private List<Integer> childCheckList = new ArrayList<Integer>();
	
	/**
	 * Example: checking a leaf under P under root R gives P a count of 1, which in turn raises R's
	 * count to 1.
	 */
	public int getCheckChildSize() {
		return childCheckList.size();
	}
	/**
	 * The parent is told only on the step from 0 to 1, so a second checked child adds nothing
	 * above this node.
	 */
	private void addCheckChild(){
		childCheckList.add(1);
		Node parent = getParent();
		if(parent != null && childCheckList.size() == 1){
			parent.addCheckChild();
		}
	}
	/**
	 * Removes one entry and tells the parent only when the count reaches 0; on an already empty
	 * list remove(0) throws IndexOutOfBoundsException.
	 */
	private void removeCheckChild(){
		childCheckList.remove(0);
		Node parent = getParent();
		if(parent != null && childCheckList.size() == 0){
			parent.removeCheckChild();
		}
	}
	public TenderResouseBin getResouseBin() {
		return resouseBin;
	}
	public void setResouseBin(TenderResouseBin resouseBin) {
		this.resouseBin = resouseBin;
	}
	public Node getParent() {
		return parent;
	}
	public void setParent(Node parent) {
		this.parent = parent;
	}
	public List<Node> getChildren() {
		return children;
	}
	public void setChildren(List<Node> children) {
		this.children = children;
	}
	public boolean isRoot() {
		return isRoot;
	}
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
	public boolean isIschecked() {
		return ischecked;
	}
	/**
	 * The parent is updated before the children, and only when this node's state changes, so an
	 * unchecked child unchecked again takes nothing off its parent. Each child in turn reports to
	 * this node.
	 */
	public void setIschecked(boolean ischecked) {
		// Compared before the assignment so that setting the same value again leaves the parent's
		// count unchanged.
		boolean changed = this.ischecked != ischecked;
		this.ischecked = ischecked;
		Node parent=getParent();
		if(parent!=null && changed){
			if (ischecked) {
				parent.addCheckChild();
			}else {
				parent.removeCheckChild();
			}
		}
		// Children are optional; a node with a null list is a leaf and the cascade stops here.
		if (getChildren()!=null) {
			List<Node> nodes=getChildren();
			for (Node node : nodes) {
				node.setIschecked(ischecked);
			}
		}
		
	}

}
