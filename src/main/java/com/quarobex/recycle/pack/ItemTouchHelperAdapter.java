/*
 * Callbacks for moving an item between two positions and dismissing one.
 */
package com.quarobex.recycle.pack;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
