/*
 * Tests the Mine tab's announcement collection list against the server's "collections" data.
 * fresh() logs caigou in and adds ten more collected announcements, giving twelve rows over two
 * pages. open() builds the screen and waits for its first page or its toast. collected() reads
 * member "1"'s ids back in stored order, so deletes can be checked on the server itself. The tests
 * cover paging through a failed pull, opening a row, ticking and deleting rows, select-all, and a
 * pull down that picks up a new collection.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quarobex.PortalTest;
import com.quarobex.activity.DetailsMessageActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.bean.CollectionBin;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest extends PortalTest {

	/**
	 * Built once in fresh(), so open() can start a new collection screen from it as often as
	 * needed.
	 */
	MyActivity my;

	/** caigou has collected 101 and 113, then 102 to 111: twelve rows, newest first. */
	@Before
	public void fresh() throws Exception {
		server.reset();
		MainActivityTest.start();
		my = MyActivityTest.mine(MainActivityTest.login("caigou"));
		JSONArray rows = server.data("collections").getJSONArray("announcements");
		// The day of each createDate is id - 90: 102 gets day 12 and 111 day 21, so 111 is the
		// newest.
		for (int id = 102; id <= 111; id++) {
			rows.put(new JSONObject().put("memberid", "1").put("companyid", "1001").put("announcementid", "" + id)
					.put("createDate", "2016-07-" + (id - 90)));
		}
	}

	/** The announcement ids on the member's next list. */
	public static String collected() throws Exception {
		StringBuilder ids = new StringBuilder();
		JSONArray rows = server.data("collections").getJSONArray("announcements");
		for (int i = 0; i < rows.length(); i++) {
			// Only member "1"'s rows count; the order is the server array's order, not the list's.
			if (rows.getJSONObject(i).getString("memberid").equals("1")) {
				ids.append(rows.getJSONObject(i).getString("announcementid")).append(' ');
			}
		}
		return ids.toString().trim();
	}

	/** The collection screen as opened from the Mine tab, with its first page shown. */
	ActivityController<MyCollectionActivity> open() throws Exception {
		ActivityController<MyCollectionActivity> c = MyActivityTest.open(my, R.id.ll_my_collection, MyCollectionActivity.class);
		ListView list = (ListView) c.get().findViewById(R.id.lv_collection);
		// An empty collection answers with a toast instead of rows, so either one ends the wait.
		await(() -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		return c;
	}

	static String row(ListView list, int position) {
		return ((CollectionBin) list.getAdapter().getItem(position)).getAnnouncementid();
	}

	@Test
	public void pagesOpensAndDeletesTheTickedRows() throws Exception {
		MyCollectionActivity c = open().get();
		ListView list = (ListView) c.findViewById(R.id.lv_collection);
		assertEquals(10, list.getAdapter().getCount());
		server.failing = "collectionList";
		pull(list, false);
		// The dialog closing shows the failed pull has ended.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.failing = null; // the failed page comes with the next pull
		pull(list, false);
		await(() -> list.getAdapter().getCount() == 12);
		// 101 has the oldest date, so it ends the second page.
		assertEquals("101", row(list, 11));
		// Scrolls to the top and idles, so item positions match rows from the newest.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(list).performItemClick(0);
		// Outside edit mode a tap opens DetailsMessageActivity.
		assertEquals(DetailsMessageActivity.class.getName(), MyActivityTest.next(c));

		// offical_travel_skip_text switches edit mode on and off.
		c.findViewById(R.id.offical_travel_skip_text).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll_collection_edit).getVisibility());
		// 111 and 109 ticked, 108 ticked and unticked
		for (int position : new int[] {0, 2, 3, 3}) {
			shadowOf(list).performItemClick(position);
		}
		c.findViewById(R.id.btn_collection_del).performClick();
		await(() -> list.getAdapter().getCount() == 10);
		// Positions 0 and 2 were 111 and 109; position 3, 108, was ticked twice and so stays.
		assertEquals("101 113 102 103 104 105 106 107 108 110", collected());
		// Edit mode is entered again; after the delete, position 1 is 108.
		c.findViewById(R.id.offical_travel_skip_text).performClick();
		shadowOf(list).performItemClick(1);
		c.findViewById(R.id.btn_collection_del).performClick();
		await(() -> list.getAdapter().getCount() == 9);
		assertEquals("101 113 102 103 104 105 106 107 110", collected());
		// A new screen reloads from the server, so its order reflects the deletes: 110, then 107.
		ListView next = (ListView) open().get().findViewById(R.id.lv_collection);
		assertEquals("110", row(next, 0));
		assertEquals("107", row(next, 1));

		// collected elsewhere meanwhile: pulled down, the list shows it first
		server.data("collections").getJSONArray("announcements").put(new JSONObject().put("memberid", "1")
				.put("companyid", "1001").put("announcementid", "112").put("createDate", "2016-07-30"));
		// Pulling down reloads the first page, where 112 with the latest date comes first.
		pull(next, true);
		await(() -> next.getAdapter().getCount() > 0 && row(next, 0).equals("112"));
	}

	@Test
	public void deleteAllEmptiesTheNextList() throws Exception {
		MyCollectionActivity c = open().get();
		c.findViewById(R.id.offical_travel_skip_text).performClick();
		c.findViewById(R.id.btn_collection_all).performClick();
		// select-all cancelled with edit mode: nothing ticked in the next edit, nothing deleted
		c.findViewById(R.id.offical_travel_skip_text).performClick();
		c.findViewById(R.id.offical_travel_skip_text).performClick();
		c.findViewById(R.id.btn_collection_del).performClick();
		await(() -> "请选择".equals(ShadowToast.getTextOfLatestToast()));
		// All twelve collections are still stored.
		assertEquals(12, collected().split(" ").length);
		c.findViewById(R.id.btn_collection_all).performClick();
		c.findViewById(R.id.btn_collection_del).performClick();
		await(() -> collected().isEmpty());
		MyCollectionActivity next = open().get();
		// A fresh screen on an empty collection shows the toast and the no-data view.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, next.findViewById(R.id.if_no_data).getVisibility());
	}
}
