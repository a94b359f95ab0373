/*
 * Drives the two-step registration. RegisteredActivity checks name, id number, phone and e-mail as
 * each field loses focus and keeps the outcomes in muser, mid, mnum and memail. The tests show the
 * next step is refused unless all four are 1, the agreement is ticked, and the values still match
 * what was checked. type() and touch() move focus as a user would so those checks fire. The second
 * step reads a four-digit code from the page its WebView loads, sets a password and returns to
 * login. The last test has the server cut short or drop the final request.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.register.AgreementActivity;
import com.quarobex.activity.register.RegisteredActivity;
import com.quarobex.activity.register.RegisteredSetActivity;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RegisteredActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
	}

	/** Types into a field (it takes the focus first, so the field before it gets checked). */
	private static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// Focus moves before the text is set: the previous field is checked when it loses focus,
		// so typing into the next field is what triggers that check.
		e.requestFocus();
		e.setText(text);
	}

	/** A finger on the button: it takes the focus, so the field left gets checked. */
	private static void touch(Activity a, int id) {
		// A single ACTION_DOWN at (1,1) takes the focus and so fires the last field's check
		// without clicking; tests send the click separately where they want it.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newMemberRegistersWithTheCodeAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registered_btn).performClick();
		RegisteredActivity r = (RegisteredActivity) open(shadowOf(login).getNextStartedActivity());

		r.findViewById(R.id.tv_agreement).performClick();
		Activity agreement = open(shadowOf(r).getNextStartedActivity());
		assertEquals(AgreementActivity.class, agreement.getClass());
		assertTrue(text(agreement, R.id.tv_agreement_text).length() > 0);

		type(r, R.id.et_registered_username, "xinhuiyuan");
		type(r, R.id.et_registered_id, "110101199001010012");
		// The name is checked only when the id field takes focus, so muser turns to 1 after the id
		// is typed.
		await(() -> r.muser == 1);
		// a free name changed to a taken one no longer counts
		type(r, R.id.et_registered_username, "gongying");
		type(r, R.id.et_registered_id, "110101199001010012");
		await(() -> "用户名已存在".equals(text(r, R.id.tv_usename)));
		// A taken name sets muser to -1, not back to 0.
		assertEquals(-1, r.muser);
		type(r, R.id.et_registered_username, "xinhuiyuan");
		type(r, R.id.et_registered_id, "110101199001010012");
		type(r, R.id.et_registered_phonenum, "13900000009");
		type(r, R.id.et_registered_emial, "xin@example.com");
		touch(r, R.id.button_next);
		// The e-mail is checked only when the touch takes the focus from its field, so all four
		// flags are 1 only after it.
		await(() -> r.muser == 1 && r.mid == 1 && r.mnum == 1 && r.memail == 1); // all four ticked
		// no next step with the agreement unticked, nor with a ticked name changed (too short, or not checked yet)
		((CheckBox) r.findViewById(R.id.cb_agreement)).setChecked(false);
		r.findViewById(R.id.button_next).performClick();
		((CheckBox) r.findViewById(R.id.cb_agreement)).setChecked(true);
		// Each name is clicked right after it is typed, before its check can answer, so none of
		// the three, not even the original free name, leads on.
		for (String name : new String[] {"xinhu", "xinhuiyuan2", "xinhuiyuan"}) {
			type(r, R.id.et_registered_username, name);
			touch(r, R.id.button_next);
			r.findViewById(R.id.button_next).performClick();
		}
		assertNull(shadowOf(r).getNextStartedActivity());
		// nor with an e-mail edited after its check while its field keeps the focus
		EditText mail = (EditText) r.findViewById(R.id.et_registered_emial);
		mail.requestFocus();
		mail.setText("xin2@example.com");
		// The e-mail is checked after a short delay even while its field keeps the focus; 300 ms
		// of app time lets that run, and a fresh edit blocks the click again until the check runs
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await(() -> r.muser == 1 && r.memail == 1);
		mail.setText("xin3@example.com");
		r.findViewById(R.id.button_next).performClick();
		assertNull(shadowOf(r).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await(() -> r.memail == 1);
		r.findViewById(R.id.button_next).performClick();
		Activity set = open(next(r));
		assertEquals(RegisteredSetActivity.class, set.getClass());
		assertEquals("xinhuiyuan", set.getIntent().getStringExtra("membername"));

		// the page the code WebView shows, with the code the server keeps (and logs, as its text message)
		String page = read(shadowOf((WebView) set.findViewById(R.id.wv_registered_verification_code)).getLastLoadedUrl());
		// The code is taken as the four digits standing alone between tags on that page.
		Matcher code = Pattern.compile(">(\\d{4})<").matcher(page);
		assertTrue(page, code.find());
		type(set, R.id.et_registered_password, "abcd1234");
		type(set, R.id.et_registered_pwd, "abcd1234");
		type(set, R.id.et_registered_verification, code.group(1));
		touch(set, R.id.btn_registered_complete);
		set.findViewById(R.id.btn_registered_complete).performClick();
		LoginActivity again = (LoginActivity) open(next(set));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		type(again, R.id.et_user, "xinhuiyuan");
		type(again, R.id.et_password, "abcd1234");
		again.findViewById(R.id.btn_login).performClick();
		// The account exists, but this login ends in the toast saying personal-user login is not
		// yet open, which closes the flow here.
		await(() -> "个人用户登录功能暂未开放，敬请期待!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedRegistrationRequestIsToldAndFreesTheScreen() throws Exception {
		// "cut" has the server end the Register reply early and "drop" has it lose the request. In
		// both cases the loading dialog must close, and only the drop finishes the screen. The
		// last toast is the network-failure message.
		for (String fault : new String[] {"cut", "drop"}) {
			Intent extras = new Intent().putExtra("membername", "xinhuiyuan").putExtra("idnumber", "110101199001010012")
					.putExtra("mobile", "13900000009").putExtra("email", "xin@example.com");
			RegisteredSetActivity set = Robolectric.buildActivity(RegisteredSetActivity.class, extras).setup().get();
			type(set, R.id.et_registered_password, "abcd1234");
			type(set, R.id.et_registered_pwd, "abcd1234");
			type(set, R.id.et_registered_verification, "1234");
			touch(set, R.id.btn_registered_complete);
			// Both fields are set on every round so the fault from the previous round does not
			// carry over.
			server.cut = fault.equals("cut") ? "Register" : null;
			server.drop = fault.equals("drop") ? "Register" : null;
			set.findViewById(R.id.btn_registered_complete).performClick();
			// a reply cut short closes the overlay and stays; a lost one is told and leaves
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(fault.equals("drop"), set.isFinishing());
		}
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	private static String read(String url) throws Exception {
		// The page is fetched directly, outside the WebView, to read its text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
