package com.example.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.example.pushservice.logic.BookMarkLogic;
import com.example.pushservice.logic.FileManageLogic;
import com.example.pushservice.logic.MessageLogic;
import com.example.pushservice.model.ItemEntry;
import com.quarobex.activity.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import push.MdmServer.Answer;

/** A Type 0 push runs the command cycle with the device-management stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushCommandTest extends PushTest {

	private DevicePolicyManager dpm;
	private ComponentName admin;

	@Before
	public void activateAdmin() {
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		admin = new ComponentName(app, DeviceAdminSampleReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(dpm).setActivePasswordSufficient(false);
	}

	private static List<String> statuses(List<Answer> answers) {
		List<String> list = new ArrayList<String>();
		for (Answer a : answers) {
			list.add(a.status);
		}
		return list;
	}

	private void installOtherApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		info.versionName = "2.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "other";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void lockClearAndEraseGoThroughDevicePolicyManager() throws Exception {
		mdm.queue(topic, "DeviceLock");
		mdm.queue(topic, "ClearPasscode");
		mdm.queue(topic, "EraseDevice");
		mdm.queue(topic, "HardEraseDevice");
		assertEquals(Arrays.asList("Acknowledged", "Acknowledged", "Acknowledged", "Acknowledged"), statuses(runCycle(4)));
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertEquals("", shadowOf(dpm).getLastSetPassword());
		assertEquals(2, shadowOf(dpm).getWipeCalledTimes());
		// the cleared password falls short of the policy: the home screen asks for a new one
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals("当前锁屏密码不符合密码安全策略，需要立即修改密码,立即去修改密码?", prompt.getStringExtra("message"));
	}

	@Test
	public void installFileBookmarkAndMessageAreStoredAndNotified() throws Exception {
		mdm.queue(topic, "InstallApplication", "报价助手", "http://127.0.0.1/apk/helper.apk");
		mdm.queue(topic, "SendFile", "标书.pdf", "http://127.0.0.1/files/bid.pdf");
		mdm.queue(topic, "Bookmark", "招标公告", "http://127.0.0.1/portal/notice");
		mdm.queue(topic, "PushMessage", "明天开标");
		assertEquals(Arrays.asList("Acknowledged", "Acknowledged", "Acknowledged", "Acknowledged"), statuses(runCycle(4)));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("@@name:标书.pdf##url:http://127.0.0.1/files/bid.pdf##type:0", sp.getString("pushfiles", ""));
		assertEquals("@@name:招标公告##url:http://127.0.0.1/portal/notice", sp.getString("bookMarks", ""));
		assertTrue(sp.getString("messages", "").startsWith("@@name:明天开标##url:发送时间: "));
		List<String> texts = new ArrayList<String>();
		Intent install = null;
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			if ("报价助手".equals(n.tickerText)) {
				install = shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		assertTrue(texts.containsAll(Arrays.asList("报价助手", "收到新的文件", "收到新的书签", "明天开标")));
		assertEquals("http://127.0.0.1/apk/helper.apk", install.getStringExtra("apkurlvalue"));
	}

	@Test
	public void namesWithDividersLoadBackWhole() throws Exception {
		mdm.queue(topic, "SendFile", "标书@@第2版.pdf", "http://127.0.0.1/files/bid.pdf");
		mdm.queue(topic, "Bookmark", "招标##公告", "http://127.0.0.1/portal/notice");
		mdm.queue(topic, "PushMessage", "明天@@开标");
		runCycle(3);
		assertEquals("标书@@第2版.pdf", FileManageLogic.loadFileUrls().get(0).name);
		assertEquals("http://127.0.0.1/files/bid.pdf", FileManageLogic.loadFileUrls().get(0).url);
		assertEquals("招标##公告", BookMarkLogic.loadBookMarks().get(0).name);
		assertEquals("明天@@开标", MessageLogic.loadBMessages().get(0).name);
		ItemEntry apk = new ItemEntry();
		apk.name = "报价##助手";
		apk.url = "http://127.0.0.1/apk/helper.apk";
		apk.version = "2.1";
		MessageLogic.saveAPKLIST(apk);
		assertEquals("报价##助手", MessageLogic.loadAPKLIST().get(0).name);
	}

	@Test
	public void deviceInformationAndAppListGoInTheAnswers() throws Exception {
		installOtherApp();
		mdm.queue(topic, "DeviceInformation");
		mdm.queue(topic, "InstalledApplicationList");
		List<Answer> answers = runCycle(2);
		assertEquals(Arrays.asList("Acknowledged", "Acknowledged"), statuses(answers));
		assertTrue(answers.get(0).body.contains("<key>Model</key><string>" + Build.MODEL + "</string>"));
		assertTrue(answers.get(1).body.contains("<key>Identifier</key><string>com.example.other</string>"
				+ "<key>Name</key><string>other</string><key>Version</key><string>2.1</string>"));
	}

	@Test
	public void installProfileSetsPasswordPolicyAndWifi() throws Exception {
		mdm.queue(topic, "DeviceLock");
		mdm.queue(topic, "InstallProfile", "false", "1", "6", "2", "30", "5", "", "", "8",
				"Office", "true", "false", "WPA", "secret1", "", "", "", "", "");
		assertEquals(Arrays.asList("Acknowledged", "Acknowledged"), statuses(runCycle(2)));
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, dpm.getPasswordQuality(admin));
		assertEquals(6, dpm.getPasswordMinimumLength(admin));
		assertEquals(2, dpm.getPasswordMinimumSymbols(admin));
		assertEquals(5 * 60000L, dpm.getMaximumTimeToLock(admin));
		assertEquals(30 * 86400000L, dpm.getPasswordExpirationTimeout(admin));
		assertEquals(8, dpm.getMaximumFailedPasswordsForWipe(admin));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.isWifiEnabled());
		WifiConfiguration office = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"Office\"", office.SSID);
		assertEquals("\"secret1\"", office.preSharedKey);
	}

	@Test
	public void profileKeepsItsAgeOnASufficientPasswordAndMayLackFields() throws Exception {
		shadowOf(dpm).setActivePasswordSufficient(true);
		mdm.queue(topic, "InstallProfile", "false");
		mdm.queue(topic, "InstallProfile");
		mdm.queue(topic, "InstallProfile", "false", "1", "6", "", "30");
		assertEquals(Arrays.asList("Acknowledged", "Acknowledged", "Acknowledged"), statuses(runCycle(3)));
		assertEquals(30 * 86400000L, dpm.getPasswordExpirationTimeout(admin));
		assertEquals(6, dpm.getPasswordMinimumLength(admin));
	}

	@Test
	public void removeApplicationAsksToUninstallIt() throws Exception {
		installOtherApp();
		mdm.queue(topic, "RemoveApplication", "com.example.other");
		assertEquals(Arrays.asList("Acknowledged"), statuses(runCycle(1)));
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.other", uninstall.getDataString());
	}

	@Test
	public void commandsThatCannotRunAnswerError() throws Exception {
		mdm.queue(topic, "RemoveApplication", "com.example.missing");
		runCycle(1);
		mdm.queue(topic, "Reboot");
		runCycle(2);
		dpm.removeActiveAdmin(admin);
		mdm.queue(topic, "DeviceLock");
		mdm.queue(topic, "EraseDevice");
		mdm.queue(topic, "HardEraseDevice");
		mdm.queue(topic, "InstallProfile", "false", "1", "6");
		runCycle(3);
		runCycle(4);
		runCycle(5);
		assertEquals(Arrays.asList("Error", "Error", "Error", "Error", "Error", "Error"), statuses(runCycle(6)));
		assertEquals(false, ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}
}
