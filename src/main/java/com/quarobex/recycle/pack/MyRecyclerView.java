/*
 * Watches touches to spot a tap on empty space: the down point is stored, and the matching up
 * event is checked for distance and for a child underneath before the listener is told. The
 * listener is optional and is set through setLinsCancelEditVewLinstener.
 */
package com.quarobex.recycle.pack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * RecyclerView that tells its CancelEditVewLinstener when the empty space beside the items is
 * tapped, to leave the edit mode.
 */
public class MyRecyclerView extends RecyclerView {

	private CancelEditVewLinstener mListener;
	private float downX;
	private float downY;

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinsCancelEditVewLinstener(CancelEditVewLinstener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point is kept so the up event can tell a tap from a scroll.
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP && mListener != null
				&& Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& findChildViewUnder(e.getX(), e.getY()) == null) {
			// Reached only when the finger moved less than the touch slop since down and the up
			// point lies over no child, for example a short tap below the last item.
			mListener.uppdateCancel();
		}
		// Every event still goes on to RecyclerView, so scrolling and child clicks work whether or
		// not the listener fired.
		return super.onTouchEvent(e);
	}
}
