package com.quarobex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import portal.PortalServer;

/** Base of the tests that run the app against the portal replacement on 127.0.0.1. */
public abstract class PortalTest {

	/** Started before any app class (Contacts reads portal.host once); reset() it for fresh data. */
	protected static final PortalServer server = PortalServer.get();

	static {
		System.setProperty("portal.host", server.host());
	}

	/** Runs the main looper until cond holds; the app's tasks do real HTTP on their own threads. */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(5);
		}
	}
}
