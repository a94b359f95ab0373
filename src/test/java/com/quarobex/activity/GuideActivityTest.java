/*
 * Follows the first-run path from the splash screen through the guide and its animation screen to
 * the home screen. It then starts the splash again to check that it now goes straight home.
 * Screens.next lets app time run until each screen starts the next, and Screens.open builds that
 * screen from the intent, so the test chains screens as a user would.
 */
package com.quarobex.activity;

import static com.quarobex.activity.Screens.next;
import static com.quarobex.activity.Screens.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
	}

	@Test
	public void guideLeadsHomeAndShowsOnce() throws Exception {
		// The server is reset and the guide has not been marked seen, so the splash leads to the
		// guide.
		Activity guide = open(next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.btn_guide_start).performClick();
		Activity after = open(next(guide));
		assertEquals(AnimationForGuideActivity.class, after.getClass());
		after.findViewById(R.id.first_entry_for_animation).performClick();
		assertEquals(MainActivity.class.getName(), next(after).getComponent().getClassName());
		// the next start goes home without the guide
		assertEquals(MainActivity.class.getName(),
				next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
	}
}
