/*
 * Checks where the splash screen leads from different saved states. fresh() resets the server and
 * the static flags in Contacts, and ranBefore() marks the guide as seen and optionally saves a
 * member's login. Then start() builds the splash and Screens.next waits for the screen it opens.
 * The cases are a first run, a saved login for a company of both kinds, no saved login, a failing
 * start-up login, and no network. Statics in Contacts outlive a single test in one process, so
 * they are set back by hand.
 */
package com.quarobex.activity;

import static com.quarobex.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.CacheUitls;
import com.quarobex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		// as in a new process
		Contacts.ISVisitors = false;
		Contacts.isStoreCookie = true;
		Contacts.IS_SWITCH = false;
	}

	private static Activity start() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** As after earlier runs: the guide was seen and the login of member (if any) saved. */
	private static void ranBefore(String member) {
		Context app = RuntimeEnvironment.getApplication();
		// With the guide marked seen, the splash skips it; a saved user and password make it log
		// in during start-up.
		CacheUitls.setBoolean(app, Contacts.IS_OPEN_MAIN_PAGE, true);
		if (member != null) {
			SPUtils sp = new SPUtils(app, Contacts.USER_INFO);
			sp.setObject(Contacts.USER, member);
			sp.setObject(Contacts.PWD, "123456");
		}
	}

	@Test
	public void firstRunShowsSplashThenGuide() throws Exception {
		Activity a = start();
		assertTrue(a.getApplication() instanceof MyApplication);
		assertEquals(View.GONE, a.findViewById(R.id.proarea).getVisibility());
		assertEquals(GuideActivity.class.getName(), next(a).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void savedLoginOfBothKindsChoosesIdentity() throws Exception {
		// "shuangxiang" is a company of both kinds: its login records kind "11", and the server
		// maps the session to member "3".
		ranBefore("shuangxiang");
		assertEquals(IdentityChoiceActivity.class.getName(), next(start()).getComponent().getClassName());
		assertEquals("11", LoginMessage.Dmember.getCompanyKind());
		// the session of the start-up login is kept
		await(() -> server.session(Contacts.cookie) != null);
		assertEquals("3", server.session(Contacts.cookie).memberId());
	}

	@Test
	public void nothingSavedOpensHomeAsVisitor() throws Exception {
		ranBefore(null);
		assertEquals(MainActivity.class.getName(), next(start()).getComponent().getClassName());
		assertTrue(Contacts.ISVisitors);
	}

	@Test
	public void failedStartUpLoginOpensHomeOnce() throws Exception {
		// a login reply without the optional internalcode
		ranBefore("caigou");
		// Removing internalcode from the first stored member makes the login reply lack it;
		// start-up must still reach home.
		server.data("members").getJSONArray("members").getJSONObject(0).remove("internalcode");
		assertEquals(MainActivity.class.getName(), next(start()).getComponent().getClassName());
		// the login request lost on the line
		server.drop = "validateForMoblie";
		Activity a = start();
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(Contacts.ISVisitors);
	}

	@Test
	public void noNetworkAsksForIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the splash shows an alert and starts nothing; idle() runs the posted
		// work that shows it.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
