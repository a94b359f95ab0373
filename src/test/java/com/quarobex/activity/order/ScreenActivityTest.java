/*
 * Tests the search/filter screen that the order tab opens for result with request code 1. screen()
 * opens it from a given view and lets a lambda act as the user. It then checks that the screen
 * finished with RESULT_OK and hands its result intent back to the tab, after which the test reads
 * the filter the list reloaded with. Popup choices must become the filter's status, Month and
 * paymentType. The search box, by button or by the keyboard's search key, must set
 * suppliercompany.
 */
package com.quarobex.activity.order;

import static com.quarobex.activity.order.MyExamActivityTest.filter;
import static com.quarobex.activity.order.MyExamActivityTest.next;
import static com.quarobex.activity.order.MyExamActivityTest.orders;
import static com.quarobex.activity.order.MyExamActivityTest.strip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ScreenActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	@After
	public void leave() {
		MyExamActivityTest.close();
	}

	/** Opens the search/filter screen from the view, does what the user does there and hands its result back. */
	private static void screen(MyExamActivity a, int view, Consumer<ScreenActivity> use) {
		a.findViewById(view).performClick();
		IntentForResult i = next(a);
		assertEquals(1, i.requestCode);
		// Built from the started intent, so the screen sees the extras the tab chose for this
		// view.
		ScreenActivity s = Robolectric.buildActivity(ScreenActivity.class, i.intent).setup().get();
		use.accept(s);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The two activities were built separately, so the tab receives the result by hand, with
		// the screen's own result intent.
		shadowOf(a).receiveResult(i.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
	}

	/** Taps the filter button and picks row i of its popup. */
	private static void pick(ScreenActivity s, int button, int i) {
		s.findViewById(button).performClick();
		// The rows sit in the latest popup window the application showed, under lv_screen_pop.
		ListView rows = shadowOf(s.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_screen_pop);
		// performItemClick needs a row view, so one is made from the adapter for position i.
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void filterAndSearchBuildTheListFilterAndTheListRestoresTheChosenStatus() throws Exception {
		MyExamActivity a = orders("caigou");
		WebView w = a.findViewById(R.id.load_webview_exam);
		screen(a, R.id.tv_epc_title, s -> {
			assertEquals("订单筛选", text(s, R.id.tv_msg_title));
			assertEquals(View.VISIBLE, s.findViewById(R.id.ll_screen).getVisibility());
			// The asserts below pair these picks with the filter: order row 2 gives status "12",
			// date row 3 gives Month "4", payment row 1 gives paymentType "1".
			pick(s, R.id.btn_screen_oreder, 2);
			pick(s, R.id.btn_screen_date, 3);
			pick(s, R.id.btn_screen_payment, 1);
			assertEquals("待审批", text(s, R.id.btn_screen_oreder));
			assertEquals("三个月之前", text(s, R.id.btn_screen_date));
			assertEquals("货到付款", text(s, R.id.btn_screen_payment));
			s.findViewById(R.id.btn_screen_select).performClick();
		});
		JSONObject q = filter(w);
		assertEquals("12", q.getString("orderStatus"));
		assertEquals("4", q.getString("Month"));
		assertEquals("1", q.getString("paymentType"));
		// The chosen status also highlights cell 2 of the strip.
		assertEquals(R.drawable.approval_true, shadowOf(strip(a).getChildAt(2).findViewById(R.id.tv_order_all).getBackground())
				.getCreatedFromResId());
		screen(a, R.id.btn_screen, s -> {
			assertEquals("订单搜索", text(s, R.id.tv_msg_title));
			((EditText) s.findViewById(R.id.et_search)).setText("江南");
			s.findViewById(R.id.btn_query).performClick();
		});
		assertEquals("江南", filter(w).getString("suppliercompany"));
		screen(a, R.id.btn_screen, s -> { // the keyboard's search key searches too
			EditText e = s.findViewById(R.id.et_search);
			e.setText("设备");
			// IME_ACTION_SEARCH on the field must finish the screen with the same result as
			// btn_query.
			e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		});
		assertEquals("设备", filter(w).getString("suppliercompany"));
		// After a search the shared click key is "999" and cell 0 is highlighted.
		assertEquals("999", Contacts.ORDER_CLICK_KEY);
		assertEquals(R.drawable.all_true, shadowOf(strip(a).getChildAt(0).findViewById(R.id.tv_order_all).getBackground())
				.getCreatedFromResId());
	}
}
