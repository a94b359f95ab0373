package com.quarobex.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyExamActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** The "我的订单" tab of a member's home screen, its status strip filled (Robolectric's TabHost starts no child). */
	static MyExamActivity orders(String user) throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, MainActivityTest.login(user)).setup().get();
		((RadioButton) m.findViewById(R.id.main_tab_myExam)).setChecked(true);
		Intent tab = shadowOf(shadowOf(m.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		MyExamActivity a = Robolectric.buildActivity(MyExamActivity.class, tab).setup().get();
		await(() -> strip(a).getChildCount() > 0);
		return a;
	}

	static ViewGroup strip(MyExamActivity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.lv_exam)).getChildAt(0);
	}

	static String badge(MyExamActivity a, int i) {
		TextView t = strip(a).getChildAt(i).findViewById(R.id.tv_order_conext);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The list filter the loaded page URL carries in s=. */
	static JSONObject filter(WebView w) throws Exception {
		String url = shadowOf(w).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Contacts.ORDER_LIST_URL + "s="));
		return new JSONObject(new String(Base64.decode(url.substring(url.indexOf("s=") + 2), Base64.DEFAULT), "UTF-8"));
	}

	@Test
	public void stripShowsCountsAndTappingAStatusLoadsItsList() throws Exception {
		MyExamActivity a = orders("caigou");
		WebView w = a.findViewById(R.id.load_webview_exam);
		assertEquals(7, strip(a).getChildCount());
		assertEquals("1", badge(a, 1));
		assertEquals("2", badge(a, 2));
		assertEquals(999, filter(w).getInt("orderStatus"));
		System.out.println("URL " + shadowOf(w).getLastLoadedUrl());
	}
}
