/*
 * Tests the order tab of the home screen, which has a strip of status cells with count badges
 * above a WebView showing the order list. orders() builds the home screen, checks the order tab
 * and builds the tab's activity by hand from the tab spec's intent. It keeps that activity's
 * controller in the static field tab, so close() can take it through pause, stop and destroy after
 * each test. The other helpers read the strip, decode the filter the list URL carries, and build
 * links the way the order pages do. tap() feeds those links straight to the screen's
 * WebViewClient, and the other order test classes reuse these helpers statically.
 */
package com.quarobex.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MyExamActivityTest extends PortalTest {

	private static ActivityController<MyExamActivity> tab;

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	@After
	public void leave() {
		close();
	}

	/** The "我的订单" tab of a member's home screen, its status strip filled (Robolectric's TabHost starts no child). */
	static MyExamActivity orders(String user) throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, MainActivityTest.login(user)).setup().get();
		((RadioButton) m.findViewById(R.id.main_tab_myExam)).setChecked(true);
		tab = Robolectric.buildActivity(MyExamActivity.class, shadowOf(shadowOf(m.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		MyExamActivity a = tab.setup().get();
		// The strip fills once the counts arrive, so returning earlier would let tests read an
		// empty strip.
		await(() -> strip(a).getChildCount() > 0);
		return a;
	}

	/** Closes the tab, which leaves the EventBus, as the app does. */
	static void close() {
		if (tab != null) {
			tab.pause().stop().destroy();
		}
		// Cleared even when already null, so a second close() does nothing.
		tab = null;
	}

	static ViewGroup strip(MyExamActivity a) {
		// The strip is the first child of lv_exam, and status cell i is its child i.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.lv_exam)).getChildAt(0);
	}

	static String badge(MyExamActivity a, int i) {
		TextView t = strip(a).getChildAt(i).findViewById(R.id.tv_order_conext);
		// A hidden badge reads as "", so a status with no count compares equal to the empty
		// string, as cell 6 does below.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The icon the strip shows for status i. */
	static int icon(MyExamActivity a, int i) {
		// Compares the drawable resource the background was created from, such as approval_true
		// when cell 2 is the chosen one.
		return shadowOf(strip(a).getChildAt(i).findViewById(R.id.tv_order_all).getBackground()).getCreatedFromResId();
	}

	/** The list filter the page URL last loaded carries in s= (Base64 of JSON), read as a server reads the parameter. */
	static JSONObject filter(WebView w) throws Exception {
		String url = shadowOf(w).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Contacts.ORDER_LIST_URL + "s="));
		// getQueryParameter undoes the URL escapes first. The JDK decoder then turns the Base64
		// into UTF-8 JSON.
		return new JSONObject(new String(java.util.Base64.getDecoder().decode(Uri.parse(url).getQueryParameter("s")), "UTF-8"));
	}

	/** A link of the order pages (SHOP/MyOrder/MyOrderList.html) to one of an order's pages, as the page builds it. */
	static String page(String title, String action) throws Exception {
		// The title is Base64 with NO_WRAP so it holds no line break, then URL-encoded because
		// Base64 may contain + / =. The order number, status 12 and its name are fixed for every
		// link.
		return Contacts.ORDER_LIST_URL + "title=" + URLEncoder.encode(Base64.encodeToString(title.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8")
				+ "&action=" + action + "&orderno=DD20160501001&status=12&statusName=" + URLEncoder.encode("待审批", "UTF-8") + "&";
	}

	/** The page follows a link: the WebViewClient the screen installed decides. */
	static void tap(WebView w, String url) {
		// Calls the installed client directly and ignores its return value; the tests look only at
		// what the screen did in response.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	/** The next screen started (by any activity). */
	static IntentForResult next(android.app.Activity a) {
		// Fails the test when nothing was started, so callers can use the intent at once.
		IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(i);
		return i;
	}

	@Test
	public void stripShowsCountsAndATappedStatusLoadsItsListAndRefreshesCounts() throws Exception {
		MyExamActivity a = orders("caigou");
		WebView w = a.findViewById(R.id.load_webview_exam);
		assertEquals(7, strip(a).getChildCount());
		// Cells 1 and 2 carry the counts 1 and 2, taken from the server's order data.
		assertEquals("1", badge(a, 1));
		assertEquals("2", badge(a, 2));
		assertEquals("", badge(a, 6));
		// The first load carries status 999 and the company id the list is filtered by for caigou.
		assertEquals(999, filter(w).getInt("orderStatus"));
		assertEquals("1001", filter(w).getString("companyId"));
		// a new order awaits approval; tapping 待审批 lists those orders and the counts come again (EventBus)
		server.data("orders").getJSONArray("orders").put(new JSONObject("{\"orderid\":5008,\"orderno\":\"DD20160508008\","
				+ "\"payment\":\"0\",\"date\":\"2016-05-08\",\"buyer\":\"1001\",\"supplier\":\"2001\",\"status\":12}"));
		// Cell 2 is the status 12 cell, as the filter read next shows.
		strip(a).getChildAt(2).performClick();
		assertEquals(12, filter(w).getInt("orderStatus"));
		// The badge goes from 2 to 3 because the added order has status 12. It is awaited because
		// the counts come back after the click.
		await(() -> "3".equals(badge(a, 2)));
		assertEquals(R.drawable.approval_true, icon(a, 2));
	}

	@Test
	public void pageGetsTheTokenItsStatusLinksReloadOrdersOpenDetailsAndInvalidTokenLogsOut() throws Exception {
		MyExamActivity a = orders("caigou");
		WebView w = a.findViewById(R.id.load_webview_exam);
		tap(w, Contacts.ORDER_LIST_URL + "requestToken");
		// The page is given the app's current cookie as its token, and the server must still hold
		// that session.
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:getToken('" + Contacts.cookie + "',"));
		assertNotNull(server.session(Contacts.cookie));
		tap(w, Contacts.ORDER_LIST_URL + "action=reload&orderstatus=4");
		assertEquals("4", filter(w).getString("orderStatus"));
		// A reload link sets both the filter and the shared ORDER_SCREEN_PSITION to 4, and the
		// strip then highlights cell 4.
		assertEquals(4, Contacts.ORDER_SCREEN_PSITION);
		await(() -> icon(a, 4) == R.drawable.receipt_true); // the strip follows the page
		String detail = page("订单详情", "detail");
		tap(w, detail);
		IntentForResult d = next(a);
		assertEquals(MyExamDetailsActivity.class.getName(), d.intent.getComponent().getClassName());
		assertEquals(detail, d.intent.getStringExtra("url"));
		// The details screen is started for result with request code 5.
		assertEquals(5, d.requestCode);
		// Before the tokenInvalid link, the user is still stored, so the null read below is caused
		// by that link alone.
		assertEquals("caigou", new SPUtils(a, Contacts.USER_INFO).getObject(Contacts.USER, String.class));
		tap(w, Contacts.ORDER_LIST_URL + "tokenInvalid");
		assertEquals(LoginActivity.class.getName(), next(a).intent.getComponent().getClassName());
		assertEquals(null, new SPUtils(a, Contacts.USER_INFO).getObject(Contacts.USER, String.class));
	}

	@Test
	public void theSideSwitchGivesItsSideToTheCountsTheListTheTabsTheSearchAndTheFilter() throws Exception {
		MyExamActivity a = orders("shuangxiang");
		WebView w = a.findViewById(R.id.load_webview_exam);
		// shuangxiang starts on the side with companyKind "10" and seven statuses. Checking
		// iv_detail_buy switches to "01" with six, and that value must then carry through status
		// taps, the search and the filter screen.
		assertEquals("10", filter(w).getString("companyKind"));
		assertEquals(7, strip(a).getChildCount());
		((CheckBox) a.findViewById(R.id.iv_detail_buy)).setChecked(true);
		await(() -> strip(a).getChildCount() == 6); // the supplier's statuses
		assertEquals("01", filter(w).getString("companyKind"));
		strip(a).getChildAt(3).performClick();
		assertEquals(2, filter(w).getInt("orderStatus"));
		assertEquals("01", filter(w).getString("companyKind"));
		a.findViewById(R.id.btn_query).performClick();
		assertEquals("01", filter(w).getString("companyKind"));
		a.findViewById(R.id.btn_screen).performClick();
		assertEquals("01", next(a).intent.getStringExtra("companyKind"));
	}
}
