package com.quarobex.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;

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
		server.reset();
		start();
	}

	/** A new process: the app's static state as at class load, then the splash screen's onCreate. */
	public static void start() {
		Contacts.isStoreCookie = true;
		Contacts.cookieStore = null;
		Contacts.ISVisitors = false;
		Contacts.MAIN_TAB_TAGE = 0;
		Robolectric.buildActivity(SplashActivity.class).create();
	}

	/** Logs in on the login screen; returns the screen it opens (MainActivity for caigou and gongying). */
	public static Intent login(String user) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_user)).setText(user);
		((EditText) a.findViewById(R.id.et_password)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The tab's content activity. */
	static Activity tab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void memberSwitchesFourTabsAndTheTabIsRemembered() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login("caigou")).setup();
		MainActivity main = c.get();
		TabHost tabs = main.getTabHost();
		System.out.println("DBG " + tabs.getTabWidget().getChildCount() + " " + tabs.getCurrentTabTag() + " " + tabs.getTabContentView().getChildCount() + " " + tab(main) + " " + Contacts.ISVisitors);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertTrue(tab(main) instanceof MyMessageActivity);
		((RadioButton) main.findViewById(R.id.main_tab_myExam)).setChecked(true);
		assertTrue(tab(main) instanceof MyExamActivity);
		((RadioButton) main.findViewById(R.id.main_tab_message)).setChecked(true);
		assertTrue(tab(main) instanceof SubscribeActivity);
		((RadioButton) main.findViewById(R.id.main_tab_settings)).setChecked(true);
		assertTrue(tab(main) instanceof MyActivity);
		c.pause().stop().destroy();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, login("caigou")).setup().get();
		assertTrue(tab(again) instanceof MyActivity);
		assertTrue(((RadioButton) again.findViewById(R.id.main_tab_settings)).isChecked());
	}
}
