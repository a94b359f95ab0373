/*
 * Lays out a head, the content and a foot in one column shifted by pullY, and drives that offset
 * from touch events. dispatchTouchEvent starts a pull once a vertical move passes the touch slop
 * and canPull allows that direction, cancels the gesture for the content, then adds half of each
 * finger move to pullY and requests layout. On up or cancel, release holds the head or foot open,
 * sets state and calls the listener, or springs back to 0. While state is not INIT no new pull
 * starts; refreshFinish is what returns to INIT. onFinishInflate must have taken the three
 * children before measuring or layout.
 */
package com.belvatia.forlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。
 * Children, in this order: the head (<include layout="@layout/refresh_head"/>), the pullable
 * content, and the foot (<include layout="@layout/load_more"/>). The content is a
 * PullableListView, NoHeadPullableListView or SwipeMenuListView (any Pullable), or another view
 * such as a WebView, which can only be pulled down, when it is scrolled to its top.
 * Pulling the head fully into view and letting go calls onRefresh, pulling the foot fully into
 * view calls onLoadMore; the head or foot then stays until refreshFinish or loadmoreFinish.
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	/**
	 * INIT, REFRESHING or LOADING. A pull can only start in INIT, only release sets the other two,
	 * and only refreshFinish sets it back.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	private View contentView;
	private TextView headView;
	private TextView footView;
	/** How far the content is moved: above 0 pulled down (head shown), below 0 pulled up (foot shown). */
	private float pullY;
	/**
	 * Where the gesture began. The first test of a pull compares the move from here against
	 * touchSlop and against the sideways travel.
	 */
	private float downX;
	private float downY;
	/**
	 * Y of the previous move of a pull, so each move adds only its own delta to pullY.
	 */
	private float lastY;
	/**
	 * True from the move that starts a pull until the up or cancel that ends it. While it is true
	 * the layout consumes the moves itself.
	 */
	private boolean pulling;
	/**
	 * Direction fixed when the pull starts; for the rest of the gesture pullY is clamped to that
	 * side of 0.
	 */
	private boolean pullDown;
	private final int touchSlop;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Hides the head or the foot, whichever is shown: the screens end a load-more with this call
	 * too. refreshResult is 0 for success; the head hides at once either way.
	 */
	public void refreshFinish(int refreshResult) {
		// When nothing is held open, extra calls are ignored. Otherwise both texts go back to the
		// idle prompts, because either may have been changed, and the next layout puts head and
		// foot back outside the bounds.
		if (state == INIT) {
			return;
		}
		state = INIT;
		pullY = 0;
		headView.setText("下拉刷新");
		footView.setText("上拉加载更多");
		requestLayout();
	}

	public void loadmoreFinish(int refreshResult) {
		refreshFinish(refreshResult);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are taken by index, so the XML must list head, content and foot in that
		// order, and head and foot must be TextViews or the casts throw.
		headView = (TextView) getChildAt(0);
		contentView = getChildAt(1);
		footView = (TextView) getChildAt(2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild(headView, widthMeasureSpec, heightMeasureSpec);
		measureChild(footView, widthMeasureSpec, heightMeasureSpec);
		// The content gets exactly the layout's own size, so it fills the visible area. Head and
		// foot keep their measured heights, which onLayout and release use as offsets.
		contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The content starts at pullY, the head ends right above it and the foot starts right
		// below it, so at pullY 0 both are outside the bounds. For example, with pullY 60 and a
		// head 80 high, the head spans -20 to 60.
		int top = (int) pullY;
		int height = b - t;
		headView.layout(0, top - headView.getMeasuredHeight(), r - l, top);
		contentView.layout(0, top, r - l, top + height);
		footView.layout(0, top + height, r - l, top + height + footView.getMeasuredHeight());
	}

	private boolean canPull(boolean down) {
		// Pullable content decides for itself in both directions. Any other view can only be
		// pulled down, and only when it cannot scroll further up.
		if (contentView instanceof Pullable) {
			return down ? ((Pullable) contentView).canPullDown() : ((Pullable) contentView).canPullUp();
		}
		return down && !contentView.canScrollVertically(-1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down always reaches the children and is consumed, so this layout keeps getting
			// the rest of the gesture. A new gesture also clears pulling.
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A pull starts at most once per gesture. It needs the idle state, a vertical move
			// past the slop that is larger than the sideways move, and the content's consent. For
			// example, with touchSlop 16, a move 20 down and 5 sideways over a list at its top
			// starts a pull down.
			if (!pulling && state == INIT && Math.abs(dy) > touchSlop
					&& Math.abs(dy) > Math.abs(ev.getX() - downX) && canPull(dy > 0)) {
				pulling = true;
				pullDown = dy > 0;
				lastY = ev.getY();
				if (getParent() != null) {
					// Keeps scrolling parents from taking the gesture while it is being pulled.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// the content gets no more of this gesture: no scroll, click or long click
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				// The copy goes back to the pool once the content has seen it, so it must not be
				// used afterwards.
				cancel.recycle();
			}
			if (pulling) {
				// the content follows half of the finger's way, and not past its place
				pullY += (ev.getY() - lastY) / 2;
				// Because of the clamp, a pull down that is dragged back up stops at 0 instead of
				// turning into a pull up. The same holds the other way round.
				pullY = pullDown ? Math.max(pullY, 0) : Math.min(pullY, 0);
				lastY = ev.getY();
				// The prompts switch once letting go would act, that is, once the head or foot is
				// fully shown. Since pullY is half the finger's travel, an 80 px head needs 160 px
				// of travel.
				headView.setText(pullY >= headView.getHeight() ? "释放立即刷新" : "下拉刷新");
				footView.setText(-pullY >= footView.getHeight() ? "释放立即加载" : "上拉加载更多");
				requestLayout();
				// Returning without calling super keeps the moves from the content, which has
				// already had its cancel.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up and cancel end a pull the same way. A gesture that never became a pull falls
			// through to the children.
			if (pulling) {
				pulling = false;
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** At the end of a pull: refresh or load more when the head or foot is fully shown, else spring back. */
	private void release() {
		// The head or foot is held exactly at its own height while the work runs. For example,
		// pullY 95 with an 80 px head settles at 80, while pullY 50 springs back to 0.
		if (pullY > 0 && pullY >= headView.getHeight()) {
			state = REFRESHING;
			pullY = headView.getHeight();
			headView.setText("正在刷新...");
		} else if (pullY < 0 && -pullY >= footView.getHeight()) {
			state = LOADING;
			pullY = -footView.getHeight();
			footView.setText("正在加载...");
		} else {
			pullY = 0;
		}
		// Layout is requested before the callback, so the held position is in place even when the
		// listener calls refreshFinish straight away.
		requestLayout();
		// A spring back leaves state INIT, so no callback runs. With no listener set, the head or
		// foot stays open until refreshFinish is called.
		if (mListener != null && state == REFRESHING) {
			mListener.onRefresh(this);
		} else if (mListener != null && state == LOADING) {
			mListener.onLoadMore(this);
		}
	}
}
