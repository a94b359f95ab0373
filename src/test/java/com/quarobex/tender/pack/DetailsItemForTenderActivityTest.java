/*
 * Checks DetailsItemForTenderActivity opened from the first row of a hub list as caigou. It covers
 * the summary fields, the body web view behind 详情, 收藏 stored on the server, and the different
 * deadline label of a prequalification notice. open() waits for the row, clicks it and takes the
 * detail screen the hub started.
 */
package com.quarobex.tender.pack;

import static com.quarobex.activity.tender.MainTenderActivityTest.fragment;
import static com.quarobex.activity.tender.MainTenderActivityTest.list;
import static com.quarobex.activity.tender.MainTenderActivityTest.rows;
import static com.quarobex.activity.tender.MainTenderActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.activity.tender.MainTenderActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsItemForTenderActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
		MainTenderActivityTest.tenderStart();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens row of the list shown by the tab fragment's pager. */
	static DetailsItemForTenderActivity open(MainTenderActivity hub, android.support.v4.app.Fragment tab, int pager, int row) throws Exception {
		// Both the adapter's rows and the laid-out children must exceed row, because
		// performItemClick needs getChildAt(row), which is null until that row is on screen.
		await(() -> rows(list(tab, pager)).size() > row && list(tab, pager).getChildCount() > row);
		ListView lv = list(tab, pager);
		lv.performItemClick(lv.getChildAt(row), row, row);
		return started(hub, DetailsItemForTenderActivity.class);
	}

	@Test
	public void showsSummaryAndBodyOfTheNotice() throws Exception {
		MainTenderActivity hub = MainTenderActivityTest.hub("caigou");
		DetailsItemForTenderActivity d = open(hub, fragment(hub, TenderFragment.class), R.id.pager_tender, 0);
		// The summary arrives asynchronously, so a non-empty serial number shows that the fields
		// are filled.
		await(() -> text(d, R.id.serial_number_text).length() > 0);
		assertEquals("ZB2016-016", text(d, R.id.serial_number_text));
		assertEquals("管线改造用无缝钢管一批", text(d, R.id.project_content_text));
		assertEquals("上海市浦东新区", text(d, R.id.bid_location_text));
		assertEquals("无缝钢管", text(d, R.id.name_sum_text));
		assertEquals("招标物资名称、数量:共1个物资", text(d, R.id.count_sum_text));
		// A tender notice labels this field as the sale time of the tender documents; compare the
		// prequalification label asserted at the end.
		assertEquals("招标文件售卖时间:2016-03-25 17:00", text(d, R.id.sell_book_time_text));
		assertEquals("投标截止时间:2016-04-16 09:30", text(d, R.id.bid_time_out_text));

		d.findViewById(R.id.details_info).performClick();
		// The body view may not exist until 详情 is tapped, so the wait checks for the view before
		// checking its loaded data.
		await(() -> d.findViewById(R.id.details_fragment_tender_wv) != null
				&& shadowOf((WebView) d.findViewById(R.id.details_fragment_tender_wv)).getLastLoadDataWithBaseURL() != null);
		WebView body = (WebView) d.findViewById(R.id.details_fragment_tender_wv);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("管线改造用无缝钢管一批"));
		assertEquals("收藏", text(d, R.id.tv_tender_item_text));
		d.findViewById(R.id.tv_tender_item_text).performClick();
		// The label changes to 取消 only after the server answers, and mark confirms the collection
		// is stored for gg001.
		await(() -> "取消".equals(text(d, R.id.tv_tender_item_text)));
		assertNotNull(DetelFragmentForTenTest.mark("collections", "gg001"));

		// a prequalification notice shows its qualification deadline instead
		d.findViewById(R.id.details_activity_back_btn).performClick();
		// open_tender_btn switches the hub to PrequalificationFragment, whose list lives under
		// pager_prequalification.
		hub.findViewById(R.id.open_tender_btn).performClick();
		await(() -> fragment(hub, PrequalificationFragment.class) != null);
		DetailsItemForTenderActivity q = open(hub, fragment(hub, PrequalificationFragment.class), R.id.pager_prequalification, 0);
		await(() -> text(q, R.id.serial_number_text).length() > 0);
		assertEquals("资审文件售卖截止时间:2016-03-28 17:00", text(q, R.id.sell_book_time_text));
	}
}
