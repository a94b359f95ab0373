/*
 * Reserves a one-pixel gap right of and below each item and paints those gaps grey, so
 * neighbouring cells in a grid are separated by a line.
 */
package com.quarobex.recycle.pack;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines: a one-pixel grey line right of and below every item.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint mPaint = new Paint();

	public MyItemDecoration() {
		mPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The right and bottom offsets of 1 make the space onDraw fills. Items get no line on
		// their left or top sides.
		outRect.set(0, 0, 1, 1);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The right line runs one pixel past the bottom so it joins the bottom line at the
			// corner.
			c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom() + 1, mPaint);
			c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, mPaint);
		}
	}
}
