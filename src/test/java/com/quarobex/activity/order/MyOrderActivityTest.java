/*
 * Covers the order list opened from the member page's approval entry rather than from the home
 * tab. It must open at the entry's status with a matching title, and hand the page a token. Reload
 * links must change both the title and the filter, and orders must open in the details screen. The
 * member page is built from the settings tab's intent because Robolectric's TabHost starts no
 * child activity.
 */
package com.quarobex.activity.order;

import static com.quarobex.activity.order.MyExamActivityTest.filter;
import static com.quarobex.activity.order.MyExamActivityTest.next;
import static com.quarobex.activity.order.MyExamActivityTest.page;
import static com.quarobex.activity.order.MyExamActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.my.MyActivity;
import com.quarobex.activity.my.MyOrderActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	@Test
	public void opensOnTheGivenStatusHandsTheTokenAndOpensAnOrder() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, MainActivityTest.login("caigou")).setup().get();
		((RadioButton) m.findViewById(R.id.main_tab_settings)).setChecked(true);
		Intent tab = shadowOf(shadowOf(m.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		MyActivity mine = Robolectric.buildActivity(MyActivity.class, tab).setup().get();
		mine.findViewById(R.id.ll_order_approval).performClick();
		// The list is built from the intent the approval entry started, so it opens at that
		// entry's status.
		MyOrderActivity o = Robolectric.buildActivity(MyOrderActivity.class, next(mine).intent).setup().get();
		WebView w = o.findViewById(R.id.load_webview_my);
		TextView title = o.findViewById(R.id.tv_msg_title);
		assertEquals("待审批", title.getText().toString());
		assertEquals("12", filter(w).getString("orderStatus"));
		tap(w, Contacts.ORDER_LIST_URL + "requestToken");
		// Unlike the home tab, this screen passes only the cookie to getToken, with no further
		// argument.
		assertEquals("javascript:getToken('" + Contacts.cookie + "')", shadowOf(w).getLastLoadedUrl());
		tap(w, Contacts.ORDER_LIST_URL + "action=reload&orderstatus=2");
		// A reload with status 2 changes the title as well as the filter.
		assertEquals("待付款", title.getText().toString());
		assertEquals("2", filter(w).getString("orderStatus"));
		String url = page("订单详情", "detail");
		tap(w, url);
		IntentForResult d = next(o);
		assertEquals(MyExamDetailsActivity.class.getName(), d.intent.getComponent().getClassName());
		assertEquals(url, d.intent.getStringExtra("url"));
		// back from the order, the list comes again
		tap(w, Contacts.ORDER_LIST_URL + "requestToken");
		shadowOf(o).receiveResult(d.intent, Activity.RESULT_OK, null);
		assertEquals("2", filter(w).getString("orderStatus"));
		// a link whose action comes last, or that has none, opens its page too
		for (String link : new String[] {"orderno=DD20160501001&action=detail", "orderno=DD20160501001"}) {
			tap(w, Contacts.ORDER_LIST_URL + link);
			assertEquals(Contacts.ORDER_LIST_URL + link, next(o).intent.getStringExtra("url"));
		}
	}
}
