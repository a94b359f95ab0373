/*
 * Checks RegisterNoticeActivity, a tab host titled 投标结果. Each setup resets the stub server, starts
 * the main screen, sets Contacts.TENDER_FLAG to "-1" and logs in as gongying. Robolectric never
 * starts the tab children, so tab() rebuilds whichever tab is current from its spec's intent, and
 * the test compares the single row each tab lists.
 */
package com.quarobex.activity.tender;

import static com.quarobex.activity.tender.OpenAdvanceActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two tab hosts nothing in the app starts, started directly after a login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNoticeActivityTest extends PortalTest {

	@Before
	public void fresh() throws Exception {
		server.reset();
		MainActivityTest.start();
		Contacts.TENDER_FLAG = "-1";
		MainActivityTest.login("gongying");
	}

	/** The current tab's activity (Robolectric's TabHost keeps tabs as specs and starts no child). */
	static Activity tab(TabActivity host) throws Exception {
		Intent i = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// Each call builds and sets up a new instance of the class named by the intent's component
		// and hands it that same intent, so its extras arrive; a class that is not an Activity
		// fails in asSubclass.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	@Test
	public void bidResultTabsEachListTheirOwnType() throws Exception {
		RegisterNoticeActivity results = Robolectric.buildActivity(RegisterNoticeActivity.class).setup().get();
		assertEquals("投标结果", ((TextView) results.findViewById(R.id.tv_epc_title)).getText().toString());
		ListView first = (ListView) tab(results).findViewById(R.id.lv_invation_tender1);
		await(() -> first.getAdapter() != null && first.getCount() == 1);
		assertEquals("EPB-20160210-018", text(first, 0, R.id.tv_title_tender));

		// Both tabs use the list id lv_invation_tender1, so only the differing codes show that the
		// tap switched the current spec and that the second tab queried its own type.
		results.findViewById(R.id.tender_tab_advance).performClick();
		ListView second = (ListView) tab(results).findViewById(R.id.lv_invation_tender1);
		await(() -> second.getAdapter() != null && second.getCount() == 1);
		assertEquals("EPB-20160205-019", text(second, 0, R.id.tv_title_tender));
	}
}
