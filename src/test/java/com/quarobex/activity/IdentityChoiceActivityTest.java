/*
 * Checks the identity choice screen shown to a company that is both supplier and buyer. Confirming
 * with nothing ticked only shows a toast and starts nothing. Ticking supplier and then buyer
 * leaves only buyer ticked, records company kind "10" and opens home. A second visit, after the
 * kind has been set back to "11", opens home during setup and finishes, writing "10" again, which
 * shows the earlier choice is kept.
 */
package com.quarobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentityChoiceActivityTest extends PortalTest {

	/** As LoginActivity opens it for a company of both kinds. */
	private static Activity choice() {
		// The "url" extra carries the home page address the screen is given on entry.
		return Robolectric.buildActivity(IdentityChoiceActivity.class,
				new Intent().putExtra("url", Contacts.HOMEPAGE_URL)).setup().get();
	}

	@Test
	public void chosenIdentityIsKeptAndSkipsTheScreenAfter() throws Exception {
		Activity a = choice();
		a.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择登录身份", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		((CheckBox) a.findViewById(R.id.cb_supplier)).performClick();
		((CheckBox) a.findViewById(R.id.cb_buyer)).performClick();
		// The two boxes exclude each other: ticking buyer clears supplier.
		assertTrue(!((CheckBox) a.findViewById(R.id.cb_supplier)).isChecked());
		a.findViewById(R.id.btn_sure).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10", LoginMessage.Dmember.getCompanyKind());

		LoginMessage.Dmember.setCompanyKind("11"); // as after the next login of the company
		Activity again = choice();
		// No button is pressed here; the kept choice moves the screen on by itself during setup.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		assertEquals("10", LoginMessage.Dmember.getCompanyKind());
	}
}
