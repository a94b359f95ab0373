/*
 * Drives the purchase announcement list, OrderMessageActivity, opened from the first row of the
 * announcement centre, against the test server. purchases() opens and loads the list, and layout()
 * gives the main looper time to lay out rows. marks() reads member "1"'s marks, where "1" means
 * read and "2" deleted. One test checks paging by pulling up, including a failed pull. The other
 * drives edit mode's read and delete buttons for chosen rows, for all rows and for none, and
 * checks that the list reloads from its first page after each server answer.
 */
package com.quarobex.activity.messsage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderMessageActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** caigou's purchase announcements, opened from the first row of the announcement centre, loaded. */
	public static OrderMessageActivity purchases() throws Exception {
		MsgCenterActivity centre = MsgCenterActivityTest.centre("caigou");
		ListView columns = (ListView) centre.findViewById(R.id.lv_msgcenter);
		// Row 0 of the centre's column list is the one that leads to the purchase announcements.
		columns.performItemClick(MsgCenterActivityTest.row(columns, 0), 0, 0);
		OrderMessageActivity a = Robolectric.buildActivity(OrderMessageActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_msg);
		await(() -> list.getAdapter() != null);
		layout();
		return a;
	}

	/** Lets the screen lay out its views. */
	static void layout() {
		// Runs the main-looper tasks due within the next 100 ms; MsgOrderListActivityTest calls it
		// too, so that getChildAt() finds laid-out rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String title(ListView list, int position) {
		// Reads tv_item_title from a freshly built row view, so rows that are off screen can be
		// read as well.
		return MsgCenterActivityTest.text(list.getAdapter().getView(position, null, list), R.id.tv_item_title);
	}

	/** caigou's marks on the server: announcementid -> "1" read, "2" deleted. */
	static JSONObject marks() throws Exception {
		return server.data("announcements").getJSONObject("marks").getJSONObject("1");
	}

	@Test
	public void pagesLoadByPullingUp() throws Exception {
		OrderMessageActivity a = purchases();
		ListView list = (ListView) a.findViewById(R.id.lv_msg);
		assertEquals("采购公告", ((TextView) a.findViewById(R.id.tv_msg_title_red)).getText().toString());
		// A first page holds ten rows.
		assertEquals(10, list.getAdapter().getCount());
		// a failed pull keeps the rows shown and ends; the next one loads the page
		server.failing = "findAnnouncementRemoteList";
		pull(list, false);
		TextView foot = (TextView) ((ViewGroup) list.getParent()).getChildAt(2);
		// The footer going back to its idle text shows the failed pull has ended, while the rows
		// already shown stay.
		await(() -> foot.getText().toString().equals("上拉加载更多"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_view_order).getVisibility());
		server.failing = null;
		pull(list, false);
		// The page that failed loads on the next pull: 10 + 2 = 12, and the following pull finds
		// nothing more.
		await(() -> list.getAdapter().getCount() == 12);
		assertEquals("聚乙烯年度集中采购公告（第1批）", title(list, 11));
		pull(list, false);
		await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editModeMarksAllReadAndDeletesTheChosen() throws Exception {
		OrderMessageActivity a = purchases();
		ListView list = (ListView) a.findViewById(R.id.lv_msg);
		CheckBox edit = (CheckBox) a.findViewById(R.id.cb_message_edit_red);
		String newest = title(list, 0);
		// the two newest read, then 删除 with nothing chosen deletes nothing
		edit.setChecked(true);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Keeps the current adapter so the wait can tell that the list was rebuilt, not only
		// marked.
		Object shown = list.getAdapter();
		a.findViewById(R.id.btn_msg_read).performClick();
		// the list is loaded again after the server's answer
		await(() -> marks().optString("111").equals("1") && list.getAdapter() != shown);
		// The reload went back to the first page, so a pull up is needed to show all twelve rows
		// again.
		pull(list, false);
		await(() -> list.getAdapter().getCount() == 12);
		edit.setChecked(true);
		// No rows are chosen here; the list still reloads to ten rows, and row 112 stays marked
		// read rather than deleted.
		a.findViewById(R.id.btn_msg_del).performClick();
		await(() -> list.getAdapter().getCount() == 10);
		assertEquals("1", marks().getString("112"));
		pull(list, false);
		await(() -> list.getAdapter().getCount() == 12);

		// all of them read: the list shows its first page again, read
		edit.setChecked(true);
		// Checking the box switches its label and shows the edit bar; the label switches back
		// right after the read tap, before the server has answered.
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_order_edit).getVisibility());
		// ll_msg_all chooses every row, including those loaded by the pull.
		a.findViewById(R.id.ll_msg_all).performClick();
		a.findViewById(R.id.btn_msg_read).performClick();
		assertEquals("编辑", edit.getText().toString());
		int read = a.getResources().getColor(R.color.item_tender_for_color1);
		await(() -> marks().optString("101").equals("1") && list.getAdapter().getCount() == 10
				&& title(list, 0).equals(newest) && ((TextView) list.getAdapter().getView(0, null, list)
						.findViewById(R.id.tv_item_title)).getCurrentTextColor() == read);

		// the two newest deleted
		String third = title(list, 2);
		// Scrolls back to the top and lays out, so that children 0 and 1 are the two newest rows.
		list.setSelection(0);
		layout();
		edit.setChecked(true);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		a.findViewById(R.id.btn_msg_del).performClick();
		await(() -> marks().optString("112").equals("2") && list.getAdapter().getCount() == 10
				&& title(list, 0).equals(third));
		assertEquals("2", marks().getString("111"));

		// pulled up, then all of them deleted: the empty list shows its placeholder
		pull(list, false);
		await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		edit.setChecked(true);
		a.findViewById(R.id.ll_msg_all).performClick();
		a.findViewById(R.id.btn_msg_del).performClick();
		await(() -> a.findViewById(R.id.tv_msg_null).getVisibility() == View.VISIBLE);
	}
}
