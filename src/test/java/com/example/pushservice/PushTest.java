package com.example.pushservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quarobex.PortalTest;
import com.quarobex.application.MyApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import push.MdmServer;
import push.PushBroker;

/** Base of the push tests: broker and device-management stand-ins on 127.0.0.1, and the PushService the app start asked for, subscribed. */
public abstract class PushTest extends PortalTest {

	protected PushBroker broker;
	protected MdmServer mdm;
	protected Application app;
	protected String topic;
	protected ServiceController<PushService> service;

	@Before
	public void startPush() throws Exception {
		broker = new PushBroker();
		mdm = new MdmServer();
		// what the "url_push_channel" preference sets at app start, and the settable MDM host
		Constant.URL_PUSH_CHANNEL = broker.url();
		Constant.BASE_IP_mdm = mdm.address();
		app = RuntimeEnvironment.getApplication();
		topic = MyApplication.pakegeName + MyApplication.DEVICE_ID;
		service = Robolectric.buildService(PushService.class, shadowOf(app).peekNextStartedService()).create();
		await(() -> broker.subscribed(topic));
	}

	@After
	public void stopPush() throws Exception {
		service.destroy();
		broker.close();
		mdm.stop();
	}

	/** Pushes "there are commands" and waits until the device has given n answers. */
	protected List<MdmServer.Answer> runCycle(int n) throws Exception {
		broker.publish(topic, "<Root><Type>0</Type></Root>");
		await(() -> mdm.answers().size() >= n);
		return mdm.answers();
	}
}
