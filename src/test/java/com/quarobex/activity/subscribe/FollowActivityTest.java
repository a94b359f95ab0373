/*
 * Drives the subscription centre that the 订阅 tab's 更多 opens. It reads the type rows as "name
 * button", taps the row buttons, and checks both the toast and the comma-led key string the server
 * keeps for caigou. It then brings the tab back and checks that its tabs and pages follow the new
 * keys. centre, rows, subscribed and tapButton are reused by FollowDetailsActivityTest, and each
 * test first runs SubscribeActivityTest.start, so server data edited by one test and cached
 * subscription pages never carry over.
 */
package com.quarobex.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quarobex.PortalTest;
import com.quarobex.activity.tender.MainTenderActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest extends PortalTest {

	@Before
	public void fresh() {
		SubscribeActivityTest.start();
	}

	/** The subscription centre opened by the 订阅 tab's "更多", with its list shown. */
	static FollowActivity centre(SubscribeActivity s) throws Exception {
		s.findViewById(R.id.tv_subscribe_more).performClick();
		FollowActivity f = MainTenderActivityTest.started(s, FollowActivity.class);
		// Four is the number of types in the server's catalogue, as the row assertion in the test
		// shows; waiting on it lets the centre finish loading its list.
		await(() -> rows(f).size() == 4);
		return f;
	}

	/** Each type row on screen as "name button". */
	static List<String> rows(FollowActivity f) {
		// Idling the main looper first runs the posted adapter updates, so the children read here
		// reflect the latest data.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) f.findViewById(R.id.lv_follow);
		List<String> out = new ArrayList<String>();
		// Only child views, the rows laid out on screen, are read, so a row scrolled out of view
		// is missing from the result.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(SubscribeActivityTest.text(list.getChildAt(i), R.id.tv_follow_item) + " "
					+ SubscribeActivityTest.text(list.getChildAt(i), R.id.tv_follow_item_subsctibe));
		}
		return out;
	}

	/** The type keys caigou subscribes to, as the server keeps them. */
	static String subscribed() throws Exception {
		return ((JSONObject) server.data("subscriptions").getJSONArray("subscriptions").get(0)).getString("subscribemsgtype");
	}

	/**
	 * The row index is a child index, which equals the list position only while the list is
	 * scrolled to its top.
	 */
	static void tapButton(FollowActivity f, int row) {
		((ListView) f.findViewById(R.id.lv_follow)).getChildAt(row).findViewById(R.id.tv_follow_item_subsctibe).performClick();
	}

	@Test
	public void subscribesAndUnsubscribesAndTheTabsFollow() throws Exception {
		// With key 10 beside key 1, the assertions below show that adding 10 and then removing 1
		// leave each other whole: ",1,2" becomes ",1,2,10", then ",2,10".
		server.data("subscriptions").getJSONArray("types").getJSONObject(2).put("key", "10"); // 平台公告, a key that begins with 1
		ActivityController<SubscribeActivity> c = SubscribeActivityTest.subscriptions("caigou");
		SubscribeActivity s = c.get();
		await(() -> SubscribeActivityTest.rows(SubscribeActivityTest.list(s, 0)).size() > 0);
		FollowActivity f = centre(s);
		assertEquals(Arrays.asList("采购公告 取消订阅", "价格行情 取消订阅", "平台公告 +订阅", "网站公告 +订阅"), rows(f));

		tapButton(f, 2);
		await(() -> "已订阅".equals(ShadowToast.getTextOfLatestToast()) && rows(f).contains("平台公告 取消订阅"));
		assertEquals(",1,2,10", subscribed());
		assertEquals("平台公告 取消订阅", rows(f).get(2));
		tapButton(f, 0);
		await(() -> "取消订阅成功".equals(ShadowToast.getTextOfLatestToast()) && rows(f).contains("采购公告 +订阅"));
		assertEquals(",2,10", subscribed());
		assertEquals("采购公告 +订阅", rows(f).get(0));
		// back from a type's details: the list is loaded again, laid out meanwhile
		shadowOf(f).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		SubscribeActivityTest.layout(f.findViewById(R.id.lv_follow));
		await(() -> rows(f).size() == 4);

		// back on the 订阅 tab: its tabs and pages are the subscribed types now
		f.findViewById(R.id.btn_my_title).performClick();
		// Back closes the centre; cycling the tab's controller through stop and restart makes the
		// tab reload its types from the server.
		c.pause().stop().restart().start().resume();
		View indicator = s.findViewById(R.id.indicator);
		// The tabs match ",2,10", since 采购公告 went with key 1.
		await(() -> MainTenderActivityTest.tabs(indicator).equals(Arrays.asList("价格行情", "平台公告")));
		await(() -> SubscribeActivityTest.rows(SubscribeActivityTest.list(s, 0)).size() == 3);
		assertEquals("芳烃市场月度回顾 (0)收藏", SubscribeActivityTest.rows(SubscribeActivityTest.list(s, 0)).get(0));
		MainTenderActivityTest.tap(indicator, "平台公告");
		await(() -> SubscribeActivityTest.rows(SubscribeActivityTest.list(s, 1)).size() == 2);
		assertEquals("关于启用新版电子签章的通知 (0)收藏", SubscribeActivityTest.rows(SubscribeActivityTest.list(s, 1)).get(0));
	}
}
