/*
 * Checks the Mine tab, MyActivity: what it shows for a member, where its entries lead, and the
 * identity and company switches that end in a new login. Its static helpers are shared by the
 * other tests in this package. mine() builds the home screen from a login intent, checks the
 * settings tab and builds that tab's activity. open() taps a view and builds the screen it starts.
 * buyer() takes shuangxiang through the identity choice as buyer, and confirmAndLogInAgain()
 * accepts the prompt and logs in on the login screen that opens.
 */
package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.IdentityChoiceActivity;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.home.MainActivityTest;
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
public class MyActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** The "我的" tab of the home screen that intent opens. */
	public static MyActivity mine(Intent main) {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		((RadioButton) m.findViewById(R.id.main_tab_settings)).setChecked(true);
		return Robolectric.buildActivity(MyActivity.class, MainActivityTest.tab(m)).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps view id on a and opens the screen it starts. */
	public static <T extends Activity> ActivityController<T> open(Activity a, int id, Class<T> screen) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the started intent off the queue, so each tap should be
		// followed by exactly one such call; the controller is returned after setup so callers can
		// drive the lifecycle.
		return Robolectric.buildActivity(screen, shadowOf(a).getNextStartedActivity()).setup();
	}

	public static String next(Activity a) {
		// Also takes the intent off the queue, so a second call after the same tap finds nothing.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsMemberAndOrderCountsAndOpensEachEntry() throws Exception {
		MyActivity my = mine(MainActivityTest.login("caigou"));
		// The wait ends once the order counts have come back and made tv_order_confirm visible.
		await(() -> my.findViewById(R.id.tv_order_confirm).getVisibility() == View.VISIBLE);
		assertEquals("caigou", text(my, R.id.tv_my_name));
		assertEquals("华东石化采购有限公司", text(my, R.id.tv_compankind));
		assertEquals("2", text(my, R.id.tv_order_approval));
		assertEquals("1", text(my, R.id.tv_order_confirm));
		// For this member the evaluation count and the company switch stay hidden.
		assertEquals(View.GONE, my.findViewById(R.id.tv_order_evaluation).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.iv_switch_bussiness).getVisibility());
		int[] entries = {R.id.ll_my_buyexam, R.id.ll_my_set, R.id.iv_my_title, R.id.ll_my_opinion, R.id.ll_my_collection,
				R.id.ll_order_approval};
		Class<?>[] screens = {MyBuyExamActivity.class, SetupActivity.class, SetupActivity.class, OpinionActivity.class,
				MyCollectionActivity.class, MyOrderActivity.class};
		// entries and screens pair by index; next() takes each started intent, so every tap is
		// checked against its own screen.
		for (int i = 0; i < entries.length; i++) {
			my.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), next(my));
		}
		assertEquals("12", Contacts.ORDER_CLICK_KEY);
	}

	/** shuangxiang logs in as the buyer side of his company (kind 11). */
	static MyActivity buyer() throws Exception {
		// login("shuangxiang") leads to IdentityChoiceActivity, where a side must be picked.
		Activity choice = Robolectric.buildActivity(IdentityChoiceActivity.class, MainActivityTest.login("shuangxiang"))
				.setup().get();
		((CheckBox) choice.findViewById(R.id.cb_buyer)).setChecked(true);
		choice.findViewById(R.id.btn_sure).performClick();
		return mine(shadowOf(choice).getNextStartedActivity());
	}

	/** Confirms the prompt, then logs in again on the login screen that opens, filled with the saved login. */
	static Intent confirmAndLogInAgain(MyActivity my) throws Exception {
		my.findViewById(R.id.btn_prompt_sure).performClick();
		// The login screen is filled from the saved login, so tapping the button is enough.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(my).getNextStartedActivity())
				.setup().get();
		login.findViewById(R.id.btn_login).performClick();
		// A one-element array lets the lambda keep the intent it polled, because
		// getNextStartedActivity removes it and a captured local must stay effectively final.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void identitySwitchLogsInAgainAsTheOtherSide() throws Exception {
		MyActivity my = buyer();
		assertEquals(View.VISIBLE, my.findViewById(R.id.ll_my_supplier_order).getVisibility());
		my.findViewById(R.id.iv_switch_identity).performClick();
		assertEquals("确认要切换为供应商吗？", text(my, R.id.tv_prompt_title));
		// the saved identity takes the login past the choice screen
		Activity choice = Robolectric.buildActivity(IdentityChoiceActivity.class, confirmAndLogInAgain(my)).setup().get();
		// The saved identity lets the choice screen start the home screen straight away.
		MyActivity supplier = mine(shadowOf(choice).getNextStartedActivity());
		assertEquals(View.VISIBLE, supplier.findViewById(R.id.ll_my_buy_order).getVisibility());
		assertEquals(View.VISIBLE, supplier.findViewById(R.id.ll_my_collection_tender).getVisibility());
		supplier.findViewById(R.id.ll_my_collection_tender).performClick();
		assertEquals(MyCollectionTenderActivity.class.getName(), next(supplier));
	}

	@Test
	public void companyChosenFromTheListIsUsedByTheNextLogin() throws Exception {
		MyActivity my = buyer();
		// The company switch shows only after the member's companies have loaded.
		await(() -> my.findViewById(R.id.iv_switch_bussiness).getVisibility() == View.VISIBLE);
		my.findViewById(R.id.iv_switch_bussiness).performClick();
		my.findViewById(R.id.btn_my_prompt).performClick();
		// Confirming before any company is chosen gives a toast and no prompt.
		assertEquals("请选择公司信息", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) my.findViewById(R.id.lv_my_business);
		// Idling lays out the two company rows so getChildAt() returns them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		list.getChildAt(0).performClick();
		// the checked row's view, recycled for the other company, takes its tap
		list.getAdapter().getView(1, list.getChildAt(0), list).performClick();
		my.findViewById(R.id.btn_my_prompt).performClick();
		assertEquals("确认要切换公司吗？", text(my, R.id.tv_prompt_title));
		MyActivity other = mine(confirmAndLogInAgain(my));
		// The next login uses the chosen company, which shows in tv_compankind.
		assertEquals("北方化工物流有限公司", text(other, R.id.tv_compankind));
		assertEquals(View.VISIBLE, other.findViewById(R.id.ll_my_buy_order).getVisibility());
	}
}
