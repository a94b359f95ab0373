/*
 * Logs in with cookie storage on, then resets the server so that session is gone, and opens
 * settings and the password screen. That screen's request meets the expired session. The test
 * checks that the app starts login, clears the saved user and password, and finishes the settings
 * screen, and that back on the new login screen opens home in visitor mode.
 */
package com.quarobex.activity;

import static com.quarobex.activity.Screens.next;
import static com.quarobex.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.my.SetupActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A reply "HttpCookie失效" logs out: saved login cleared, the login screen shown, open screens closed. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends PortalTest {

	@Test
	public void expiredSessionLogsOut() throws Exception {
		server.reset();
		// The login must keep its cookie so the later request carries a session the reset server
		// no longer knows.
		Contacts.isStoreCookie = true; // as in a new process
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText("caigou");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		next(login);
		SPUtils saved = new SPUtils(login, Contacts.USER_INFO);
		assertEquals("caigou", saved.getObject(Contacts.USER, String.class));

		Activity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		server.reset(); // the server forgets the session
		setup.findViewById(R.id.ll_my_modify).performClick();
		Activity modify = open(shadowOf(setup).getNextStartedActivity());
		// The password screen's own request gets the expiry reply, so that screen starts login.
		Intent toLogin = next(modify);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertNull(saved.getObject(Contacts.USER, String.class));
		assertNull(saved.getObject(Contacts.PWD, String.class));
		assertTrue(setup.isFinishing());

		// back on the login screen: the home of a visitor
		Activity again = open(toLogin);
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivity home = (MainActivity) open(next(again));
		// The visitor home address reaches the home tab as "Visitorsurl", which shows the app was
		// left in visitor mode.
		assertEquals(Contacts.Home_Visitors_URl, MainActivityTest.tab(home).getStringExtra("Visitorsurl"));
	}
}
