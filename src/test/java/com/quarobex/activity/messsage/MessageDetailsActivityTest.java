/*
 * Covers announcement details opened from caigou's purchase list: loading and the error view,
 * marking read, and the attachment flow. That flow is a download shown on a progress panel, with
 * cancel and failure cases, then opening the file by its type. details() opens the newest row and
 * waits for the attachment button, tap() opens the attachment popup and taps a row, and open()
 * also waits for the viewer the finished download starts. The download's progress and end reach
 * the screen through the main looper, so tests either wait on conditions or step the looper
 * themselves with shows(). downloaded() and served() let the saved file be compared byte for byte
 * with what the server hands out.
 */
package com.quarobex.activity.messsage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.quarobex.PortalTest;
import com.quarobex.activity.DetailsMessageActivity;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.attachment.DownAttachment;
import com.quarobex.application.MyApplication;
import com.quarobex.quarobex_easy_packer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailsActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** The newest purchase announcement (112, four attachments), opened from caigou's list, loaded. */
	static MessageDetailsActivity details(OrderMessageActivity list) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.lv_msg);
		// Position 0 is the newest announcement, 112; its four attachments are tapped by row as
		// pdf, png, tif and txt.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The detail screen is built by hand from the intent the list asked to start.
		MessageDetailsActivity a = Robolectric.buildActivity(MessageDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The attachment button turning visible is taken as the sign that the details have loaded.
		await(() -> a.findViewById(R.id.btn_message_details).getVisibility() == View.VISIBLE);
		return a;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_msg_title_red)).getText().toString();
	}

	/** Opens the attachment list and taps the row. */
	static void tap(MessageDetailsActivity a, int row) {
		a.findViewById(R.id.btn_message_details).performClick();
		// The attachment names sit in the latest popup window the application shows, not in the
		// activity's own views.
		ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_screen_pop);
		// A row view is made from the adapter so it can be passed to performItemClick with its
		// position.
		names.performItemClick(names.getAdapter().getView(row, null, names), row, 0);
	}

	/** Taps the attachment and waits for the screen the downloaded file opens in. */
	static Intent open(MessageDetailsActivity a, int row) throws Exception {
		tap(a, row);
		Intent[] next = new Intent[1];
		// The download ends on its own time, so the intent the viewer opens with is polled for.
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		// By the time the viewer starts, the download panel has been hidden again.
		assertEquals(View.GONE, a.findViewById(R.id.panel_download).getVisibility());
		// the bar followed the download to its end
		assertTrue(((ProgressBar) a.findViewById(R.id.bar_progress)).getProgress() > 90);
		return next[0];
	}

	static File downloaded(String name) {
		// Where a download is saved: the application's download path plus the file name.
		return new File(MyApplication.getInstance().getDownloadPath(), name);
	}

	static byte[] served(String name) throws Exception {
		// The bytes the server hands out under this name, read from its files directory relative
		// to the working directory.
		return Files.readAllBytes(new File("stubs/server/portal/pages/files/" + name).toPath());
	}

	@Test
	public void detailShowsTheAnnouncementAndIsMarkedRead() throws Exception {
		OrderMessageActivity list = OrderMessageActivityTest.purchases();
		// while the portal fails the screen says so
		server.failing = "GetselectAnnouncementRemoteById";
		ListView newest = (ListView) list.findViewById(R.id.lv_msg);
		newest.performItemClick(newest.getChildAt(0), 0, 0);
		TextView error = (TextView) Robolectric.buildActivity(MessageDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get().findViewById(R.id.tv_error_details);
		await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("获取数据失败", error.getText().toString());
		// Cleared so that the second opening, through details(), loads normally.
		server.failing = null;

		MessageDetailsActivity a = details(list);
		assertEquals("苯酚年度集中采购公告（第12批）", title(a));
		OrderMessageActivityTest.layout();
		// The body goes in through loadDataWithBaseURL, so its text is checked in the data of that
		// call.
		assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.load_webview_message_details))
				.getLastLoadDataWithBaseURL().data.contains("苯酚年度集中采购，报名截止前请上传资质文件。"));
		// The read mark reaches the server asynchronously; marks() must come to show 1 for
		// announcement 112.
		await(() -> "1".equals(OrderMessageActivityTest.marks().optString("112")));

		// back: the list reloads and shows the announcement read
		a.findViewById(R.id.btn_msg_title_red).performClick();
		assertTrue(a.isFinishing());
		// The result is handed to the list by hand, with the detail's own intent as the request,
		// since the two activities were built separately.
		shadowOf(list).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), null);
		ListView rows = (ListView) list.findViewById(R.id.lv_msg);
		// Read rows draw their title in item_tender_for_color1; the await holds until the reloaded
		// list's first row uses that colour.
		int read = a.getResources().getColor(R.color.item_tender_for_color1);
		await(() -> rows.getAdapter().getCount() > 0 && ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.tv_item_title)).getCurrentTextColor() == read);
	}

	@Test
	public void attachmentsDownloadOverTlsAndOpenByType() throws Exception {
		MessageDetailsActivity a = details(OrderMessageActivityTest.purchases());

		// Row 0, a PDF, opens in MuPDFActivity with the saved file as its data, and the saved
		// bytes must equal the served ones.
		Intent pdf = open(a, 0);
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(downloaded("bidding-notice.pdf").getPath(), pdf.getData().getPath());
		assertArrayEquals(served("bidding-notice.pdf"), Files.readAllBytes(downloaded("bidding-notice.pdf").toPath()));

		Intent image = open(a, 1);
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getStringExtra("url").matches("https://127\\.0\\.0\\.1:\\d+/portal/files/price-chart\\.png"));
		assertArrayEquals(served("price-chart.png"), Files.readAllBytes(downloaded("price-chart.png").toPath()));

		// the scan opens from the downloaded file: 4 x 2 grey pixels
		Intent tif = open(a, 2);
		assertEquals(OpenTifActivity.class.getName(), tif.getComponent().getClassName());
		assertEquals(downloaded("sign-up-scan.tif").getPath(), tif.getData().getPath());
		// The TIF viewer is built from the intent it was given and shows the decoded scan as the
		// first ImageView in ll_tif.
		OpenTifActivity viewer = Robolectric.buildActivity(OpenTifActivity.class, tif).setup().get();
		ImageView scan = (ImageView) ((LinearLayout) viewer.findViewById(R.id.ll_tif)).getChildAt(0);
		Bitmap bitmap = ((BitmapDrawable) scan.getDrawable()).getBitmap();
		assertEquals(4, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());

		// Row 3, plain text, leaves the app as an ACTION_VIEW of type text/plain on the saved
		// file.
		Intent text = open(a, 3);
		assertEquals(Intent.ACTION_VIEW, text.getAction());
		assertEquals("text/plain", text.getType());
		assertEquals(downloaded("sign-up-notes.txt").getPath(), text.getData().getPath());
	}

	@Test
	public void subscriptionDetailsOpenAttachmentsToo() throws Exception {
		// Logs in first; the intent login returns is not used.
		MainActivityTest.login("caigou");
		DetailsMessageActivity d = Robolectric.buildActivity(DetailsMessageActivity.class,
				new Intent().putExtra("announcementId", "112").putExtra("collected", "1")).setup().get();
		await(() -> d.findViewById(R.id.adjunct).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.adjunct).performClick();
		ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_screen_pop);
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(d).getNextStartedActivity()) != null);
		assertEquals(MuPDFActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(downloaded("bidding-notice.pdf").getPath(), next[0].getData().getPath());
	}

	/**
	 * Runs the main looper a task at a time until the panel shows, so that a quick download has not
	 * yet been handled to its end (and the panel hidden again) by the time the test looks.
	 */
	static void shows(View panel) throws Exception {
		// Gives up only after 30 seconds spent waiting on an idle looper.
		long end = System.currentTimeMillis() + 30000;
		while (panel.getVisibility() != View.VISIBLE) {
			// runOneTask runs a single queued task, so the loop stops right after the one that
			// showed the panel, and later tasks such as the end of the download stay queued.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				// With nothing queued, the download has not posted yet; a short sleep gives it
				// time.
				Thread.sleep(5);
			}
		}
	}

	@Test
	public void cancelDeletesTheDownload() throws Exception {
		MessageDetailsActivity a = details(OrderMessageActivityTest.purchases());
		View panel = a.findViewById(R.id.panel_download);
		// cancelled as soon as the panel shows: the download removes what it wrote when it ends
		tap(a, 3);
		// Row 3, the text file, is cancelled the moment its panel shows.
		shows(panel);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.bar_progress);
		a.findViewById(R.id.btn_cancel).performClick();
		// the cancelled download still reads (and writes) its first part, then removes the file
		await(() -> bar.getProgress() > 0);
		await(() -> !downloaded("sign-up-notes.txt").exists());

		tap(a, 0);
		// Row 0 again, the PDF; this time the whole file is allowed to arrive before the cancel.
		shows(panel);
		// the file arrives while the screen has not yet handled the end of the download
		long end = System.currentTimeMillis() + 10000;
		// Waits until the saved PDF is as long as the served one, or 10 seconds pass; length() is
		// 0 while the file does not exist. The looper is not run, so the end of the download stays
		// queued.
		while (downloaded("bidding-notice.pdf").length() < served("bidding-notice.pdf").length
				&& System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		// The cancel comes after the bytes are in but before the end is handled: the panel hides
		// and the complete file is deleted at once.
		a.findViewById(R.id.btn_cancel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(downloaded("bidding-notice.pdf").exists());
		// 200 ms and an idle looper let any pending end-of-download task run; it must neither open
		// the viewer nor bring the file back.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(downloaded("bidding-notice.pdf").exists());
	}

	@Test
	public void oneHelperDownloadsAgainAfterACancelAndOpensAnyFile() throws Exception {
		MessageDetailsActivity a = details(OrderMessageActivityTest.purchases());
		// The image's HTTPS URL supplies the server's host and port for the new helper's file
		// URLs.
		String url = open(a, 1).getStringExtra("url");
		LinearLayout panel = (LinearLayout) a.findViewById(R.id.panel_download);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.bar_progress);
		// A second DownAttachment drives the same bar, cancel button and panel as the screen's
		// own.
		DownAttachment helper = new DownAttachment(a, bar, (Button) a.findViewById(R.id.btn_cancel), panel,
				MyApplication.getInstance());
		helper.setFileUrl(url.replace("price-chart.png", "sign-up-notes.txt"));
		helper.openAnnex();
		// Cancelled straight after openAnnex: the text file is partly read and then deleted.
		a.findViewById(R.id.btn_cancel).performClick();
		await(() -> bar.getProgress() > 0);
		await(() -> !downloaded("sign-up-notes.txt").exists());
		// the same helper's next download is not taken as cancelled
		helper.setFileUrl(url.replace("price-chart.png", "bidding-notice.pdf"));
		// Same helper, new URL: this download must run to its end and open the viewer, so the
		// earlier cancel does not stay attached to the helper.
		helper.openAnnex();
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(MuPDFActivity.class.getName(), next[0].getComponent().getClassName());
		assertArrayEquals(served("bidding-notice.pdf"), Files.readAllBytes(downloaded("bidding-notice.pdf").toPath()));
		// a file without an extension opens as any type
		helper.openorderfile(a, "/attachments/readme");
		// openorderfile starts its viewer without any download, so the intent is read at once.
		assertEquals("*/*", shadowOf(a).getNextStartedActivity().getType());
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		MessageDetailsActivity a = details(OrderMessageActivityTest.purchases());
		// the file has gone from the server
		portal.PortalServer.find(server.data("announcements").getJSONArray("attachments"), "attachmentid", "1")
				.put("file", "removed.pdf");
		// The first attachment's record now points at removed.pdf, which the server cannot serve,
		// so this download fails.
		tap(a, 0);
		// The failure toast arrives asynchronously; after it, the panel is hidden, nothing is
		// saved under the name and no viewer opens.
		await(() -> "附件下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.panel_download).getVisibility());
		assertFalse(downloaded("removed.pdf").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
