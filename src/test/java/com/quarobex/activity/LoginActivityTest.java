/*
 * Drives the login screen against the test server. login() fills both fields and presses the
 * button; home() waits until the screen starts its next activity and returns that activity's class
 * name. The tests cover a correct password, a company of both kinds, refusals from the server and
 * from the screen itself, one session per login, the saved login used by the next splash start,
 * picking a saved name from the drop-down list, and the back key. Each test starts from a reset
 * server.
 */
package com.quarobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
	}

	private LoginActivity login(String user, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_user)).setText(user);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	private String home(LoginActivity a) throws Exception {
		// A one-element array lets the lambda hand the started intent back out, since it cannot
		// assign a plain local variable.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	@Test
	public void goodPasswordOpensHome() throws Exception {
		assertEquals(MainActivity.class.getName(), home(login("caigou", "123456")));
	}

	@Test
	public void companyOfBothKindsChoosesIdentity() throws Exception {
		assertEquals(IdentityChoiceActivity.class.getName(), home(login("shuangxiang", "123456")));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		// This refusal comes back in the server's reply, so the toast is awaited; the empty-field
		// toast below is checked at once because no request is made.
		login("caigou", "654321");
		await(() -> "登录名或者密码不对".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		login("caigou", "");
		assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachLoginKeepsItsOwnSession() throws Exception {
		home(login("caigou", "123456"));
		// Contacts.cookie holds the session the client received. The server maps it to member "1"
		// and, after the second login, to "2", so each login replaces the session rather than
		// reusing it.
		assertEquals("1", server.session(Contacts.cookie).memberId());
		// 设置 → 切换账号 opens the login screen again
		home(login("gongying", "123456"));
		assertEquals("2", server.session(Contacts.cookie).memberId());
	}

	@Test
	public void savedLoginKeepsOnlyTheDigestAndLogsInAtTheNextStart() throws Exception {
		home(login("caigou", "123456"));
		SPUtils saved = new SPUtils(RuntimeEnvironment.getApplication(), Contacts.USER_INFO);
		// The password key holds this fixed digest, not the typed text.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", saved.getObject(Contacts.PWD, String.class));
		// Marking the guide as seen makes the splash go home and log in with the saved values;
		// ISVisitors staying false shows that login succeeded.
		CacheUitls.setBoolean(RuntimeEnvironment.getApplication(), Contacts.IS_OPEN_MAIN_PAGE, true);
		assertEquals(MainActivity.class.getName(), Screens.next(Robolectric.buildActivity(SplashActivity.class).setup().get())
				.getComponent().getClassName());
		assertFalse(Contacts.ISVisitors);
	}

	@Test
	public void savedUsernameIsPickedFromTheList() throws Exception {
		home(login("caigou", "123456"));
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first click clears the name field; the arrow then opens the popup of saved names,
		// where position 0 is the name saved by the login above.
		a.findViewById(R.id.cb_login_cleare).performClick();
		a.findViewById(R.id.cb_down_icon).performClick();
		PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) list.getContentView().findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
		assertEquals("caigou", ((EditText) a.findViewById(R.id.et_user)).getText().toString());
	}

	@Test
	public void backKeyOpensHome() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back on the login screen opens home and finishes the login screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, a.isFinishing());
	}
}
