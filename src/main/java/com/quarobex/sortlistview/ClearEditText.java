/*
 * Keeps the right compound drawable in step with the text: every text change puts the clear icon
 * in the right slot or removes it. A lifted touch over the right padding area empties the box, and
 * that text change then hides the icon.
 */
package com.quarobex.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：while it holds text, a clear icon shows at its right end (the xml's
 * drawableRight, or the system's clear icon); tapping the icon empties the box.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable. The fallback icon needs explicit bounds for
		// setCompoundDrawables, sized at 1.5 times the text size, so a 32 px text gets a 48 px
		// square.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = (int) (getTextSize() * 1.5f);
			mClearDrawable.setBounds(0, 0, size, size);
		}
		showClear(getText().length() > 0);
	}

	private void showClear(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The other three drawables are passed back unchanged, so only the right one changes.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// also called while the constructor of EditText runs, before the icon is set
		if (mClearDrawable != null) {
			showClear(text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Everything right of the total right padding counts as the icon, including the drawable's
		// own padding. The event still goes to EditText afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
