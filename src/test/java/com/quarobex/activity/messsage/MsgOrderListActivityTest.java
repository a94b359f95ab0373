/*
 * Drives the order-reminder list and the order web pages reached from it, under Robolectric,
 * against the test server that PortalTest provides. reminders() opens the list through the home
 * page's own link and waits for the first load. The first test checks that every load writes read
 * marks into the server's "orders" data, and that a tap opens MsgExamDetailsActivity. It also
 * covers what a returned result, a failed pull and an ended session do to the list. The second
 * test builds links the way an order page's script writes them, using page(), and follows them
 * through MsgExamDetailsActivity and MsgExamMessageActivity down to action=close.
 */
package com.quarobex.activity.messsage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.home.MyMessageActivity;
import com.quarobex.activity.home.MyMessageActivityTest;
import com.quarobex.activity.order.MyExamMessageActivity;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MsgOrderListActivityTest extends PortalTest {

	@Before
	public void fresh() {
		// Each test starts from the server's initial data, because these tests write read marks
		// and failure switches into it.
		server.reset();
		MainActivityTest.start();
	}

	/** caigou's order reminders, opened from the home page, loaded. */
	static MsgOrderListActivity reminders() throws Exception {
		// The intent comes from the home page's "orderRemind" link, so the list is built with the
		// same extras the app passes.
		MyMessageActivity home = MyMessageActivityTest.home("caigou");
		Intent open = MyMessageActivityTest.follow(home, MyMessageActivityTest.links(home).get("orderRemind"));
		MsgOrderListActivity a = Robolectric.buildActivity(MsgOrderListActivity.class, open).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_msg_orderlist);
		// The adapter is set only after the first page has come back, so this wait means the rows
		// are loaded.
		await(() -> list.getAdapter() != null);
		// Lets the list lay out its rows, so that getChildAt() and performItemClick find real
		// child views.
		OrderMessageActivityTest.layout();
		return a;
	}

	static TextView row(ListView list, int position) {
		// Builds a fresh row view through the adapter instead of reading a laid-out child, so it
		// shows the text and color the adapter gives that row right now.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_content_tender);
	}

	/** caigou's read marks on the server. */
	static JSONObject read() throws Exception {
		// Holds member "1"'s marks under orders.read; optJSONObject gives null until the app has
		// written any, which the awaits allow for.
		return server.data("orders").getJSONObject("read").optJSONObject("1");
	}

	/** A link of an order page, as the page's script writes it: title= (Base64) first, each value ended by '&'. */
	static String page(WebView web, String title, String action) throws Exception {
		// Keeps the host and path of the page loaded last, so only the query differs. The title
		// becomes UTF-8 bytes, then Base64 without line breaks, then URL-encoded so '+', '/' and
		// '=' survive; action, the order number and the status follow, each ended by '&'.
		String url = shadowOf(web).getLastLoadedUrl();
		return url.substring(0, url.indexOf('?')) + "?title="
				+ URLEncoder.encode(Base64.encodeToString(title.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8")
				+ "&action=" + action + "&orderno=DD20160504004&status=4&statusName=" + URLEncoder.encode("待收货", "UTF-8") + "&";
	}

	@Test
	public void remindersListAndAreMarkedRead() throws Exception {
		MsgOrderListActivity a = reminders();
		ListView list = (ListView) a.findViewById(R.id.lv_msg_orderlist);
		assertEquals("订单消息", ((TextView) a.findViewById(R.id.tv_msg_title_red)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("订单DD20160504004已发货，请注意收货", row(list, 0).getText().toString());
		// Unread rows use black_text; later the same row must turn text_gray once it has been
		// read.
		assertEquals(a.getResources().getColor(R.color.black_text), row(list, 0).getCurrentTextColor());
		// each load marks all read
		await(() -> read() != null && read().length() == 3);
		// Clearing the marks before the next pull proves that this second load writes all three
		// marks again, not just the first load.
		server.data("orders").getJSONObject("read").put("1", new JSONObject());
		pull(list, false);
		// The toast shows the pull found no further page; the marks are checked only after that.
		await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> read().length() == 3);

		// tapping one marks it read and opens the order
		server.data("orders").getJSONObject("read").put("1", new JSONObject());
		// The marks were cleared just before, so exactly one mark after the tap shows the tap
		// marks only the tapped reminder.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(MsgExamDetailsActivity.class.getName(), details.getComponent().getClassName());
		await(() -> read().optBoolean("5004"));
		assertEquals(1, read().length());

		// back from the order the list shows again, read
		shadowOf(a).receiveResult(details, android.app.Activity.RESULT_OK, null);
		int gray = a.getResources().getColor(R.color.text_gray);
		await(() -> list.getAdapter().getCount() == 3 && row(list, 0).getCurrentTextColor() == gray);

		// a failed pull keeps the rows shown and ends
		server.failing = "findAnnouncementRemoteList";
		// Only the named server call fails; the footer going back to its idle text shows the pull
		// has ended instead of hanging in loading.
		pull(list, false);
		// The footer is taken as the third child of the list's parent, so this index depends on
		// the layout.
		TextView foot = (TextView) ((ViewGroup) list.getParent()).getChildAt(2);
		await(() -> foot.getText().toString().equals("上拉加载更多"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_view).getVisibility());

		// back from an order once the session has ended: the login screen, with no spinner left
		server.reset();
		shadowOf(a).receiveResult(details, android.app.Activity.RESULT_OK, null);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The loading dialog has to be dismissed even when the flow leaves for the login screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void orderPagesFollowTheirLinks() throws Exception {
		MsgOrderListActivity a = reminders();
		ListView list = (ListView) a.findViewById(R.id.lv_msg_orderlist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		MsgExamDetailsActivity details = Robolectric.buildActivity(MsgExamDetailsActivity.class, open).setup().get();
		assertEquals("订单详情", ((TextView) details.findViewById(R.id.tv_msg_title_red)).getText().toString());
		WebView web = (WebView) details.findViewById(R.id.load_webview_msgdetalis);
		// The details screen loads exactly the url extra the list put in the intent.
		assertEquals(open.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertTrue(open.getStringExtra("url").contains("action=detail&orderno=DD20160504004&"));

		// the order's delivery notice opens in the next screen
		String notice = page(web, "编辑发货通知单", "notice");
		// Returning true means the WebView does not load the notice link itself; the details
		// screen starts MsgExamMessageActivity with the full url as its extra instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, notice));
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(notice, next.getStringExtra("url"));
		MsgExamMessageActivity message = Robolectric.buildActivity(MsgExamMessageActivity.class, next).setup().get();
		// The title shown is the title= value decoded back from Base64.
		assertEquals("编辑发货通知单", ((TextView) message.findViewById(R.id.tv_msg_title_red)).getText().toString());
		WebView page = (WebView) message.findViewById(R.id.load_webview_msgmessage);
		assertEquals(notice, shadowOf(page).getLastLoadedUrl());

		// its delivery note opens in the order screens; 完成 closes the notice and the order
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, page(page, "发货单", "list"));
		// A link whose action is list opens MyExamMessageActivity rather than loading in the page.
		assertEquals(MyExamMessageActivity.class.getName(),
				shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		// The notice page's url supplies the host and path for the hand-built links below.
		String url = shadowOf(page).getLastLoadedUrl();
		// action= as the last value works too; a link without it loads in the page
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				url.substring(0, url.indexOf('?')) + "?orderno=DD20160504004&action=list");
		assertEquals(MyExamMessageActivity.class.getName(),
				shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		String plain = url.substring(0, url.indexOf('?')) + "?orderno=DD20160504004";
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, plain);
		// A link without action is loaded in place, so it becomes the page's last loaded url.
		assertEquals(plain, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				url.substring(0, url.indexOf('?')) + "?action=close&orderno=DD20160504004");
		// action=close finishes both the notice screen and the order details screen it was opened
		// from.
		assertTrue(message.isFinishing());
		assertTrue(details.isFinishing());
	}
}
