/*
 * Checks the feedback screen opened from the member page. Its type spinner is filled from the
 * server. submitShows() fills content and contact, taps submit and waits for a given toast. The
 * test steps through blank content, a short phone number, an email without a domain ending, and
 * finally a valid submit. That last step must finish the screen and store the entry in the
 * server's feedback list.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpinionActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/**
	 * The toast is matched by text, so each call proves its own message appeared even though
	 * earlier ones remain in the shadow's history.
	 */
	static void submitShows(OpinionActivity o, String content, String contact, String toast) throws Exception {
		((EditText) o.findViewById(R.id.et_opinion_content)).setText(content);
		((EditText) o.findViewById(R.id.et_opinion_contact)).setText(contact);
		o.findViewById(R.id.btn_opinion_submit).performClick();
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void typesFromTheServerContactCheckedThenSubmitted() throws Exception {
		OpinionActivity o = MyActivityTest.open(MyActivityTest.mine(MainActivityTest.login("caigou")), R.id.ll_my_opinion,
				OpinionActivity.class).get();
		Spinner types = (Spinner) o.findViewById(R.id.sp_opinion_type);
		// The adapter exists only after the type list has come back, so reading items before this
		// would fail.
		await(() -> types.getAdapter() != null);
		assertEquals("功能建议 程序错误 其他", types.getAdapter().getItem(0) + " " + types.getAdapter().getItem(1) + " "
				+ types.getAdapter().getItem(2));
		// A single space counts as no content, so the content check must trim before testing for
		// empty.
		submitShows(o, " ", "", "请输入反馈内容");
		submitShows(o, "搜索太慢", "1380000", "手机号输入有误");
		submitShows(o, "搜索太慢", "wang@example", "邮箱格式输入有误");
		// Selecting index 1 is stored as type "2" in the server's feedback, so the spinner
		// position and the sent type differ by one.
		types.setSelection(1);
		submitShows(o, "搜索太慢", "wang@example.com", "提交成功，感谢您的反馈！");
		assertTrue(o.isFinishing());
		assertEquals("{\"memberid\":\"1\",\"type\":\"2\",\"content\":\"搜索太慢\",\"contact\":\"wang@example.com\"}",
				server.data("members").getJSONArray("feedback").getJSONObject(0).toString());
	}
}
