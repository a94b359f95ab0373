/*
 * Walks the change-password screen, reached from the Mine tab's settings, through each refusal to
 * a successful change and a login with the new password. The screen checks the old password with
 * the server 500 ms after it is typed, so doneUntil() keeps tapping Done and advancing the looper
 * until the expected toast appears. The mismatch check answers at once. The test edits caigou's
 * stored password in the server's "members" data to make one change fail, then restores it.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quarobex.PortalTest;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChangePassWordActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	static void type(ChangePassWordActivity c, int id, String text) {
		((EditText) c.findViewById(id)).setText(text);
	}

	/** Taps Done until the old password's check (run 500 ms after typing it) has come back and toast shows. */
	static void doneUntil(ChangePassWordActivity c, String toast) throws Exception {
		// await repeats the lambda until it returns true; each round taps Done, then runs looper
		// tasks due in the next 500 ms so the delayed check can answer.
		await(() -> {
			c.findViewById(R.id.btn_change_pwd_done).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return toast.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void oldPasswordCheckedNewTwiceThenLoginWithTheNewOne() throws Exception {
		SetupActivity setup = MyActivityTest.open(MyActivityTest.mine(MainActivityTest.login("caigou")), R.id.ll_my_set,
				SetupActivity.class).get();
		ChangePassWordActivity c = MyActivityTest.open(setup, R.id.ll_my_change_password, ChangePassWordActivity.class)
				.get();
		type(c, R.id.et_oldpwd, "654321");
		// A wrong old password is refused before the new passwords are looked at.
		doneUntil(c, "原始密码不正确");
		type(c, R.id.et_oldpwd, "123456");
		type(c, R.id.et_newpwd, "abc123");
		// "abc123" has six characters, fewer than the eight the message asks for.
		doneUntil(c, "新密码不少于8位，数字和字母组合");
		type(c, R.id.et_newpwd, "abcd1234");
		type(c, R.id.et_newpwd_agin, "abcd1235");
		c.findViewById(R.id.btn_change_pwd_done).performClick();
		// The mismatch is reported straight from the click, with no server round trip or looper
		// idling.
		assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_newpwd_agin, "abcd1234");
		// changed elsewhere since the check: the server refuses, the screen stays
		JSONObject caigou = server.data("members").getJSONArray("members").getJSONObject(0);
		String password = caigou.getString("password");
		// The stored password no longer matches the one checked, so the server refuses the change.
		caigou.put("password", "0");
		c.findViewById(R.id.btn_change_pwd_done).performClick();
		await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, c.findViewById(R.id.tv_error_details).getVisibility());
		caigou.put("password", password);
		// Done is repeated until the length message shows, and that only happens once the restored
		// old password has been accepted again.
		type(c, R.id.et_newpwd, "abc123");
		doneUntil(c, "新密码不少于8位，数字和字母组合");
		type(c, R.id.et_newpwd, "abcd1234");
		c.findViewById(R.id.btn_change_pwd_done).performClick();
		await(() -> "修改成功!".equals(MyActivityTest.text(c, R.id.tv_error_details)));
		// Runs the delayed step that leaves the success message and starts the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText("caigou");
		((EditText) login.findViewById(R.id.et_password)).setText("abcd1234");
		// Reaching MainActivity with "abcd1234" shows the server stored the new password.
		login.findViewById(R.id.btn_login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), MyActivityTest.next(login));
	}
}
