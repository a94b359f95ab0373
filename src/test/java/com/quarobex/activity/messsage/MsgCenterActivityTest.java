/*
 * Tests the announcement centre reached through the home page's announceTotal link. It shows one
 * row per column, with its unread count and newest title, and each row opens that column's list
 * for a result. When a result comes back, the counts are fetched again, and the empty view shows
 * if that fetch fails. centre() builds on MyMessageActivityTest's helpers and waits for the column
 * adapter; row() and text() read a freshly built row each time.
 */
package com.quarobex.activity.messsage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.home.MyMessageActivity;
import com.quarobex.activity.home.MyMessageActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** The announcement centre as the member (null: a visitor) opens it from the home page, loaded. */
	public static MsgCenterActivity centre(String user) throws Exception {
		MyMessageActivity home = MyMessageActivityTest.home(user);
		// The centre is built from the intent that the home page's announceTotal link starts.
		Intent open = MyMessageActivityTest.follow(home, MyMessageActivityTest.links(home).get("announceTotal"));
		MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class, open).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_msgcenter);
		// The adapter is set only once the column list has loaded.
		await(() -> list.getAdapter() != null);
		return a;
	}

	public static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row from its current data, so a later
		// call shows refreshed counts.
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void columnsShowUnreadCountsAndOpenTheirList() throws Exception {
		MsgCenterActivity a = centre("caigou");
		ListView list = (ListView) a.findViewById(R.id.lv_msgcenter);
		// Three columns for caigou, with purchase announcements first.
		assertEquals(3, list.getAdapter().getCount());
		View purchase = row(list, 0);
		assertEquals("采购公告", text(purchase, R.id.tv_msgcenter_title));
		// caigou has read 2 of the 12 purchase announcements
		assertEquals("10", text(purchase, R.id.tv_msg_totalCount));
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.tv_msg_totalCount).getVisibility());
		assertEquals("苯酚年度集中采购公告（第12批）", text(purchase, R.id.tv_msg_msg));
		assertEquals("3", text(row(list, 1), R.id.tv_msg_totalCount));

		list.performItemClick(purchase, 0, 0);
		// The column list is started for a result, so that coming back can refresh the counts.
		IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		Intent next = opened.intent;
		assertEquals(OrderMessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("purchase", next.getStringExtra("product"));
		// The list gets start 0 along with the column's product key and title.
		assertEquals(0, next.getIntExtra("start", -1));
		assertEquals("采购公告", next.getStringExtra("title"));

		// all of them read in the list: back in the centre their count is gone
		OrderMessageActivity purchases = Robolectric.buildActivity(OrderMessageActivity.class, next).setup().get();
		await(() -> ((ListView) purchases.findViewById(R.id.lv_msg)).getAdapter() != null);
		((CheckBox) purchases.findViewById(R.id.cb_message_edit_red)).setChecked(true);
		// With the edit box checked, select all and mark read; the await holds until the server
		// records 101 as read.
		purchases.findViewById(R.id.ll_msg_all).performClick();
		purchases.findViewById(R.id.btn_msg_read).performClick();
		await(() -> OrderMessageActivityTest.marks().optString("101").equals("1"));
		purchases.findViewById(R.id.btn_msg_title_red).performClick();
		// Handing the list's result back makes the centre fetch its columns again.
		shadowOf(a).receiveResult(next, shadowOf(purchases).getResultCode(), null);
		// Every purchase announcement is now read, so the count view is hidden rather than showing
		// 0.
		await(() -> row(list, 0).findViewById(R.id.tv_msg_totalCount).getVisibility() == View.GONE);

		// back again while the portal fails: the empty view, with no spinner left
		server.failing = "GetfindAnnouncementColumnList";
		// A second result while GetfindAnnouncementColumnList fails: the empty view must show and
		// the loading dialog must be closed.
		shadowOf(a).receiveResult(next, shadowOf(purchases).getResultCode(), null);
		await(() -> a.findViewById(R.id.tv_msg_null).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void visitorSeesNoCounts() throws Exception {
		ListView list = (ListView) centre(null).findViewById(R.id.lv_msgcenter);
		// A visitor has no unread counts, so even the first row's count view is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_msg_totalCount).getVisibility());
	}
}
