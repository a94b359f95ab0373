/*
 * Exercises the settings screen reached from the member page. Every entry must start its own
 * screen and the hotline must dial. Both sign-off entries must finish the settings screen and the
 * member page, and clear what the app keeps in the "user_info" preferences. fresh() keeps both
 * screens in fields so the sign-off tests can check that each finishes. After logout, the test
 * logs in as a different member through the started login screen and checks that the profile shown
 * is his own.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.quarobex.PortalTest;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends PortalTest {

	MyActivity my;
	SetupActivity setup;

	@Before
	public void fresh() throws Exception {
		server.reset();
		MainActivityTest.start();
		my = MyActivityTest.mine(MainActivityTest.login("caigou"));
		setup = MyActivityTest.open(my, R.id.ll_my_set, SetupActivity.class).get();
	}

	static SharedPreferences saved() {
		// Reads the same preferences file the app writes, so the tests can check that the "user"
		// and "pwd" keys are gone.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Test
	public void eachEntryOpensItsScreenAndTheHotlineDials() throws Exception {
		// entries and screens are parallel arrays: the entry at index i must start the screen at
		// index i, so adding an entry means adding to both.
		int[] entries = {R.id.ll_set_about, R.id.ll_my_change_password, R.id.ll_my_modify, R.id.ll_set_update,
				R.id.ll_set_push, R.id.ll_my_telephone};
		Class<?>[] screens = {AboutMyActivity.class, ChangePassWordActivity.class, MyModifyActivity.class,
				UpdateActivity.class, PushServiceActivity.class, CallActivity.class};
		for (int i = 0; i < entries.length; i++) {
			// Each click is checked before the next, so the started screen is matched to the entry
			// that was just tapped.
			setup.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), MyActivityTest.next(setup));
		}
		AboutMyActivity about = MyActivityTest.open(setup, R.id.ll_set_about, AboutMyActivity.class).get();
		assertTrue(MyActivityTest.text(about, R.id.tv_about_version).startsWith("版本："));

		CallActivity call = MyActivityTest.open(setup, R.id.ll_my_telephone, CallActivity.class).get();
		call.findViewById(R.id.tv_call2).performClick();
		// The prompt shows the number with its hyphen, while the dial intent below carries only
		// the digits, as tel:01055501234.
		assertEquals("010-55501234", MyActivityTest.text(call, R.id.tv_prompt_title));
		call.findViewById(R.id.btn_prompt_sure).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		// The action is ACTION_CALL, which dials at once rather than opening the dialer, and it
		// comes only after the prompt is confirmed.
		assertEquals(Intent.ACTION_CALL + " " + Uri.parse("tel:01055501234"), dial.getAction() + " " + dial.getData());
	}

	@Test
	public void logOutForgetsTheLoginAndAnotherMemberLogsIn() throws Exception {
		setup.findViewById(R.id.ll_set_cancellation).performClick();
		assertEquals("确认退出当前账户吗?", MyActivityTest.text(setup, R.id.tv_prompt_title));
		setup.findViewById(R.id.btn_prompt_sure).performClick();
		// Confirming finishes the settings screen and also the member page beneath it.
		assertTrue(setup.isFinishing() && my.isFinishing());
		assertNull(saved().getString("user", null));
		assertNull(saved().getString("pwd", null));

		// The login screen is built from the intent the logout started, so it opens as the app
		// would open it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(setup).getNextStartedActivity())
				.setup().get();
		// An empty password field shows the login was not prefilled after logout.
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		((EditText) login.findViewById(R.id.et_user)).setText("gongying");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The member page is built from the intent the login started.
		MyActivity other = MyActivityTest.mine(shadowOf(login).getNextStartedActivity());
		// the server now serves gongying: his own profile
		SetupActivity s = MyActivityTest.open(other, R.id.ll_my_set, SetupActivity.class).get();
		MyModifyActivity modify = MyActivityTest.open(s, R.id.ll_my_modify, MyModifyActivity.class).get();
		await(() -> MyActivityTest.text(modify, R.id.tv_membername).length() > 0);
		assertEquals("gongying", MyActivityTest.text(modify, R.id.tv_membername));
	}

	@Test
	public void exitClosesTheAppAndForgetsThePassword() throws Exception {
		setup.findViewById(R.id.ll_set_exit).performClick();
		assertEquals("确认退出APP吗？", MyActivityTest.text(setup, R.id.tv_prompt_title));
		setup.findViewById(R.id.btn_prompt_sure).performClick();
		assertTrue(setup.isFinishing() && my.isFinishing());
		assertNull(saved().getString("pwd", null));
		// Exit differs from logout: it finishes the same two screens but starts no screen, and
		// here only the password is checked as cleared.
		assertNull(shadowOf(setup).getNextStartedActivity());
	}
}
