/*
 * Has the server report version "2.0" and follows the update through its entry points. The splash
 * prompt can either download or postpone, and the version screen downloads and installs.
 * newerVersion() registers a created DownloadService so the app's bind reaches it, which lets its
 * notifications be read. downloaded() waits until the saved APK matches the server's file byte for
 * byte and Contacts marks it ready to install. A separate test checks that failed HTTP requests do
 * not keep their pooled connections, and another that the version screen shows a download already
 * running.
 */
package com.quarobex.activity;

import static com.quarobex.activity.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.my.UpdateActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.service.DownloadService;
import com.quarobex.utils.SPUtils;
import com.quarobex.utils.UtilHttps;

import org.apache.http.conn.params.ConnManagerParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** A newer version.xml: the start-up prompt and the Settings → version screen download the new APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends PortalTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private DownloadService service;

	@Before
	public void newerVersion() {
		server.reset();
		server.version = "2.0";
		// Cleared so a download finished in an earlier test cannot satisfy the check in
		// downloaded().
		Contacts.IsinstallApk = false;
		// the system binds the app's DownloadService
		service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(null));
	}

	private AlertDialog prompt() throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提示", shadowOf(d).getTitle());
		assertEquals("1. 修复已知问题\n2. 优化订单消息显示", shadowOf(d).getMessage());
		return d;
	}

	/** The APK the server offers, once the app has it in full. */
	private void downloaded() throws Exception {
		// The offered file is read straight from the stub server folder to compare bytes.
		byte[] apk = Files.readAllBytes(new File("stubs/server/portal/pages/Phone/android/quarobex.apk").toPath());
		File f = new File(app.getExternalFilesDir(Contacts.FILE_NAME), "quarobex.apk");
		// Both conditions are awaited because the length can match before the app marks the file
		// ready.
		await(() -> f.length() == apk.length && Contacts.IsinstallApk);
		assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
		assertEquals(f.getAbsolutePath(), Contacts.saveFileName);
	}

	@Test
	public void failedRequestsGiveTheirConnectionBack() throws Exception {
		UtilHttps http = new UtilHttps();
		// the client keeps two connections per host: a third request waiting for one fails after 5 s
		ConnManagerParams.setTimeout(http.getHttpsClient().getParams(), 5000);
		String missing = server.host() + "missing.xml";
		for (int i = 0; i < 2; i++) {
			assertNull(http.getISByGet(missing));
			assertNull(http.getISByPost(missing, null));
			assertNull(http.getISByPostCookie(missing, null, app));
		}
		assertNull(http.getISByGet(missing));
	}

	@Test
	public void upgradeDownloadsAndOffersInstall() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The positive button starts the download through the bound service.
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载进度可在通知栏查看！", ((TextView) splash.findViewById(R.id.tv_error_details)).getText().toString());
		downloaded();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).getNotification(0) != null
				&& "下载完成，点击安装".equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE)));
		Notification n = shadowOf(nm).getNotification(0);
		// getSavedIntent reads the intent inside the notification's PendingIntent; its type and
		// path show a tap installs the saved file.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Contacts.saveFileName, install.getData().getPath());
		// then start-up goes on (first run: the guide)
		assertEquals(GuideActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void laterSavesTheTimeAndGoesOn() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long before = System.currentTimeMillis();
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// LONG_TIMES holds the time of the "later" choice as a string of milliseconds, no earlier
		// than the time read before the click.
		String saved = new SPUtils(app, Contacts.USER_INFO).getObject(Contacts.LONG_TIMES, String.class);
		assertNotNull(saved);
		assertEquals(true, Long.parseLong(saved) >= before);
		assertEquals(GuideActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void versionScreenDownloadsAndInstalls() throws Exception {
		Activity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		View update = a.findViewById(R.id.ll_update);
		// The update area stays hidden until the version check answers.
		await(() -> update.getVisibility() == View.VISIBLE);
		assertEquals("1. 修复已知问题\n2. 优化订单消息显示",
				((TextView) a.findViewById(R.id.tv_update_message)).getText().toString());
		a.findViewById(R.id.btn_update).performClick();
		downloaded();
		View prompt = a.findViewById(R.id.prompt_choice);
		await(() -> prompt.getVisibility() == View.VISIBLE);
		// Progress reads 100% once the whole file is saved, and only then is the install prompt
		// shown.
		assertEquals("当前进度 ： 100%", ((TextView) a.findViewById(R.id.progresstxt)).getText().toString());
		a.findViewById(R.id.btn_prompt_sure).performClick();
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Contacts.saveFileName, install.getData().getPath());
	}

	@Test
	public void versionScreenShowsARunningDownload() throws Exception {
		// a download the start-up prompt began (here one that fails): its progress shows until it ends
		Contacts.APK_URL = server.host() + "Phone/android/missing.apk";
		((MyApplication) app).setDownload(true);
		Activity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.proarea).getVisibility());
		await(() -> !((MyApplication) app).isDownload());
	}
}
