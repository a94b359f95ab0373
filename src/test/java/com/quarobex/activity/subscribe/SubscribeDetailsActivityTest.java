/*
 * Checks that SubscribeDetailsActivity is declared in the manifest, opens without extras titled
 * 消息详情, stays open on a comment tap and closes from its title bar's back button.
 */
package com.quarobex.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.quarobex.quarobex_easy_packer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeDetailsActivityTest {

	/** Nothing starts it: registered in the manifest, it opens with no extras, and its back button closes it. */
	@Test
	public void registeredOpensAndGoesBack() throws Exception {
		SubscribeDetailsActivity d = Robolectric.buildActivity(SubscribeDetailsActivity.class).setup().get();
		// getActivityInfo throws NameNotFoundException for an activity missing from the manifest,
		// which fails the test.
		d.getPackageManager().getActivityInfo(new ComponentName(d, SubscribeDetailsActivity.class), 0);
		assertEquals("消息详情", SubscribeActivityTest.text(d.getWindow().getDecorView(), R.id.tv_my_title));
		d.findViewById(R.id.tv_subscribedetails_comment).performClick();
		assertFalse(d.isFinishing());
		d.findViewById(R.id.btn_my_title).performClick();
		assertTrue(d.isFinishing());
	}
}
