/*
 * Checks the supplier's three message tabs of the tender hub. Each tab is a fragment nested in a
 * tab fragment, found by class with view and list. Each loads its messages and marks them read on
 * the server, and each recovers from a refused getMessage page through the pull-up. Each also adds
 * every page once when a pull-up comes while its first page is held back.
 */
package com.quarobex.activity.tender;

import static com.quarobex.activity.tender.OpenAdvanceActivityTest.foot;
import static com.quarobex.activity.tender.OpenAdvanceActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvationTenderActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
		// tenderStart resets the static Contacts state the tender screens keep, so each test
		// starts as in a new process.
		MainTenderActivityTest.tenderStart();
	}

	/** The view of the hub's message fragment of this class (a child of its tab fragment), once added. */
	static View view(MainTenderActivity hub, Class<? extends Fragment> type) {
		// Message fragments live in the child fragment managers of the hub's tab fragments, so
		// both levels are searched; the first instance that has a view wins.
		for (Fragment tab : hub.getSupportFragmentManager().getFragments()) {
			for (Fragment f : tab.getChildFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					return f.getView();
				}
			}
		}
		return null;
	}

	static ListView list(MainTenderActivity hub, Class<? extends Fragment> type) {
		View v = view(hub, type);
		return v == null ? null : (ListView) v.findViewById(R.id.lv_invation_tender);
	}

	@Test
	public void eachTypeListsItsMessagesAndMarksThemRead() throws Exception {
		MainTenderActivity hub = MainTenderActivityTest.hub("gongying");
		hub.findViewById(R.id.prequalification_btn).performClick();
		await(() -> list(hub, InvationTenderActivity.class) != null && list(hub, InvationTenderActivity.class).getCount() == 3);
		ListView invited = list(hub, InvationTenderActivity.class);
		assertEquals("贵公司受邀参加“厂区照明改造”项目投标，请于3月25日前确认。", text(invited, 0, R.id.tv_content_tender));
		// Each message shown is marked read: the reads array grows by 3 here, then by 2 and 1 as
		// the next tabs show their messages.
		await(() -> server.data("bids").getJSONArray("reads").length() == 3 + 3);

		hub.findViewById(R.id.public_tender_tab_advance).performClick();
		await(() -> list(hub, InvationTederFragment.class) != null && list(hub, InvationTederFragment.class).getCount() == 2);
		assertEquals("“中厚板采购”项目资格预审文件已更新。", text(list(hub, InvationTederFragment.class), 1, R.id.tv_content_tender));
		hub.findViewById(R.id.public_tender_tab_after).performClick();
		await(() -> list(hub, InvationFragmentAfter.class) != null && list(hub, InvationFragmentAfter.class).getCount() == 1);
		await(() -> server.data("bids").getJSONArray("reads").length() == 3 + 3 + 2 + 1);
	}

	@Test
	public void eachTypeAsksARefusedPageAgainWithThePullUp() throws Exception {
		MainTenderActivity hub = MainTenderActivityTest.hub("gongying");
		int[] tabs = { R.id.prequalification_btn, R.id.public_tender_tab_advance, R.id.public_tender_tab_after };
		Class<?>[] types = { InvationTenderActivity.class, InvationTederFragment.class, InvationFragmentAfter.class };
		int[] rows = { 3, 2, 1 };
		for (int i = 0; i < 3; i++) {
			// asSubclass is needed because the array holds plain Class<?> values.
			Class<? extends Fragment> type = types[i].asSubclass(Fragment.class);
			int n = rows[i];
			// Adding the call name to refusing makes the server refuse the next getMessage, so the
			// tab first shows its empty image.
			server.refusing.add("getMessage");
			hub.findViewById(tabs[i]).performClick();
			await(() -> view(hub, type) != null && view(hub, type).findViewById(R.id.iv_msg_null).getVisibility() == View.VISIBLE);
			// the refused first page comes with the pull-up; a refused next page ends the pull-up
			ListView list = list(hub, type);
			pull(list, false);
			await(() -> list.getCount() == n);
			server.refusing.add("getMessage");
			pull(list, false);
			await(() -> foot(list).equals("上拉加载更多"));
		}
	}

	@Test
	public void aPullUpWhileTheFirstPageIsComingAddsEachPageOnce() throws Exception {
		JSONArray all = server.data("bids").getJSONArray("messages");
		for (int i = 0; i < 30; i++) {
			// Thirty extra messages of types 11, 12 and 13 in turn, ten of each, put one full
			// extra page on each tab: 3 + 10, 2 + 10 and 1 + 10 rows.
			all.put(new JSONObject().put("id", "x" + i).put("messageType", "1" + (1 + i % 3)).put("mailContent", "消息" + i));
		}
		MainTenderActivity hub = MainTenderActivityTest.hub("gongying");
		int[] tabs = { R.id.prequalification_btn, R.id.public_tender_tab_advance, R.id.public_tender_tab_after };
		Class<?>[] types = { InvationTenderActivity.class, InvationTederFragment.class, InvationFragmentAfter.class };
		int[] rows = { 13, 12, 11 };
		for (int i = 0; i < 3; i++) {
			Class<? extends Fragment> type = types[i].asSubclass(Fragment.class);
			OpenAdvanceActivityTest.pullWhileTheFirstPageComes(() -> list(hub, type), hub.findViewById(tabs[i]), "getMessage", rows[i]);
		}
	}
}
