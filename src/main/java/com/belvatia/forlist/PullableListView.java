/*
 * Lets PullToRefreshLayout pull a ListView down only when it cannot scroll further up, and up only
 * when it cannot scroll further down, so pulls never compete with the list's own scrolling.
 */
package com.belvatia.forlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout: it can be pulled down at its top and pulled up at its end.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return !canScrollVertically(-1);
	}

	@Override
	public boolean canPullUp() {
		return !canScrollVertically(1);
	}
}
