/*
 * A PullableListView that never reports it can be pulled down, so inside PullToRefreshLayout only
 * the pull up at the list's end starts.
 */
package com.belvatia.forlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullableListView without the refresh head: it is only pulled up, at its end, to load more.
 */
public class NoHeadPullableListView extends PullableListView {

	public NoHeadPullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return false;
	}
}
