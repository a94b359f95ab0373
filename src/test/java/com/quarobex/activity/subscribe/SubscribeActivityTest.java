/*
 * Tests the 订阅 tab, which has one pager page per subscribed type, each a paged message list whose
 * rows can be collected, uncollected and opened. Its helpers are shared by the other subscription
 * tests. start gives a fresh process state, subscriptions logs a member in and opens the tab, and
 * list finds a page's list by the pager's fragment tag. rows reads the rows on screen, and layout
 * replays a finger pull's layout pass. list returns null while the tab is still filling in, so
 * conditions passed to await stay false until the page exists.
 */
package com.quarobex.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.DetailsMessageActivity;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.my.MyCollectionActivityTest;
import com.quarobex.activity.tender.MainTenderActivityTest;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.CacheUitls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest extends PortalTest {

	@Before
	public void fresh() {
		start();
	}

	/** A new process with fresh data: no subscription pages cached yet. */
	static void start() {
		server.reset();
		MainActivityTest.start();
		// The subscription page cache is static; clearing it makes the tab build its pages anew
		// rather than reuse those of an earlier test.
		CacheUitls.cacheSubscriberFragment.clear();
	}

	/** The 订阅 tab of the home screen for the member logged in as user. */
	static ActivityController<SubscribeActivity> subscriptions(String user) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.login(user)).setup().get();
		((RadioButton) main.findViewById(R.id.main_tab_message)).setChecked(true);
		return Robolectric.buildActivity(SubscribeActivity.class, MainActivityTest.tab(main)).setup();
	}

	/** The message list of the pager's page at position. */
	static ListView list(SubscribeActivity s, int position) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) s.findViewById(R.id.pager)).getAdapter();
		long id;
		try {
			id = pages.getItemId(position);
		} catch (IndexOutOfBoundsException stillFilling) { // the screen fills its type list on a thread of its own
			return null;
		}
		// FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
		// the item id; a page not yet made, or not yet given a view, yields null.
		Fragment page = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + id);
		return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.lv_subscribe);
	}

	/** Each row on screen as "title (comments) 收藏|取消". */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		shadowOf(Looper.getMainLooper()).idle();
		// A null list gives an empty result, so callers can wait on a page that does not exist
		// yet.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), R.id.tv_subfragment_item_title) + " "
					+ text(list.getChildAt(i), R.id.tv_subfragment_item_message)
					+ text(list.getChildAt(i), R.id.tv_subfragment_item_subscribe).trim());
		}
		return out;
	}

	/** A finger pull moves v (a layout without a measure), then the next frame measures and lays it out. */
	static void layout(View v) {
		// Shifting down by one pixel and back leaves the view where it was, but the requestLayout
		// and exact measure in between run one full pass, as a frame after a pull would.
		v.layout(v.getLeft(), v.getTop() + 1, v.getRight(), v.getBottom() + 1);
		v.requestLayout();
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop() - 1, v.getRight(), v.getBottom() - 1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void tabPerSubscribedTypeListsPagesCollectsAndOpens() throws Exception {
		ActivityController<SubscribeActivity> c = subscriptions("caigou");
		SubscribeActivity s = c.get();
		View indicator = s.findViewById(R.id.indicator);
		await(() -> rows(list(s, 0)).size() > 0);
		assertEquals(Arrays.asList("采购公告", "价格行情"), MainTenderActivityTest.tabs(indicator));
		ListView list = list(s, 0);
		assertEquals("苯酚年度集中采购公告（第12批） (0)收藏", rows(list).get(0));
		// Ten rows make the first page; the pull-up below adds the second page's two, making
		// twelve.
		assertEquals(10, list.getAdapter().getCount());

		pull(list, false);
		await(() -> list.getAdapter().getCount() == 12);
		// Selecting 11 scrolls so that the last row becomes a child view, because rows reads only
		// children.
		list.setSelection(11);
		List<String> end = rows(list);
		assertEquals("聚乙烯年度集中采购公告（第1批） (1)取消", end.get(end.size() - 1));

		// uncollect the last (101), then collect the first (112)
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_subfragment_item_subscribe).performClick();
		await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// These are the member's collected ids, read back from the server: uncollecting 101 left
		// 113, and collecting 112 appends it.
		assertEquals("113", MyCollectionActivityTest.collected());
		end = rows(list);
		assertEquals("聚乙烯年度集中采购公告（第1批） (1)收藏", end.get(end.size() - 1));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.tv_subfragment_item_subscribe).performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("113 112", MyCollectionActivityTest.collected());
		assertEquals("苯酚年度集中采购公告（第12批） (0)取消", rows(list).get(0));

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(DetailsMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("112", open.getStringExtra("announcementId"));
		assertEquals("0", open.getStringExtra("collected"));
		DetailsMessageActivity details = Robolectric.buildActivity(DetailsMessageActivity.class, open).setup().get();
		await(() -> "苯酚年度集中采购公告（第12批）".equals(text(details.getWindow().getDecorView(), R.id.tv_my_title)));

		MainTenderActivityTest.tap(indicator, "价格行情");
		await(() -> rows(list(s, 1)).size() == 3);
		assertEquals("本周聚烯烃价格小幅上涨 (0)取消", rows(list(s, 1)).get(2));

		// back on the tab, its pages made again: 采购公告 shows its first page
		c.pause().resume();
		await(() -> list(s, 0) != null && list(s, 0).getAdapter() != null && list(s, 0).getAdapter().getCount() == 10);

		// back once more with the session gone: the login screen opens, the tabs still laid out whole
		server.reset();
		c.pause().resume();
		await(() -> shadowOf(s).getNextStartedActivity() != null);
		layout(s.findViewById(R.id.pager));
	}
}
