package com.example.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import android.view.View;

import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.my.PushServiceActivity;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The app starts the service, it listens on the broker and shows text pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends PushTest {

	private Notification awaitNotification(final int count) throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).size() >= count);
		return shadowOf(nm).getAllNotifications().get(count - 1);
	}

	@Test
	public void appStartStartsPushService() {
		assertEquals(PushService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
	}

	@Test
	public void switchOffStopsServiceAndOnStartsItAgain() throws Exception {
		// another app's switch-off is not heard
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("发送广播").putExtra("single", "1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		PushServiceActivity activity = Robolectric.buildActivity(PushServiceActivity.class).setup().get();
		View slide = activity.findViewById(R.id.switch_btn);
		slide.performClick();
		activity.findViewById(R.id.btn_prompt_sure).performClick();
		await(() -> !broker.subscribed(topic));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(app.getSharedPreferences("BooleanForPushService", 0).getBoolean("isStartPush", true));
		shadowOf(app).clearStartedServices();
		slide.performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		ServiceController<PushService> stopped = service;
		service = Robolectric.buildService(PushService.class, start).create();
		await(() -> broker.subscribed(topic));
		stopped.destroy();
		// the stopped service left no receiver behind: only the new one hears the switch
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.getIntentFilter().hasAction("发送广播")).count());
	}

	@Test
	public void textPushShowsNotification() throws Exception {
		broker.publish(topic, "<Root><Type>1</Type><Message>新的招标公告已发布</Message></Root>");
		Notification n = awaitNotification(1);
		assertEquals("新消息通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新的招标公告已发布", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("新的招标公告已发布", n.tickerText.toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("新的招标公告已发布", tap.getStringExtra("apknamevalue"));
	}

	@Test
	public void lostConnectionIsRecoveredByTheTimer() throws Exception {
		broker.dropConnections();
		await(() -> broker.subscribed(topic));
		broker.publish(topic, "<Root><Type>1</Type><Message>重连成功</Message></Root>");
		assertEquals("重连成功", awaitNotification(1).tickerText.toString());
	}

	@Test
	public void networkBackRestartsServiceThatLostTheBroker() throws Exception {
		broker.close();
		shadowOf(app).clearStartedServices();
		// once the client has seen the broker go, a network change tears the service down and starts it again
		await(() -> {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			return shadowOf(app).peekNextStartedService() != null;
		});
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
