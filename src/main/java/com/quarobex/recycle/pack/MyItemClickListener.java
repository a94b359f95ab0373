/*
 * Callback receiving the clicked view and its list position.
 */
package com.quarobex.recycle.pack;

import android.view.View;

public interface MyItemClickListener {

    void onItemClick(View v,int position);
}
