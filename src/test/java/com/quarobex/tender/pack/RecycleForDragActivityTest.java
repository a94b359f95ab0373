/*
 * Drives the category-ordering screen from the tender hub: the last category is long-pressed and
 * dragged to the front with synthetic touches, another is deleted, and the order is saved. Events
 * of one gesture share a down time, and the main looper is advanced by hand so the long-press
 * timer and the drag run between events. Results are checked in the grid, in the server's
 * attentions and in the tabs of the hub that is started again.
 */
package com.quarobex.tender.pack;

import static com.quarobex.activity.tender.MainTenderActivityTest.fragment;
import static com.quarobex.activity.tender.MainTenderActivityTest.started;
import static com.quarobex.activity.tender.MainTenderActivityTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.activity.tender.MainTenderActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecycleForDragActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
		MainTenderActivityTest.tenderStart();
	}

	/**
	 * Reads the works_name label at each adapter position in order; a position without a laid-out
	 * holder gives null and so a NullPointerException, so call it only once every row is on
	 * screen.
	 */
	static List<String> cells(RecyclerView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			out.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.works_name)).getText().toString());
		}
		return out;
	}

	/**
	 * Coordinates are relative to the grid; giving every later event the ACTION_DOWN time as down
	 * keeps them all one gesture.
	 */
	static void touch(View v, int action, float x, float y, long down) {
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void dragsACategoryFirstDeletesAnotherAndTheHubFollows() throws Exception {
		MainTenderActivity hub = MainTenderActivityTest.hub("caigou");
		hub.findViewById(R.id.contral_for_dra_recycle).performClick();
		RecycleForDragActivity r = started(hub, RecycleForDragActivity.class);
		RecyclerView grid = (RecyclerView) r.findViewById(R.id.home_rv);
		await(() -> grid.getChildCount() == 3);
		assertEquals(Arrays.asList("钢管", "泵阀", "本单位"), cells(grid));
		TextView done = (TextView) r.findViewById(R.id.fliter_for_done_btn);
		assertEquals("编辑", done.getText().toString());

		// a long press on 本单位 turns editing on and picks it up; it is dragged to the front
		View cell = grid.findViewHolderForAdapterPosition(2).itemView;
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(grid, MotionEvent.ACTION_DOWN, x, y, down);
		// 700 ms of looper time outlasts the long-press timeout, so the press becomes a long press
		// before any move is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("完成", done.getText().toString());
		for (int i = 1; i <= 20; i++) {
			// Step i sits i/20 of 2.5 cell widths left of the start: with a 100-px cell that is
			// 12.5 px per step and 250 px in all.
			touch(grid, MotionEvent.ACTION_MOVE, x - i * cell.getWidth() * 2.5f / 20, y, down);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		touch(grid, MotionEvent.ACTION_UP, x - cell.getWidth() * 2.5f, y, down);
		// A second of looper time lets the dropped item settle before the order is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList("本单位", "钢管", "泵阀"), cells(grid));

		View delete = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete_works_logo);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		await(() -> grid.getChildCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("本单位", "钢管"), cells(grid));
		assertNull(portal.PortalServer.find(server.data("tender").getJSONArray("attentions"), "id", "2"));

		done.performClick();
		await(() -> "排序成功".equals(ShadowToast.getTextOfLatestToast()));
		// Saving finishes both the hub and this screen; the new hub is the one r launched, and its
		// tabs lead with 所有业务 before the kept categories in their saved order.
		assertTrue(hub.isFinishing() && r.isFinishing());
		MainTenderActivity again = started(r, MainTenderActivity.class);
		View indicator = fragment(again, TenderFragment.class).getView().findViewById(R.id.indicator_tender);
		await(() -> tabs(indicator).size() == 3);
		assertEquals(Arrays.asList("所有业务", "本单位", "钢管"), tabs(indicator));
	}
}
