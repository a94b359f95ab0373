/*
 * Follows the chain of order pages opened from the order list. A link tapped in the list's WebView
 * starts the details screen, which in turn starts message screens for the notice, the note and the
 * delivery info. opened() checks that the started intent names the expected screen and URL before
 * building it, so each step is verified as it builds the next. The first test also checks how
 * back, the close action and the reload action return to the list and refresh its strip. The
 * second covers links with the title or action missing or placed last.
 */
package com.quarobex.activity.order;

import static com.quarobex.activity.order.MyExamActivityTest.badge;
import static com.quarobex.activity.order.MyExamActivityTest.filter;
import static com.quarobex.activity.order.MyExamActivityTest.icon;
import static com.quarobex.activity.order.MyExamActivityTest.next;
import static com.quarobex.activity.order.MyExamActivityTest.orders;
import static com.quarobex.activity.order.MyExamActivityTest.page;
import static com.quarobex.activity.order.MyExamActivityTest.strip;
import static com.quarobex.activity.order.MyExamActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MyExamDetailsActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	@After
	public void leave() {
		// The list is opened through MyExamActivityTest.orders, so its controller must be torn
		// down here as well.
		MyExamActivityTest.close();
	}

	/** The screen the last link started, its page loaded. */
	private static <T extends Activity> T opened(Activity from, Class<T> type, String url) {
		Intent i = next(from).intent;
		assertEquals(type.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
		// The screen is built from the very intent the previous screen started, carrying its url
		// extra.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_msg_title)).getText().toString();
	}

	private static WebView web(Activity a) {
		// The details and message screens keep their WebView under different ids; any other
		// activity falls to the message id.
		return a.findViewById(a instanceof MyExamDetailsActivity ? R.id.load_webview_detalis : R.id.load_webview_message);
	}

	@Test
	public void orderPagesOpenInTurnWithTheirTitlesAndBackOrCloseReturns() throws Exception {
		MyExamActivity list = orders("caigou");
		String url = page("订单详情", "detail");
		tap(list.findViewById(R.id.load_webview_exam), url);
		MyExamDetailsActivity detail = opened(list, MyExamDetailsActivity.class, url);
		assertEquals("订单详情", title(detail));
		// The details screen loads exactly the URL it was started with.
		assertEquals(url, shadowOf(web(detail)).getLastLoadedUrl());
		// the delivery notice, its delivery note and the delivery info open in turn
		tap(web(detail), url = page("编辑发货通知单", "notice"));
		MyExamMessageActivity notice = opened(detail, MyExamMessageActivity.class, url);
		assertEquals("编辑发货通知单", title(notice));
		tap(web(notice), url = page("发货单", "list"));
		MyExamMessageActivity note = opened(notice, MyExamMessageActivity.class, url);
		assertEquals("发货单", title(note));
		tap(web(note), url = page("发货信息", "info"));
		MyExamMessageActivity info = opened(note, MyExamMessageActivity.class, url);
		assertEquals("发货信息", title(info));
		assertEquals(url, shadowOf(web(info)).getLastLoadedUrl());
		// back leaves a page without history; 完成 closes the notice and the order under it
		info.findViewById(R.id.btn_msg_title).performClick();
		assertTrue(info.isFinishing());
		// Back on a page with no history finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The close action on the notice finishes both the notice and the details screen under it.
		tap(web(notice), Contacts.ORDER_LIST_URL + "action=close&orderno=DD20160501001");
		assertTrue(notice.isFinishing());
		assertTrue(detail.isFinishing());
		// an order's "返回订单列表" returns to the list at its status, whose counts come again:
		// first from the list as first shown (全部), then with the 待发货 tab chosen, the page's
		// own 待收货 tab, then an order
		WebView w = list.findViewById(R.id.load_webview_exam);
		tap(w, url = page("订单详情", "detail"));
		MyExamDetailsActivity first = opened(list, MyExamDetailsActivity.class, url);
		tap(web(first), Contacts.ORDER_LIST_URL + "action=reload&orderstatus=12");
		// The list gets the result by hand, with result code 1 and the details screen's result
		// intent. The list then reloads at status 12 and highlights cell 2.
		shadowOf(list).receiveResult(first.getIntent(), 1, shadowOf(first).getResultIntent());
		await(() -> icon(list, 2) == R.drawable.approval_true);
		assertEquals(12, filter(w).getInt("orderStatus"));
		// The current cell view is kept because the strip is rebuilt when counts arrive, so a
		// different child at index 3 proves the counts came.
		View shown = strip(list).getChildAt(3);
		strip(list).getChildAt(3).performClick();
		await(() -> strip(list).getChildAt(3) != shown); // the counts the tab asked for came
		tap(w, Contacts.ORDER_LIST_URL + "action=reload&orderstatus=4");
		await(() -> icon(list, 4) == R.drawable.receipt_true); // and those of the page's reload
		tap(w, url = page("订单详情", "detail"));
		MyExamDetailsActivity again = opened(list, MyExamDetailsActivity.class, url);
		tap(web(again), Contacts.ORDER_LIST_URL + "action=reload&orderstatus=12");
		// A reload from a details screen finishes it. ORDER_SCREEN_PSITION holds the cell index 2,
		// not the status 12.
		assertTrue(again.isFinishing());
		assertEquals(2, Contacts.ORDER_SCREEN_PSITION);
		// Moving the second order to status 12 raises the badge of cell 2 to 3 on the next
		// refresh.
		server.data("orders").getJSONArray("orders").getJSONObject(1).put("status", 12);
		shadowOf(list).receiveResult(again.getIntent(), 1, shadowOf(again).getResultIntent());
		await(() -> "3".equals(badge(list, 2)) && icon(list, 2) == R.drawable.approval_true);
		assertEquals(12, filter(w).getInt("orderStatus"));
	}

	@Test
	public void linksWithoutTitleOrActionOrWithThemLastOpenTheirScreensAndClose() throws Exception {
		// an order link with its action last and no title; its notice with no action and the title last
		MyExamActivity list = orders("caigou");
		String url = Contacts.ORDER_LIST_URL + "orderno=DD20160501001&action=detail";
		tap(list.findViewById(R.id.load_webview_exam), url);
		MyExamDetailsActivity detail = opened(list, MyExamDetailsActivity.class, url);
		// Robolectric loads no page, so page-finished and the received title are fired by hand.
		shadowOf(web(detail)).getWebViewClient().onPageFinished(web(detail), url);
		shadowOf(web(detail)).getWebChromeClient().onReceivedTitle(web(detail), "订单详情");
		// The title is encoded as page() encodes it, but placed last and with no action.
		String name = URLEncoder.encode(Base64.encodeToString("编辑发货通知单".getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
		tap(web(detail), url = Contacts.ORDER_LIST_URL + "orderno=DD20160501001&title=" + name);
		MyExamMessageActivity notice = opened(detail, MyExamMessageActivity.class, url);
		assertEquals("编辑发货通知单", title(notice));
		// With the action last, close still finishes both the notice and the details screen.
		tap(web(notice), Contacts.ORDER_LIST_URL + "orderno=DD20160501001&action=close");
		assertTrue(notice.isFinishing());
		assertTrue(detail.isFinishing());
	}
}
