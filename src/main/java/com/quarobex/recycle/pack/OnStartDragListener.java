/*
 * Callback receiving the RecyclerView view holder for which dragging starts.
 */
package com.quarobex.recycle.pack;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder itemViewHolder);
}
