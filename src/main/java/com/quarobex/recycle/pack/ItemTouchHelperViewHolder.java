/*
 * Pair of callbacks a view holder implements around item selection.
 */
package com.quarobex.recycle.pack;

public interface ItemTouchHelperViewHolder {

    /**
     * 当ItemView被选中时触发
     */
    void onItemSelected();

    /**
     * 当完成用户操作时触发
     */
    void onItemClear();
}
