/*
 * Drives the profile-edit screen end to end under Robolectric. fresh() logs in as caigou and opens
 * the settings screen. open() reaches the edit screen from there and waits until the member name
 * is filled, and form() joins the four fields into one string for comparison. The single test
 * walks through both validation messages and then a successful save that reaches the server's
 * member data. It then reopens the screen to see the saved values, and finally saves after a
 * server reset, which must send the user to login instead of reporting success.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quarobex.PortalTest;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyModifyActivityTest extends PortalTest {

	SetupActivity setup;

	@Before
	public void fresh() throws Exception {
		// The reset comes before start() and the login, so every test reads the same server data.
		server.reset();
		MainActivityTest.start();
		setup = MyActivityTest.open(MyActivityTest.mine(MainActivityTest.login("caigou")), R.id.ll_my_set,
				SetupActivity.class).get();
	}

	MyModifyActivity open() throws Exception {
		MyModifyActivity m = MyActivityTest.open(setup, R.id.ll_my_modify, MyModifyActivity.class).get();
		// The fields are filled after the screen opens; waiting for a non-empty member name keeps
		// form() from reading blank fields.
		await(() -> MyActivityTest.text(m, R.id.tv_membername).length() > 0);
		return m;
	}

	static String form(MyModifyActivity m) {
		return MyActivityTest.text(m, R.id.tv_membername) + " " + MyActivityTest.text(m, R.id.et_modify_name) + " "
				+ MyActivityTest.text(m, R.id.et_modify_nickname) + " " + MyActivityTest.text(m, R.id.et_modify_phonenum);
	}

	void saveShows(MyModifyActivity m, String toast) throws Exception {
		m.findViewById(R.id.btn_modify_done).performClick();
		// Polls for this exact text rather than for any toast, because a toast from an earlier
		// save is still the latest one until the new one appears.
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readsChecksAndSavesTheMembersInfo() throws Exception {
		MyModifyActivity m = open();
		assertEquals("caigou 王采购 老王 13800000001", form(m));
		((EditText) m.findViewById(R.id.et_modify_nickname)).setText(" ");
		saveShows(m, "昵称不能为空");
		((EditText) m.findViewById(R.id.et_modify_nickname)).setText("王工");
		((EditText) m.findViewById(R.id.et_modify_phonenum)).setText("13800000002");
		saveShows(m, "请正确输入手机号码");
		((EditText) m.findViewById(R.id.et_modify_phonenum)).setText("13900000009");
		saveShows(m, "修改成功!");
		// Takes the first member of the server data, which the test treats as caigou; the mobile
		// is awaited because the save reaches the server after the toast.
		JSONObject caigou = server.data("members").getJSONArray("members").getJSONObject(0);
		await(() -> caigou.getString("mobile").equals("13900000009"));
		MyModifyActivity again = open();
		assertEquals("caigou 王采购 王工 13900000009", form(again));

		// the server has forgotten the session: the save is refused, no 修改成功, the login comes
		server.reset();
		// The count is taken before the click so the last assertion proves that no toast, success
		// or otherwise, followed the refused save.
		int toasts = ShadowToast.shownToastCount();
		((EditText) again.findViewById(R.id.et_modify_phonenum)).setText("13900000008");
		again.findViewById(R.id.btn_modify_done).performClick();
		await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), MyActivityTest.next(again));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
