/*
 * Callback receiving the long-clicked view and its list position.
 */
package com.quarobex.recycle.pack;

import android.view.View;

public interface MyItemLongClickListener {

    void onItemlongClick(View view,int position);
}
