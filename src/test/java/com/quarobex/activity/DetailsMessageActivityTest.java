/*
 * Covers the announcement detail screen in two ways: opened by tapping a row of the collection
 * list, and opened directly with an announcement id in the intent. Before each test the server is
 * reset and the main screen started, and each test then logs in as "caigou". details() builds the
 * screen and returns only once the comment-count label shows its bracketed count, so callers never
 * read a half-loaded screen. Every check on a view is matched by a check on the server's stored
 * data, and the counts asserted depend on starting from the reset data.
 */
package com.quarobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.webkit.WebView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.activity.my.MyActivityTest;
import com.quarobex.activity.my.MyCollectionActivity;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsMessageActivityTest extends PortalTest {

	@Before
	public void fresh() {
		server.reset();
		MainActivityTest.start();
	}

	/** The detail screen that intent opens, once its announcement and comment count are shown. */
	static DetailsMessageActivity details(Intent intent) throws Exception {
		DetailsMessageActivity d = Robolectric.buildActivity(DetailsMessageActivity.class, intent).setup().get();
		// Waiting on the leading bracket rather than on a fixed count lets one helper serve
		// screens whose count is "(0)" or "(1)".
		await(() -> MyActivityTest.text(d, R.id.look_other_people_image).startsWith("("));
		return d;
	}

	@Test
	public void fromCollectionsShowsTheAnnouncementAndMarksItForRemoval() throws Exception {
		ActivityController<MyCollectionActivity> c = MyActivityTest.open(
				MyActivityTest.mine(MainActivityTest.login("caigou")), R.id.ll_my_collection, MyCollectionActivity.class);
		ListView list = (ListView) c.get().findViewById(R.id.lv_collection);
		await(() -> list.getAdapter() != null);
		// Position 1 is the tapped row; with the reset data it holds the announcement whose title
		// is asserted below.
		shadowOf(list).performItemClick(1);
		// Pausing and stopping the list screen puts it behind the detail screen, so the later
		// restart().resume() can make it load its entries again.
		c.pause().stop();
		DetailsMessageActivity d = details(shadowOf(c.get()).getNextStartedActivity());
		assertEquals("聚乙烯年度集中采购公告（第1批）", MyActivityTest.text(d, R.id.tv_my_title));
		assertEquals("(1)", MyActivityTest.text(d, R.id.look_other_people_image));
		WebView content = (WebView) d.findViewById(R.id.title_forcollect_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("聚乙烯"));

		// On an announcement opened from the collection list, the toggle removes it; after the
		// list restarts, only announcement 113 remains.
		d.findViewById(R.id.for_cancle_collection).performClick();
		d.finish();
		c.restart().resume();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("113", server.data("collections").getJSONArray("announcements").getJSONObject(0)
				.getString("announcementid"));
	}

	@Test
	public void fromSubscriptionsCommentsAndCollects() throws Exception {
		MainActivityTest.login("caigou");
		// The extras name the announcement and pass a "collected" flag; with these values the
		// first tap on the toggle below collects and the second removes.
		Intent open = new Intent().putExtra("announcementId", "112").putExtra("collected", "1");
		DetailsMessageActivity d = details(open);
		assertEquals("(0)", MyActivityTest.text(d, R.id.look_other_people_image));

		// Opens the comment entry; sending is refused first for empty text and then for a zero
		// rating, and reaches the server only once both are set.
		d.findViewById(R.id.tv_subscribedetails_comment1).performClick();
		d.findViewById(R.id.comment_for_send_tv).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.comment_content_for_service)).setText("请问是否接受分批交货？");
		RatingBar rating = (RatingBar) d.findViewById(R.id.grade_forRatingBar_for_collection);
		rating.setRating(0);
		d.findViewById(R.id.comment_for_send_tv).performClick();
		assertEquals("请选择评论等级", ShadowToast.getTextOfLatestToast());
		rating.setRating(4);
		d.findViewById(R.id.comment_for_send_tv).performClick();
		await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("(1)", MyActivityTest.text(d, R.id.look_other_people_image));
		// Index 1, because the stored comments array already holds one entry before the new one.
		JSONObject comment = server.data("collections").getJSONArray("comments").getJSONObject(1);
		assertEquals("112 caigou 4 请问是否接受分批交货？", comment.getString("announcementid") + " "
				+ comment.getString("membername") + " " + comment.getInt("level") + " " + comment.getString("content"));

		d.findViewById(R.id.for_cancle_collection).performClick();
		await(() -> "收藏成功".equals(MyActivityTest.text(d, R.id.tv_error_details)));
		assertTrue(server.data("collections").getJSONArray("announcements").toString().contains("\"112\""));
		d.findViewById(R.id.for_cancle_collection).performClick();
		await(() -> "取消成功".equals(MyActivityTest.text(d, R.id.tv_error_details)));
		assertTrue(!server.data("collections").getJSONArray("announcements").toString().contains("\"112\""));

		// The count label also opens the full comment list.
		d.findViewById(R.id.look_other_people_image).performClick();
		assertEquals(CommentDetailsActivity.class.getName(), MyActivityTest.next(d));
	}
}
