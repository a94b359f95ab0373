/*
 * Checks the rows of the hub's tender list as caigou. It covers read and unread backgrounds, 收藏
 * and 取消 recorded on the stub server, opening a notice, paging with pull-up and pull-down, and
 * reloading after tab switches. Its helpers mark, background and collect are also used by the
 * condition and detail tests.
 */
package com.quarobex.tender.pack;

import static com.quarobex.activity.tender.MainTenderActivityTest.fragment;
import static com.quarobex.activity.tender.MainTenderActivityTest.list;
import static com.quarobex.activity.tender.MainTenderActivityTest.rows;
import static com.quarobex.activity.tender.MainTenderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.activity.tender.MainTenderActivityTest;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetelFragmentForTenTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
		MainTenderActivityTest.tenderStart();
	}

	/** The member's entry of the portal's tender list ("reads" or "collections") for the notice, or null. */
	static JSONObject mark(String list, String guid) throws Exception {
		JSONArray all = server.data("tender").getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			// An entry counts only when its gonggaoguid matches and its memberid is "1"; the first
			// such entry is returned, or null if there is none.
			if (all.getJSONObject(i).optString("gonggaoguid").equals(guid) && all.getJSONObject(i).optString("memberid").equals("1")) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	static int background(View row) {
		// The cast expects the row's background to be a plain ColorDrawable; any other drawable
		// fails the test with a ClassCastException.
		return ((ColorDrawable) row.findViewById(R.id.back_for_read_or_no_read_llayout).getBackground()).getColor();
	}

	static String collect(View row) {
		return ((TextView) row.findViewById(R.id.tv_detelfragment_item_coll)).getText().toString();
	}

	@Test
	public void pagesMarksReadTogglesFavouriteAndOpensANotice() throws Exception {
		MainTenderActivity hub = MainTenderActivityTest.hub("caigou");
		TenderFragment tender = fragment(hub, TenderFragment.class);
		await(() -> rows(list(tender, R.id.pager_tender)).size() == 10 && list(tender, R.id.pager_tender).getChildCount() > 1);
		ListView lv = list(tender, R.id.pager_tender);
		int white = hub.getResources().getColor(R.color.white);
		int read = hub.getResources().getColor(R.color.item_tender_for_color);
		// gg001 unread and not collected, gg002 collected, gg004 read
		assertEquals(white, background(lv.getChildAt(0)));
		// Row 3 is drawn through the adapter because it may not be laid out on screen.
		assertEquals(read, background(lv.getAdapter().getView(3, null, lv)));
		assertEquals("收藏", collect(lv.getChildAt(0)));
		assertEquals("取消", collect(lv.getChildAt(1)));

		lv.getChildAt(0).findViewById(R.id.ll_detelfragment_item_coll).performClick();
		await(() -> "取消".equals(collect(lv.getChildAt(0))));
		assertNotNull(mark("collections", "gg001"));
		// A second tap removes the collection, shows 取消成功 and deletes the server entry.
		lv.getChildAt(0).findViewById(R.id.ll_detelfragment_item_coll).performClick();
		await(() -> "收藏".equals(collect(lv.getChildAt(0))));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertNull(mark("collections", "gg001"));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		DetelFragmentForTenBin opened = (DetelFragmentForTenBin) shadowOf(hub).getNextStartedActivity()
				.getSerializableExtra("DetelFragmentForTenBin");
		assertEquals("gg001", opened.getGongGaoGuid());
		// Opening the notice also marks it read: the row turns to the read color, and a reads
		// entry appears.
		await(() -> background(lv.getChildAt(0)) == read);
		assertNotNull(mark("reads", "gg001"));

		// 11 effective tender notices: a second page of one, then none
		pull(lv, false);
		await(() -> rows(lv).size() == 11);
		assertEquals("闸阀", rows(lv).get(10));
		pull(lv, false);
		// A third pull-up finds nothing, shows 没有更多数据了 and keeps eleven rows.
		await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(lv).size());
		// Pull-down reloads from the first page, back to ten rows, and the pull-up after it
		// fetches page two again.
		pull(lv, true);
		await(() -> rows(lv).size() == 10);
		pull(lv, false);
		await(() -> rows(lv).size() == 11);

		// two tabs away the page's view goes; back again, it shows its first page anew
		View indicator = tender.getView().findViewById(R.id.indicator_tender);
		tap(indicator, "钢管");
		tap(indicator, "泵阀");
		// The pager's list is looked up again, now showing the five rows of 泵阀.
		await(() -> rows(list(tender, R.id.pager_tender)).size() == 5);
		tap(indicator, "所有业务");
		// Back on 所有业务 the list holds ten rows, not the eleven it had, so the page was rebuilt
		// from its first page.
		await(() -> rows(list(tender, R.id.pager_tender)).size() == 10);
	}
}
