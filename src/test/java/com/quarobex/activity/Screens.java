/*
 * next() and open() are used as a pair: next() runs the main looper until an activity starts
 * another and returns that intent, and open() builds and sets up the activity the intent names.
 * Together they let a test follow a chain of screens.
 */
package com.quarobex.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Moves the app on as the user waits: app time runs (the screens' delays) while the tasks talk to the server. */
class Screens {

	/** The activity a starts, app time running on while its tasks talk to the server (30 s at most). */
	static Intent next(Activity a) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Each round moves app time on 50 ms so posted delays run, then sleeps 10 ms of real
			// time so background requests can answer; a 1 s delay is reached after 20 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		// fail throws, so the null return is never reached.
		fail(a.getClass().getSimpleName() + " started nothing");
		return null;
	}

	/** Opens the screen next(a) names, as the system would. */
	static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}
}
