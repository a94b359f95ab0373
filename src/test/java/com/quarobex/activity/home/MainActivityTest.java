/*
 * Drives the main tab screen through Robolectric. A member logs in on the real login screen, and
 * MainActivity is built from the intent that login starts. Each tab is then checked by the
 * activity its content intent names, since no child activity is ever started. start(), login() and
 * tab() are public static so the other screen tests can reuse the same path from a fresh process
 * to the home tab. start() must run before login(), and fresh() makes sure it does before every
 * test.
 */
package com.quarobex.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.quarobex.PortalTest;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.SplashActivity;
import com.quarobex.activity.my.MyActivity;
import com.quarobex.activity.order.MyExamActivity;
import com.quarobex.activity.subscribe.SubscribeActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PortalTest {

	@Before
	public void fresh() {
		// Runs before each test: the shared server is reset and the app's statics are restored, so
		// a flag set by one test, such as ISVisitors in the visitor test, does not carry into the
		// next.
		server.reset();
		start();
	}

	/** A new process: the app's static state as at class load, then the splash screen's onCreate. */
	public static void start() {
		// The statics are set before the splash screen is created because its onCreate runs with
		// them; cookieStore and ORDER_CLICK_URL are nulled so nothing from an earlier test's
		// session is still held there.
		Contacts.isStoreCookie = true;
		Contacts.cookieStore = null;
		Contacts.ISVisitors = false;
		Contacts.MAIN_TAB_TAGE = 0;
		Contacts.ORDER_CLICK_URL = null;
		// create() alone, so only onCreate runs; the splash is never started or resumed.
		Robolectric.buildActivity(SplashActivity.class).create();
	}

	/** Logs in on the login screen; returns the screen it opens (MainActivity for caigou and gongying). */
	public static Intent login(String user) throws Exception {
		// setup() runs create, start and resume, so the fields and the button exist and respond
		// before they are filled in.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_user)).setText(user);
		((EditText) a.findViewById(R.id.et_password)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		// The login answer comes later, so the started intent is polled for; a one-element array
		// holds it because a lambda can only capture effectively final locals.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The intent of the current tab's content (Robolectric's TabHost keeps tabs as specs and starts no child). */
	public static Intent tab(MainActivity main) {
		// The TabHost shadow gives the current TabSpec, whose own shadow gives the intent it was
		// declared with; that activity is never run.
		return shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	private static int color(MainActivity main, int id) {
		return ((RadioButton) main.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void memberSwitchesFourTabsAndTheTabIsRemembered() throws Exception {
		Intent home = login("caigou");
		// The controller is kept so this instance can be paused, stopped and destroyed before a
		// second one is built.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup();
		MainActivity main = c.get();
		assertEquals(MyMessageActivity.class.getName(), tab(main).getComponent().getClassName());
		// Checking a radio button is what switches tabs; note that main_tab_message leads to
		// SubscribeActivity, and the checked button takes on this red.
		int red = main.getResources().getColor(R.color.red);
		((RadioButton) main.findViewById(R.id.main_tab_myExam)).setChecked(true);
		assertEquals(MyExamActivity.class.getName(), tab(main).getComponent().getClassName());
		assertEquals(red, color(main, R.id.main_tab_myExam));
		((RadioButton) main.findViewById(R.id.main_tab_message)).setChecked(true);
		assertEquals(SubscribeActivity.class.getName(), tab(main).getComponent().getClassName());
		((RadioButton) main.findViewById(R.id.main_tab_settings)).setChecked(true);
		assertEquals(MyActivity.class.getName(), tab(main).getComponent().getClassName());
		assertEquals(red, color(main, R.id.main_tab_settings));
		// Full teardown, so the tab the next instance shows cannot come from this one's views.
		c.pause().stop().destroy();
		// opened again in the same run, it shows the tab left last
		MainActivity again = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals(MyActivity.class.getName(), tab(again).getComponent().getClassName());
		assertTrue(((RadioButton) again.findViewById(R.id.main_tab_settings)).isChecked());
		assertEquals(red, color(again, R.id.main_tab_settings));
	}

	@Test
	public void visitorHasOnlyHomeAndOtherTabsOpenLogin() throws Exception {
		// Set before MainActivity is built, with no login and a bare intent, because the screen
		// must already see it while it is set up.
		Contacts.ISVisitors = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MyMessageActivity.class.getName(), tab(main).getComponent().getClassName());
		assertTrue(tab(main).hasExtra("Visitorsurl"));
		// No tab spec exists under this tag for a visitor.
		assertEquals(null, shadowOf(main.getTabHost()).getSpecByTag("我的"));
		((RadioButton) main.findViewById(R.id.main_tab_settings)).setChecked(true);
		// Checking the settings tab does not switch to it: the screen starts LoginActivity and
		// finishes itself.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("gongying")).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		// The second press comes at once, inside the window, and its ACTION_DOWN alone finishes
		// the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
