/*
 * Tests the supplier gongying's collected tender notices, opened from the Mine tab, against the
 * server's "tender" data. fresh() adds four collections with ids 11 to 14 pointing at guids gg001
 * to gg004. ids() lists the notice ids held by the adapter. The test opens a notice, ticks and
 * deletes rows, and restarts the screen to see it reload from the server. It then pulls down and
 * up to check a ten-row first page, and a second page that loads after a failed pull.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.bean.CollectionBin;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.tender.pack.DetailsItemForTenderActivity;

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
public class MyCollectionTenderActivityTest extends PortalTest {

	/** gongying has collected the tender notices 1 to 4 (guids gg001 to gg004). */
	@Before
	public void fresh() throws Exception {
		server.reset();
		MainActivityTest.start();
		JSONArray rows = server.data("tender").getJSONArray("collections");
		for (int id = 1; id <= 4; id++) {
			// The collection id is 10 + n while the list shows notice n: id "13" with gg003
			// appears as notice 3.
			rows.put(new JSONObject().put("id", "" + (10 + id)).put("memberid", "2").put("gonggaoguid", "gg00" + id));
		}
	}

	/** The notice ids on the list. */
	static String ids(ListView list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.append(((CollectionBin) list.getAdapter().getItem(i)).getId()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void listsOpensAndDeletesTheTickedNotices() throws Exception {
		MyActivity my = MyActivityTest.mine(MainActivityTest.login("gongying"));
		ActivityController<MyCollectionTenderActivity> c = MyActivityTest.open(my, R.id.ll_my_collection_tender,
				MyCollectionTenderActivity.class);
		ListView list = (ListView) c.get().findViewById(R.id.lv_collection);
		await(() -> list.getAdapter() != null);
		// Newest collection first.
		assertEquals("4 3 2 1", ids(list));
		assertEquals("甲醇采购招标公告", ((CollectionBin) list.getAdapter().getItem(0)).getTitle());

		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(DetailsItemForTenderActivity.class.getName(), open.getComponent().getClassName());
		DetelFragmentForTenBin notice = (DetelFragmentForTenBin) open.getSerializableExtra("DetelFragmentForTenBin");
		// Row 1 is notice 3, so the intent carries its DetelFragmentForTenBin with guid gg003 and
		// id 3, plus "back" in backtoactivity.
		assertEquals("gg003 3 back", notice.getGongGaoGuid() + " " + notice.getId() + " " + open.getStringExtra("backtoactivity"));
		// Coming back to the screen reloads the list from the server.
		c.pause().stop().restart().resume();
		await(() -> list.getAdapter().getCount() == 4);

		// nothing ticked: 删除 deletes nothing; then 4 and 2 ticked, 3 ticked and unticked
		c.get().findViewById(R.id.offical_travel_skip_text).performClick();
		c.get().findViewById(R.id.btn_collection_del).performClick();
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
		// Position 0 is notice 4, position 1 is notice 3 (ticked twice, so unticked) and position
		// 2 is notice 2.
		for (int position : new int[] {0, 1, 1, 2}) {
			shadowOf(list).performItemClick(position);
		}
		c.get().findViewById(R.id.btn_collection_del).performClick();
		await(() -> list.getAdapter().getCount() == 2);
		// Edit mode is entered again; the rows left are 3 and 1, so position 1 is notice 1.
		c.get().findViewById(R.id.offical_travel_skip_text).performClick();
		shadowOf(list).performItemClick(1);
		c.get().findViewById(R.id.btn_collection_del).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		c.pause().stop().restart().resume();
		await(() -> list.getAdapter().getCount() == 1);
		// After a reload only notice 3 is still stored.
		assertEquals("3", ids(list));

		// collected elsewhere meanwhile: pulled down, the list shows it
		server.data("tender").getJSONArray("collections").put(new JSONObject().put("id", "15").put("memberid", "2").put("gonggaoguid", "gg005"));
		pull(list, true);
		await(() -> list.getAdapter().getCount() == 2);

		// eleven collected, both pages shown: back from a notice, the list starts at its first page
		for (int id = 6; id <= 14; id++) {
			server.data("tender").getJSONArray("collections").put(new JSONObject().put("id", "" + (10 + id)).put("memberid", "2")
					.put("gonggaoguid", String.format("gg%03d", id)));
		}
		pull(list, true);
		// A page holds ten rows, so the eleventh waits for a pull up.
		await(() -> list.getAdapter().getCount() == 10);
		server.failing = "getCollectionList";
		pull(list, false);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.failing = null; // the failed page comes with the next pull
		pull(list, false);
		await(() -> list.getAdapter().getCount() == 11);
		c.pause().stop().restart().resume();
		// Coming back to the screen shows only the first page again.
		await(() -> list.getAdapter().getCount() == 10);
	}
}
