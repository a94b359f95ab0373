/*
 * Checks the home tab. MyMessageActivity loads a portal page into its WebView, chosen by who is
 * signed in, and its WebViewClient turns taps on that page's links into native screens picked by
 * each link's type= value. home() walks the path login, MainActivity, current tab intent,
 * MyMessageActivity. links() fetches the loaded page over HTTP and lists its links, and follow()
 * feeds one link to the client as a tap would. SCREENS gives the activity each type must start,
 * and MsgCenterActivityTest reuses home, links and follow.
 */
package com.quarobex.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.messsage.MsgCenterActivity;
import com.quarobex.activity.messsage.MsgOrderListActivity;
import com.quarobex.activity.messsage.OrderMessageActivity;
import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.activity.tender.OpenAdvanceActivity;
import com.quarobex.activity.tender.TenderResultActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** The home tab of the member (null: a visitor) as MainActivity hands it on. */
	public static MyMessageActivity home(String user) throws Exception {
		Intent main;
		// Null means a visitor: the flag is set and MainActivity gets a bare intent, so login() is
		// never called.
		if (user == null) {
			Contacts.ISVisitors = true;
			main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		} else {
			main = MainActivityTest.login(user);
		}
		// MainActivity is built only to read its home tab's intent; MyMessageActivity is then
		// built from that intent by hand, since the tab host starts no child.
		Intent tab = MainActivityTest.tab(Robolectric.buildActivity(MainActivity.class, main).setup().get());
		return Robolectric.buildActivity(MyMessageActivity.class, tab).setup().get();
	}

	public static WebView web(MyMessageActivity a) {
		return (WebView) a.findViewById(R.id.load_webview);
	}

	/** Hands a link of the page shown to the activity's WebViewClient, as the WebView does on a tap. */
	public static Intent follow(MyMessageActivity a, String href) {
		WebView web = web(a);
		// The href is resolved against the page's URL with URI.resolve, so an absolute path such
		// as /portal/SHOP/MyOrder/MyOrderList.html keeps the page's scheme, host and port and
		// replaces only the path.
		String url = URI.create(shadowOf(web).getLastLoadedUrl()).resolve(href).toString();
		// The client must claim every link by returning true, so the WebView itself never
		// navigates; any screen the link leads to shows up as the next started activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		// Null when the link acts in place, as requestToken and servicetel do;
		// getNextStartedActivity also removes the intent it returns, so each call sees only newer
		// starts.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The links (type value -> href) of the page the activity loaded, read from the replacement. */
	public static Map<String, String> links(MyMessageActivity a) throws Exception {
		// The shadow WebView renders nothing, so the page is read again straight from the server
		// at the last loaded URL and decoded as UTF-8.
		InputStream in = new URL(shadowOf(web(a)).getLastLoadedUrl()).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// A TreeMap walks the types in sorted order; if two links share a type, the later one in
		// the page wins.
		Map<String, String> links = new TreeMap<String, String>();
		// Group 1 is the whole href and group 2 everything after its last type= up to the quote,
		// so the href a.html?type=orderRemind gives orderRemind mapped to a.html?type=orderRemind;
		// any parameter after type= stays part of the key.
		Matcher m = Pattern.compile("href=\"([^\"]*type=([^\"]*))\"").matcher(page);
		while (m.find()) {
			links.put(m.group(2), m.group(1));
		}
		return links;
	}

	/**
	 * Every type found on a page, apart from servicetel, needs an entry here, because followAll
	 * looks each one up and cannot check a missing one.
	 */
	static final Map<String, Class<?>> SCREENS = new HashMap<String, Class<?>>();
	static {
		SCREENS.put("biddingAnnouncement", MainTenderActivity.class);
		SCREENS.put("myBidding", OpenAdvanceActivity.class);
		SCREENS.put("yiFaction", OrderMessageActivity.class);
		SCREENS.put("registerNotice", TenderResultActivity.class);
		SCREENS.put("orderRemind", MsgOrderListActivity.class);
		SCREENS.put("announceTotal", MsgCenterActivity.class);
		SCREENS.put("forbiddenJump", LoginActivity.class);
		SCREENS.put("webchat", ServerOnlineActivity.class);
	}

	/** Taps every link of the page but the phone one; each opens its screen. Returns how many did. */
	private int followAll(MyMessageActivity a) throws Exception {
		int opened = 0;
		for (Map.Entry<String, String> link : links(a).entrySet()) {
			// servicetel opens a prompt on this screen rather than a new screen, so
			// serviceLineAndTitleBar tests it on its own.
			if (!link.getKey().equals("servicetel")) {
				Intent next = follow(a, link.getValue());
				// The type is the assertion message, so a failure names the link that opened the
				// wrong screen.
				assertEquals(link.getKey(), SCREENS.get(link.getKey()).getName(), next.getComponent().getClassName());
				opened++;
			}
		}
		return opened;
	}

	@Test
	public void eachKindGetsItsPageWhoseLinksOpenTheirScreens() throws Exception {
		MyMessageActivity buyer = home("caigou");
		String url = shadowOf(web(buyer)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.host() + "SHOP/HomeOfBuyer.html?s="));
		// s is the text between the first s= and the next &, URL-decoded and parsed as JSON that
		// carries the member and company ids.
		JSONObject s = new JSONObject(URLDecoder.decode(url.split("s=")[1].split("&")[0], "UTF-8"));
		assertEquals("1", s.getString("memberId"));
		assertEquals("1001", s.getString("companyId"));
		// Counts exclude servicetel: five typed links on the buyer page, seven on the supplier
		// page and three on the visitor page.
		assertEquals(5, followAll(buyer));
		Intent orders = follow(buyer, links(buyer).get("orderRemind"));
		// The order-reminder screen gets companyKind 10 for this buyer, and the yiFaction link
		// passes its own type on as product.
		assertEquals("10", orders.getStringExtra("companyKind"));
		Intent notices = follow(buyer, links(buyer).get("yiFaction"));
		assertEquals("yiFaction", notices.getStringExtra("product"));
		// a link without type= opens in the service screen
		Intent other = follow(buyer, "/portal/SHOP/MyOrder/MyOrderList.html");
		// A link with no type= is not dropped: ServerOnlineActivity receives it in the Url extra,
		// resolved to a full portal URL.
		assertEquals(ServerOnlineActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(server.host() + "SHOP/MyOrder/MyOrderList.html", other.getStringExtra("Url"));

		MyMessageActivity supplier = home("gongying");
		assertTrue(shadowOf(web(supplier)).getLastLoadedUrl().startsWith(server.host() + "SHOP/home.html?s="));
		assertEquals(7, followAll(supplier));
	}

	@Test
	public void visitorGetsTheVisitorPage() throws Exception {
		MyMessageActivity visitor = home(null);
		assertTrue(shadowOf(web(visitor)).getLastLoadedUrl().startsWith(server.host() + "SHOP/HomeVisitors.html"));
		assertEquals(3, followAll(visitor));
	}

	@Test
	public void requestTokenHandsTheSessionToThePage() throws Exception {
		MyMessageActivity a = home("caigou");
		// requestToken starts no screen; the answer goes back into the page as a javascript: URL,
		// which then becomes the last URL the WebView loaded.
		assertNull(follow(a, "?type=requestToken"));
		String js = shadowOf(web(a)).getLastLoadedUrl();
		// The first argument must be a word-character token; the other two only have to be
		// non-empty, on either side of the fixed Android argument.
		Matcher m = Pattern.compile("javascript:getToken\\('(\\w+)','(.+)','Android','(.+)'\\)").matcher(js);
		assertTrue(js, m.matches());
		// The token must name a live server session whose member is the account that logged in.
		PortalServer.Session session = server.session(m.group(1));
		assertEquals("caigou", session.member.getString("membername"));
	}

	@Test
	public void tokenInvalidLogsOut() throws Exception {
		MyMessageActivity a = home("caigou");
		// Login left entries in USER_INFO; tokenInvalid must empty that store as well as send the
		// user to LoginActivity.
		SharedPreferences user = a.getSharedPreferences(Contacts.USER_INFO, Context.MODE_PRIVATE);
		assertTrue(user.getAll().size() > 0);
		Intent next = follow(a, "?type=tokenInvalid");
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, user.getAll().size());
	}

	@Test
	public void noticeShowsOnceAndATapClosesIt() throws Exception {
		View notice = home("gongying").findViewById(R.id.maingonggao);
		assertEquals(View.VISIBLE, notice.getVisibility());
		notice.performClick();
		assertEquals(View.GONE, notice.getVisibility());
		// A second home page built in the same test keeps the notice hidden, so the dismissal
		// outlives the activity that saw the tap.
		assertEquals(View.GONE, home("gongying").findViewById(R.id.maingonggao).getVisibility());
	}

	@Test
	public void onlyBackClosesThePage() throws Exception {
		MyMessageActivity a = home("caigou");
		// Any key but back is ignored; back alone finishes the page.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void serviceLineAndTitleBar() throws Exception {
		MyMessageActivity a = home("caigou");
		// no title is handed on, so the title bar is hidden; the centre button opens the announcements
		assertEquals(View.GONE, a.findViewById(R.id.epc_title).getVisibility());
		// With the title bar hidden, this button still opens the announcement centre.
		a.findViewById(R.id.epc_detail_cart).performClick();
		assertEquals(MsgCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The service link starts nothing and instead shows the call prompt with the line's
		// number.
		assertNull(follow(a, links(a).get("servicetel")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.prompt_choice).getVisibility());
		assertEquals("400-000-0000", ((TextView) a.findViewById(R.id.tv_prompt_title)).getText().toString());
		// while the prompt is open the page's links do nothing
		assertNull(follow(a, links(a).get("announceTotal")));
		a.findViewById(R.id.btn_prompt_sure).performClick();
		// Confirming with no SIM operator only shows a toast and places no call.
		assertEquals("没有运营商网络", ShadowToast.getTextOfLatestToast());
		// Once the telephony shadow reports an operator, confirming starts a CALL intent and
		// closes the prompt.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		a.findViewById(R.id.btn_prompt_sure).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		// The number is dialled with its hyphens removed: 400-000-0000 becomes tel:4000000000.
		assertEquals("tel:4000000000", call.getDataString());
		assertEquals(View.GONE, a.findViewById(R.id.prompt_choice).getVisibility());
	}
}
