/*
 * Covers the per-type screen reached from the subscription centre. A subscribed row only toasts,
 * while an unsubscribed row opens the type's messages as a preview. The preview's follow button
 * toggles the subscription on the server, and a message tap, once subscribed, closes both screens
 * back to the 订阅 tab. rows reads a details list as "title time", and a second test checks that
 * rows from a pull-up after a failed first page still appear.
 */
package com.quarobex.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowDetailsActivityTest extends PortalTest {

	@Before
	public void fresh() {
		SubscribeActivityTest.start();
	}

	/**
	 * Like FollowActivityTest.rows, this reads only the child views laid out, after idling the
	 * main looper.
	 */
	static List<String> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(SubscribeActivityTest.text(list.getChildAt(i), R.id.tv_title_tender) + " "
					+ SubscribeActivityTest.text(list.getChildAt(i), R.id.tv_time_tender));
		}
		return out;
	}

	@Test
	public void previewsATypeAndSubscribesFromThere() throws Exception {
		// Key 31 begins with the 3 that 平台公告 is subscribed under below, so ",1,31" grows to
		// ",1,31,3" and shrinks back to ",1,31" with 31 untouched.
		server.data("subscriptions").getJSONArray("types").getJSONObject(1).put("key", "31"); // 价格行情, a key that begins with 3
		server.data("subscriptions").getJSONArray("subscriptions").getJSONObject(0).put("subscribemsgtype", ",1,31");
		ActivityController<SubscribeActivity> c = SubscribeActivityTest.subscriptions("caigou");
		SubscribeActivity s = c.get();
		FollowActivity f = FollowActivityTest.centre(s);
		// the first visit shows the guide; a tap closes it
		View guide = f.findViewById(R.id.animation_for_follow);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		ListView types = (ListView) f.findViewById(R.id.lv_follow);
		// Row 0, 采购公告, is already subscribed, so the tap only toasts and starts nothing.
		shadowOf(types).performItemClick(0);
		assertEquals("该类消息已订阅", ShadowToast.getTextOfLatestToast());
		// Row 2 is not subscribed, so the tap starts the details screen, which is built here from
		// the started intent.
		shadowOf(types).performItemClick(2);
		ActivityController<FollowDetailsActivity> dc = Robolectric.buildActivity(FollowDetailsActivity.class,
				shadowOf(f).getNextStartedActivity()).setup();
		FollowDetailsActivity d = dc.get();

		ListView list = (ListView) d.findViewById(R.id.lv_follow_details);
		await(() -> rows(list).size() == 2);
		// back on the screen: its rows are asked for again, the list laid out meanwhile
		dc.pause().resume();
		SubscribeActivityTest.layout(list);
		await(() -> rows(list).size() == 2);
		assertEquals("平台公告", SubscribeActivityTest.text(d.getWindow().getDecorView(), R.id.tv_my_title));
		assertEquals(Arrays.asList("关于启用新版电子签章的通知 2016-07-02", "平台系统升级通知 2016-07-01"), rows(list));
		TextView follow = (TextView) d.findViewById(R.id.tv_follow);
		// While unsubscribed, the button reads +订  阅 and a message tap toasts instead of opening
		// the message.
		assertEquals("+订  阅", follow.getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals("订阅该类信息\n  可查看详情", ShadowToast.getTextOfLatestToast());

		// Three taps subscribe, unsubscribe and subscribe again; once unsubscribed again the label
		// reads +关  注, not the opening +订  阅.
		follow.performClick();
		await(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals(",1,31,3", FollowActivityTest.subscribed());
		follow.performClick();
		await(() -> "+关  注".equals(follow.getText().toString()));
		assertEquals(",1,31", FollowActivityTest.subscribed());
		follow.performClick();
		await(() -> "取消关注".equals(follow.getText().toString()));
		// subscribed, a message tap goes back to the 订阅 tab, which now has the type
		shadowOf(list).performItemClick(0);
		// Both screens finish; restarting the tab's controller then shows the 平台公告 tab after the
		// other two.
		assertTrue(d.isFinishing() && f.isFinishing());
		c.pause().stop().restart().start().resume();
		View indicator = s.findViewById(R.id.indicator);
		await(() -> MainTenderActivityTest.tabs(indicator).equals(Arrays.asList("采购公告", "价格行情", "平台公告")));
	}

	@Test
	public void rowsPulledUpAfterAFailedFirstPageAreShown() throws Exception {
		FollowActivity f = FollowActivityTest.centre(SubscribeActivityTest.subscriptions("caigou").get());
		f.findViewById(R.id.animation_for_follow).performClick();
		// 平台公告 gone from the catalogue for a while: its first page comes back with status false
		JSONObject type = server.data("subscriptions").getJSONArray("types").getJSONObject(2);
		type.put("key", "9");
		shadowOf((ListView) f.findViewById(R.id.lv_follow)).performItemClick(2);
		FollowDetailsActivity d = MainTenderActivityTest.started(f, FollowDetailsActivity.class);
		// The failed first page ends in this toast rather than in rows.
		await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Restoring key 3 before the pull-up lets that pull bring the type's two rows.
		type.put("key", "3");
		ListView list = (ListView) d.findViewById(R.id.lv_follow_details);
		pull(list, false);
		await(() -> rows(list).size() == 2);
	}
}
