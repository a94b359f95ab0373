package com.quarobex.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
		System.out.println("DBG " + m.getTabHost().getCurrentTabTag() + " " + m.getLocalActivityManager().getActivity("我的") + " " + m.getTabHost().getTabWidget().getTabCount()+" "+m.isFinishing());
		return (MyActivity) m.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsMemberAndOrderCountsAndOpensEachEntry() throws Exception {
		MyActivity my = mine(MainActivityTest.login("caigou"));
		await(() -> my.findViewById(R.id.tv_order_confirm).getVisibility() == View.VISIBLE);
		assertEquals("caigou", text(my, R.id.tv_my_name));
		assertEquals("华东石化采购有限公司", text(my, R.id.tv_compankind));
		assertEquals("2", text(my, R.id.tv_order_approval));
		assertEquals("1", text(my, R.id.tv_order_confirm));
		assertEquals(View.GONE, my.findViewById(R.id.tv_order_evaluation).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.iv_switch_bussiness).getVisibility());
		int[] entries = {R.id.ll_my_buyexam, R.id.ll_my_set, R.id.ll_my_opinion, R.id.ll_my_collection, R.id.ll_order_approval};
		Class<?>[] screens = {MyBuyExamActivity.class, SetupActivity.class, OpinionActivity.class,
				MyCollectionActivity.class, MyOrderActivity.class};
		for (int i = 0; i < entries.length; i++) {
			my.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), next(my));
		}
		assertEquals("12", Contacts.ORDER_CLICK_KEY);
	}
}
