// The start command (mvn -q -B test -Dtest=AppStart [-Dmember=caigou -Dpassword=123456]): runs SplashActivity against the portal replacement and prints each screen.
package portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.AnimationForGuideActivity;
import com.quarobex.activity.GuideActivity;
import com.quarobex.activity.SplashActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.CacheUitls;
import com.quarobex.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStart extends PortalTest {

	@Test
	public void start() throws Exception {
		System.out.println("portal replacement at " + server.host());
		String member = System.getProperty("member");
		if (member != null) {
			// as after an earlier login: guide seen, member and password saved, so the splash logs in by itself
			CacheUitls.setBoolean(RuntimeEnvironment.getApplication(), Contacts.IS_OPEN_MAIN_PAGE, true);
			SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication(), Contacts.USER_INFO);
			sp.setObject(Contacts.USER, member);
			sp.setObject(Contacts.PWD, System.getProperty("password", "123456"));
		}
		Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int screen = 0; screen < 10; screen++) {
			Intent next = run(a, true);
			// the guide waits for a tap on its way in
			int tap = a instanceof GuideActivity ? R.id.btn_guide_start
					: a instanceof AnimationForGuideActivity ? R.id.first_entry_for_animation : 0;
			if (next == null && tap != 0) {
				System.out.println("  (taps " + a.getResources().getResourceEntryName(tap) + ")");
				a.findViewById(tap).performClick();
				next = run(a, false);
			}
			if (next == null && a instanceof TabActivity) {
				// Robolectric's TabHost starts no tab content: run the current tab's activity as the next screen
				TabHost tabs = ((TabActivity) a).getTabHost();
				System.out.println("  (tab " + tabs.getCurrentTabTag() + ")");
				next = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			} else if (next == null) {
				System.out.println("landed on " + a.getClass().getSimpleName());
				return;
			}
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	/** Lets the screen run (its tasks talk to the server) for up to 6 s of app time, prints it, and gives the activity it started. */
	private Intent run(Activity a, boolean show) throws Exception {
		Intent next = null;
		for (int i = 0; i < 60 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(a).getNextStartedActivity();
		}
		if (!show) {
			return next;
		}
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("  dialog:");
			print(d.getWindow().getDecorView(), "    ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		return next;
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof WebView) {
			System.out.println(indent + "[web] " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof TextView && text(v).length() > 0) {
			System.out.println(indent + (v instanceof EditText ? "[edit] " : v.isClickable() ? "[button] " : "") + text(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static String text(View v) {
		TextView t = (TextView) v;
		String s = t.getText().toString().trim();
		return s.isEmpty() && t.getHint() != null ? "(" + t.getHint() + ")" : s.replace('\n', ' ');
	}
}
