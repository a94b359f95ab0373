/*
 * Downloads the apk at Contacts.APK_URL on its own thread once a bound client calls
 * DownloadBinder.start. It reports progress both as a notification and, on the main thread, to the
 * registered UpdateActivity callback. canceled and downloading are volatile because the binder
 * sets them on the caller's thread while the worker thread reads them. When the loop ends, the
 * file is either offered for install or deleted after a cancel or error, then the flags are
 * cleared and the service stops itself. A callback added after start misses the progress values
 * posted before it.
 */
package com.quarobex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quarobex.activity.my.UpdateActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.config.Contacts;
import com.quarobex.utils.UtilFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本apk（Contacts.APK_URL），通知栏与回调显示进度，下载完成后提示安装
 */
public class DownloadService extends Service {
	/**
	 * One id for every notification, so progress, completion and failure replace each other in a
	 * single slot.
	 */
	private static final int NOTIFY_ID = 0;

	private NotificationManager mNotificationManager;
	private UpdateActivity.ICallbackResult callback;
	/**
	 * Posting to the main looper makes the callback run on the UI thread, not on the download
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean canceled;
	private volatile boolean downloading;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}

	public class DownloadBinder extends Binder {

		public void start() {
			// downloading blocks a second start while a run is active. canceled is reset so that a
			// download started after a cancel can proceed.
			if (!downloading) {
				downloading = true;
				canceled = false;
				new Thread(new Runnable() {
					public void run() {
						downloadApk();
					}
				}).start();
			}
		}

		public void addCallback(UpdateActivity.ICallbackResult callbackResult) {
			callback = callbackResult;
		}

		public void cancel() {
			canceled = true;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void cancelNotification() {
			mNotificationManager.cancel(NOTIFY_ID);
		}
	}

	private void downloadApk() {
		String apkUrl = Contacts.APK_URL;
		// The file is named after the url's last path segment, so ".../files/app.apk" gives
		// "app.apk".
		File apkFile = new File(UtilFile.getDownloadPath(this, Contacts.FILE_NAME),
				apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
		// The path is published before any byte arrives, so it is set even when the download later
		// fails.
		Contacts.saveFileName = apkFile.getAbsolutePath();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// getContentLength gives -1 when the server sends no length. Progress then stays 0
			// until the end.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[1024];
			int count = 0;
			int lastProgress = -1;
			int len;
			// canceled is checked before each read, so a cancel stops the loop within one
			// 1024-byte block.
			while (!canceled && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				count += len;
				// The multiplication is done in long so large files don't overflow int. For
				// example, 30,000,000 of 60,000,000 bytes gives 50.
				int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// Only a changed value below 100 is reported, so the notification updates at most
				// once per percent and 100 waits for the whole file.
				if (progress != lastProgress && progress < 100) {
					lastProgress = progress;
					showProgress(progress);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// A cancelled run leaves a partial file, so the file is removed along with the
			// progress notification.
			if (canceled) {
				apkFile.delete();
				mNotificationManager.cancel(NOTIFY_ID);
			} else {
				Contacts.IsinstallApk = true;
				showInstall(apkFile);
				// Runs after showInstall. Because showProgress skips its notification at 100, the
				// install notice stays and only the callback receives 100.
				showProgress(100);
			}
		} catch (Exception e) {
			// Any failure, such as a bad url or a dropped connection, deletes the partial file and
			// replaces the progress notification with a failure notice.
			e.printStackTrace();
			apkFile.delete();
			showNotification(new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle("下载失败").setContentText(apkUrl).build());
		}
		// Reached on every outcome, so a new start is accepted once this run ends.
		downloading = false;
		// the version screen shows a download's progress only while one runs
		((MyApplication) getApplication()).setDownload(false);
		// While a client is still bound the service keeps running until it unbinds.
		stopSelf();
	}

	// 通知栏进度，并回调给更新界面
	private void showProgress(final int progress) {
		if (progress < 100) {
			showNotification(new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle("正在下载").setContentText(progress + "%").setProgress(100, progress, false)
					.setOngoing(true).build());
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.OnBackResult(progress);
				}
			}
		});
	}

	// 下载完成：点击通知安装apk
	private void showInstall(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the installer is started from a notification, outside any
		// activity's task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle("下载完成，点击安装").setContentText(apkFile.getName())
				.setContentIntent(pendingIntent).setAutoCancel(true).build());
	}

	private void showNotification(Notification notification) {
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
}
