/*
 * Opens the buy-exam screen from the Mine tab and checks the page its WebView loads. The url must
 * be the server's host and order-list path, followed by s= and a URL-encoded Base64 JSON that
 * names caigou's member id and company id.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MyBuyExamActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	@Test
	public void showsThePageTheServerNames() throws Exception {
		MyBuyExamActivity b = MyActivityTest.open(MyActivityTest.mine(MainActivityTest.login("caigou")), R.id.ll_my_buyexam,
				MyBuyExamActivity.class).get();
		WebView page = (WebView) b.findViewById(R.id.load_webview_buyexam);
		// The WebView loads only after the server has answered, so the wait is needed before
		// reading the url.
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		String prefix = server.host() + "SHOP/MyOrder/MyOrderList.html?s=";
		assertTrue(url, url.startsWith(prefix));
		// Undoes the encoding in reverse: URL-decode the s= value, Base64-decode it with
		// java.util.Base64, then read the bytes as UTF-8.
		String query = new String(Base64.getDecoder().decode(URLDecoder.decode(url.substring(prefix.length()), "UTF-8")), "UTF-8");
		assertTrue(query, query.contains("\"memberId\":\"1\"") && query.contains("\"companyId\":\"1001\""));
	}
}
