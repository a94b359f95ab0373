package com.quarobex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import java.util.concurrent.Callable;

import portal.PortalServer;

/** Base of the tests that run the app against the portal replacement on 127.0.0.1. */
public abstract class PortalTest {

	/** Started before any app class (Contacts reads portal.host once); reset() it for fresh data. */
	protected static final PortalServer server = PortalServer.get();

	static {
		System.setProperty("portal.host", server.host());
	}

	/**
	 * A finger pulls the list's pull-to-refresh layout: down from the list's top (refresh) or up from
	 * its end (load more). App time then runs on past the screens' 3 s delays.
	 */
	public static void pull(ListView list, boolean down) {
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, dy = down ? 400 : -400;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
	}

	/** Runs the main looper until cond holds; the app's tasks do real HTTP on their own threads. */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(5);
		}
	}
}
