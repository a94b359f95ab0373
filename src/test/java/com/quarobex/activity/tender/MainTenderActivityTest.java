/*
 * Tests the tender hub that the home page's 招标公告 link opens, and holds the helpers the other
 * screen tests use. hub logs in and follows that link, and started builds whatever activity the
 * last one started. fragment, tabs, tap, list and rows find the hub's fragments, a
 * TabPageIndicator's tab titles and a pager page's notice rows. The test walks the followed
 * categories' tabs, the 资格预审 fragment and the switch to PublicTenderFragment.
 */
package com.quarobex.activity.tender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.home.MyMessageActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.tender.pack.PrequalificationFragment;
import com.quarobex.tender.pack.PublicTenderFragment;
import com.quarobex.tender.pack.TenderFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTenderActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
		tenderStart();
	}

	/** The tender screens' static state as at class load (a new process). */
	public static void tenderStart() {
		// These fields are static and outlive an activity; without resetting them, one test would
		// start on the tab and selections another test left.
		Contacts.FRAGMENTTAG = 0;
		Contacts.FRAGMENTBOOLTAG = false;
		Contacts.TOATTENTIONCONDITION = 0;
		Contacts.EFFECTIVEFLAG = true;
		Contacts.isSelectedTenderUnit.clear();
		Contacts.isSelectedTenderForOrg.clear();
		Contacts.isSelectedAnnonectmentBin.clear();
		Contacts.fistnodeoot.clear();
	}

	/** Logs in and taps the home page's 招标公告 link; returns the hub it opens, set up. */
	public static MainTenderActivity hub(String user) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.login(user)).setup().get();
		MyMessageActivity page = Robolectric.buildActivity(MyMessageActivity.class, MainActivityTest.tab(main)).setup().get();
		WebView home = (WebView) page.findViewById(R.id.load_webview);
		// Calling the WebView client's shouldOverrideUrlLoading with the home URL and a type query
		// does what tapping the link in the page would, starting the hub.
		shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, Contacts.HOMEPAGE_URL + "?type=biddingAnnouncement");
		return started(page, MainTenderActivity.class);
	}

	/** The activity of class c that a started, set up. */
	public static <T extends android.app.Activity> T started(android.app.Activity a, Class<T> c) {
		// If a has started nothing, the null intent fails with NullPointerException; an intent for
		// a different class fails the assertion.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The fragment of class c the activity shows. */
	public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
		// Only fragments added directly to the activity are searched; the result is null until one
		// of class c is there.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		return null;
	}

	/** The titles of a TabPageIndicator's tabs. */
	public static List<String> tabs(View indicator) {
		List<String> out = new ArrayList<String>();
		// The indicator's first child is the strip holding one TextView per tab, in tab order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			out.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return out;
	}

	/** Taps the indicator's tab with this title. */
	public static void tap(View indicator, String title) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
		// A title not among the tabs gives index -1, for which getChildAt returns null and the
		// click throws.
		strip.getChildAt(tabs(indicator).indexOf(title)).performClick();
	}

	/** The notice list of the pager's current page (pages are DetelFragmentForTen in the tab fragment). */
	public static ListView list(Fragment tab, int pager) {
		// Only the current pager item's page is looked up, by the tag FragmentPagerAdapter gives
		// it, in the tab fragment's child manager; a missing page or view throws.
		int item = ((android.support.v4.view.ViewPager) tab.getView().findViewById(pager)).getCurrentItem();
		Fragment page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + item);
		return (ListView) page.getView().findViewById(R.id.lv_detel_fragment1);
	}

	/** The titles shown by the list's rows (as many as the list has been told of). */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Rows are built from the adapter for every position, so rows off screen count too, unlike
		// the subscription tests' rows.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.tv_detelfragment_item_title)).getText().toString());
		}
		return out;
	}

	@Test
	public void tabsShowFollowedCategoriesEachAPageOfNotices() throws Exception {
		MainTenderActivity hub = hub("caigou");
		TenderFragment tender = fragment(hub, TenderFragment.class);
		View indicator = tender.getView().findViewById(R.id.indicator_tender);
		// The first tab shows a first page of ten notices; 钢管 below has three.
		await(() -> tabs(indicator).size() == 4 && rows(list(tender, R.id.pager_tender)).size() == 10);
		assertEquals(Arrays.asList("所有业务", "钢管", "泵阀", "本单位"), tabs(indicator));
		assertEquals("无缝钢管", rows(list(tender, R.id.pager_tender)).get(0));
		tap(indicator, "钢管");
		await(() -> rows(list(tender, R.id.pager_tender)).size() == 3);
		assertEquals(Arrays.asList("无缝钢管", "焊接钢管", "无缝钢管"), rows(list(tender, R.id.pager_tender)));
		// 更多 names the tab shown
		tender.getView().findViewById(R.id.tv_tender_more).performClick();
		// titlepostion carries the index of the tab shown, which is 1 for 钢管.
		assertEquals(1, shadowOf(hub).getNextStartedActivity().getIntExtra("titlepostion", -1));

		// 资格预审: only 钢管 follows prequalification notices too
		hub.findViewById(R.id.open_tender_btn).performClick();
		await(() -> fragment(hub, PrequalificationFragment.class) != null);
		PrequalificationFragment pre = fragment(hub, PrequalificationFragment.class);
		View preIndicator = pre.getView().findViewById(R.id.indicator_prequalification);
		await(() -> tabs(preIndicator).size() == 2 && rows(list(pre, R.id.pager_prequalification)).size() == 3);
		assertEquals(Arrays.asList("所有业务", "钢管"), tabs(preIndicator));
		assertEquals(Arrays.asList("离心泵", "无缝钢管、焊接钢管", "甲醇"), rows(list(pre, R.id.pager_prequalification)));
		tap(preIndicator, "钢管");
		await(() -> rows(list(pre, R.id.pager_prequalification)).size() == 1);
		// contral_for_dra_recycle shows with the 资格预审 fragment and hides once PublicTenderFragment
		// is shown.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.contral_for_dra_recycle).getVisibility());

		hub.findViewById(R.id.prequalification_btn).performClick();
		await(() -> fragment(hub, PublicTenderFragment.class) != null && fragment(hub, PublicTenderFragment.class).isVisible());
		assertEquals(View.GONE, hub.findViewById(R.id.contral_for_dra_recycle).getVisibility());
		assertFalse(tender.isVisible() || pre.isVisible());
	}
}
