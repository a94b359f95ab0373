/*
 * Tests the supplier's bid list that the home page's myBidding link opens, along with its per-bid
 * message screen. It holds helpers reused by InvationTenderActivityTest: text builds a row through
 * the adapter, and foot reads the pull-to-refresh foot. pullWhileTheFirstPageComes holds back a
 * tab's first page on the server to check a pull-up made meanwhile. The second test covers refused
 * pages, tab switches that empty the list, deleting from a row's menu, and the held first page.
 */
package com.quarobex.activity.tender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MyMessageActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenAdvanceActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** Logs in and taps the home page's link of this type; returns the screen it opens, set up. */
	static <T extends Activity> T fromHome(String user, String type, Class<T> screen) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.login(user)).setup().get();
		MyMessageActivity page = Robolectric.buildActivity(MyMessageActivity.class, MainActivityTest.tab(main)).setup().get();
		WebView home = (WebView) page.findViewById(R.id.load_webview);
		shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, Contacts.HOMEPAGE_URL + "?type=" + type);
		return MainTenderActivityTest.started(page, screen);
	}

	static String text(ListView list, int row, int id) {
		// getView with no convert view builds the row for any position, on screen or not.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The text of the foot the list's pull-to-refresh layout shows under it. */
	static String foot(ListView list) {
		// Child 2 of the list's parent is taken as the foot's TextView, so the order of that
		// layout's children matters.
		return ((TextView) ((ViewGroup) list.getParent()).getChildAt(2)).getText().toString();
	}

	@Test
	public void bidsPageByPageAndOpeningOneReadsItsMessages() throws Exception {
		OpenAdvanceActivity bids = fromHome("gongying", "myBidding", OpenAdvanceActivity.class);
		ListView list = (ListView) bids.findViewById(R.id.lv_invation_tender1);
		// Ten rows make a first page; the pull-up adds the second page's two, giving twelve.
		await(() -> list.getAdapter() != null && list.getCount() == 10);
		await(() -> bids.findViewById(R.id.tv_tab_invation).getVisibility() == View.VISIBLE);
		assertEquals("EPB-20160316-001", text(list, 0, R.id.tv_title_tender));
		// The new-bid marker shows on the first row until that bid is opened.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_news_tender).getVisibility());

		pull(list, false);
		await(() -> list.getCount() == 12);
		assertEquals("办公用品采购", text(list, 11, R.id.tv_content_tender));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The bid opens for a result, and that result is what reloads the list below.
		Intent open = shadowOf(bids).getNextStartedActivityForResult().intent;
		assertEquals("21", open.getStringExtra("messageType"));
		OpenAfterActivity after = Robolectric.buildActivity(OpenAfterActivity.class, open).setup().get();
		ListView messages = (ListView) after.findViewById(R.id.lv_invation_tender);
		await(() -> messages.getAdapter() != null && messages.getCount() == 2);
		assertEquals("招标文件第三章已澄清，请下载最新版本。", text(messages, 1, R.id.tv_content_tender));
		// the screen marks the bid's messages read on the server
		await(() -> server.data("bids").getJSONArray("reads").toString().contains("{\"memberid\":\"2\",\"id\":\"b2\"}"));

		after.findViewById(R.id.iv_detail_back).performClick();
		// Delivering RESULT_OK to the list screen makes it reload from its first page.
		shadowOf(bids).receiveResult(open, Activity.RESULT_OK, null);
		// back on the list: the first page again, the opened bid no longer new
		await(() -> list.getCount() == 10 && text(list, 0, R.id.tv_title_tender).equals("EPB-20160316-001")
				&& list.getAdapter().getView(0, null, list).findViewById(R.id.iv_news_tender).getVisibility() == View.GONE);
	}

	@Test
	public void aRefusedPageIsAskedAgainAndEachTabShowsOnlyItsOwnBids() throws Exception {
		server.refusing.add("getBidCodeList");
		OpenAdvanceActivity bids = fromHome("gongying", "myBidding", OpenAdvanceActivity.class);
		ListView list = (ListView) bids.findViewById(R.id.lv_invation_tender1);
		await(() -> bids.findViewById(R.id.iv_msg_null).getVisibility() == View.VISIBLE);
		// the refused first page comes with the next pull-up; a refused next page ends the pull-up and comes with the one after
		pull(list, false);
		await(() -> list.getAdapter() != null && list.getCount() == 10);
		// With the second page refused, the pull-up ends with the foot back at its idle text, and
		// the next pull-up asks for the same page and gets its two rows.
		server.refusing.add("getBidCodeList");
		pull(list, false);
		await(() -> foot(list).equals("上拉加载更多"));
		pull(list, false);
		await(() -> list.getCount() == 12);

		// a tab empties the list at once; tapped while another tab loads, it shows only its own bids
		bids.findViewById(R.id.tender_tab_advance).performClick();
		// The tab empties the list before any reply arrives; the after tab, tapped while advance
		// is still loading, then shows its one bid and none of advance's.
		assertEquals(0, list.getCount());
		bids.findViewById(R.id.tender_tab_after).performClick();
		await(() -> list.getCount() == 1);
		assertEquals("EPB-20160225-015", text(list, 0, R.id.tv_title_tender));

		// 删除 in a row's menu after a pull-up loads the tab again from its first page
		pull(list, false);
		await(() -> foot(list).equals("上拉加载更多"));
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
		await(() -> bids.findViewById(R.id.iv_msg_null).getVisibility() == View.VISIBLE);

		pullWhileTheFirstPageComes(() -> list, bids.findViewById(R.id.tender_tab_invation), "getBidCodeList", 12);
	}

	/**
	 * A pull-up on the tab's list (found once the tab shows it) while the first page the tab asks
	 * for is held back adds the next page after it, once.
	 */
	static void pullWhileTheFirstPageComes(Callable<ListView> find, View tab, String call, int rows) throws Exception {
		// held names the call the server holds back, and holding reports when such a request has
		// arrived; holding is reset so that an earlier request does not count.
		server.held = call;
		server.holding = false;
		tab.performClick();
		// the pull-up starts once the first page's request is on its way, with the page it asks for
		await(() -> server.holding && find.call() != null);
		ListView list = find.call();
		pull(list, false);
		// Releasing the hold lets the first page arrive after the pull-up's page was asked for;
		// the count must then equal rows with each page added once, such as 12 for ten plus two.
		server.held = null;
		await(() -> list.getCount() == rows);
		// the next pull-up asks for the page after the second, which is empty
		pull(list, false);
		await(() -> foot(list).equals("上拉加载更多"));
		// The count is unchanged, so no page was added twice.
		assertEquals(rows, list.getCount());
	}
}
