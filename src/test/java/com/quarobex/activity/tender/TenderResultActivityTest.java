/*
 * Checks TenderResultActivity, reached from home as gongying through the registerNotice entry. It
 * covers paging by pull-up, the server's record of reads, the second tab, and recovery when the
 * server refuses getMessage. Each test resets the stub server and starts the main screen before
 * opening the screen.
 */
package com.quarobex.activity.tender;

import static com.quarobex.activity.tender.OpenAdvanceActivityTest.foot;
import static com.quarobex.activity.tender.OpenAdvanceActivityTest.fromHome;
import static com.quarobex.activity.tender.OpenAdvanceActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenderResultActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	@Test
	public void noticesPageByPageAreMarkedReadAndTheChangeTabShowsItsOwn() throws Exception {
		TenderResultActivity notices = fromHome("gongying", "registerNotice", TenderResultActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.lv_invation_tender);
		// The first page holds ten rows; the pull-up below brings the list to twelve, so the
		// second page adds two.
		await(() -> list.getAdapter() != null && list.getCount() == 10);
		assertEquals(View.VISIBLE, notices.findViewById(R.id.tv_tab_invation).getVisibility());
		assertEquals(View.VISIBLE, notices.findViewById(R.id.tv_tab_advance).getVisibility());
		assertEquals("您的会员注册已审核通过。", text(list, 0, R.id.tv_content_tender));
		// the screen marks all registration notices read once a page is shown
		await(() -> server.data("bids").getJSONArray("reads").length() == 3 + 12);

		pull(list, false);
		await(() -> list.getCount() == 12);
		assertEquals("欢迎注册成为平台会员。", text(list, 11, R.id.tv_content_tender));

		notices.findViewById(R.id.tender_tab_advance).performClick();
		assertEquals(View.GONE, notices.findViewById(R.id.tv_tab_advance).getVisibility());
		await(() -> list.getCount() == 2 && text(list, 1, R.id.tv_content_tender).equals("贵公司的法定代表人变更申请已受理。"));
		// The reads grow by two more, the number of rows the second tab shows, so opening that tab
		// marks its notices read as well.
		await(() -> server.data("bids").getJSONArray("reads").length() == 3 + 12 + 2);
	}

	@Test
	public void aRefusedPageIsAskedAgainAndATabShowsOnlyItsOwnNotices() throws Exception {
		// One refusal is used up by one request: the first page fails here, and the next pull-up
		// succeeds.
		server.refusing.add("getMessage");
		TenderResultActivity notices = fromHome("gongying", "registerNotice", TenderResultActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.lv_invation_tender);
		await(() -> notices.findViewById(R.id.iv_msg_null).getVisibility() == View.VISIBLE);
		// the refused first page comes with the next pull-up; a refused next page ends the pull-up and comes with the one after
		pull(list, false);
		await(() -> list.getCount() == 10);
		assertEquals("您的会员注册已审核通过。", text(list, 0, R.id.tv_content_tender));
		server.refusing.add("getMessage");
		pull(list, false);
		// The footer returns to 上拉加载更多 while the count stays at ten, so the refused pull-up ended
		// without adding rows.
		await(() -> foot(list).equals("上拉加载更多"));
		pull(list, false);
		await(() -> list.getCount() == 12);

		// a tab empties the list at once; tapped while the other tab loads, it shows only its own notices
		notices.findViewById(R.id.tender_tab_advance).performClick();
		// Zero is asserted without waiting, so the tab click clears the list's rows at once.
		assertEquals(0, list.getCount());
		notices.findViewById(R.id.tender_tab_invation).performClick();
		await(() -> list.getCount() == 10);
		assertEquals("您的会员注册已审核通过。", text(list, 0, R.id.tv_content_tender));

		OpenAdvanceActivityTest.pullWhileTheFirstPageComes(() -> list, notices.findViewById(R.id.tender_tab_invation), "getMessage", 12);
	}
}
