package com.quarobex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.PortalTest;
import com.quarobex.activity.home.MainActivityTest;
import com.quarobex.bean.CommentDetailsBen;
import com.quarobex.quarobex_easy_packer.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailsActivityTest extends PortalTest {

	/** Announcement 101 has gongying's comment with caigou's reply, then eleven more of gongying's. */
	@Before
	public void fresh() throws Exception {
		server.reset();
		MainActivityTest.start();
		JSONArray comments = server.data("collections").getJSONArray("comments");
		for (int i = 2; i <= 12; i++) {
			comments.put(new JSONObject().put("commentid", "" + i).put("announcementid", "101").put("memberid", "2")
					.put("membername", "gongying").put("content", "意见" + i).put("createtime", "2016-05-03 10:00:00")
					.put("level", 3).put("reply", new JSONArray()));
		}
	}

	static String row(ListView list, int position, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void pagesPostsAndRepliesUnderOnesOwnComment() throws Exception {
		MainActivityTest.login("caigou");
		JSONObject newest = server.data("collections").getJSONArray("comments").getJSONObject(11);
		newest.remove("reply"); // a comment that came without its reply array
		DetailsMessageActivity d = DetailsMessageActivityTest.details(new Intent().putExtra("announcementId", "101"));
		d.findViewById(R.id.look_other_people_image).performClick();
		CommentDetailsActivity c = Robolectric.buildActivity(CommentDetailsActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		ListView list = (ListView) c.findViewById(R.id.lv_for_comment_details_lv);
		await(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("意见12", row(list, 0, R.id.comment_content));
		newest.put("reply", new JSONArray()); // the replies posted below look through every array
		server.failing = "getAnnouncementComments";
		pull(list, false);
		await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		server.failing = null; // the failed page comes with the next pull
		pull(list, false);
		await(() -> list.getAdapter().getCount() == 12);
		CommentDetailsBen first = (CommentDetailsBen) list.getAdapter().getItem(11);
		assertEquals("截止到本月底。", first.getReplyCommentBins().get(0).getContent());
		pull(list, true);
		await(() -> list.getAdapter().getCount() == 10); // pulled down: the first page again

		// gongying's comment takes no reply from caigou
		shadowOf(list).performItemClick(0);
		assertEquals(View.GONE, c.findViewById(R.id.comment_for_details_LL1_rpy).getVisibility());

		c.findViewById(R.id.tv_subscribedetails_comment2).performClick();
		c.findViewById(R.id.comment_for_send_tv1).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.comment_content_for_service1)).setText("已报名");
		c.findViewById(R.id.comment_for_send_tv1).performClick();
		await(() -> list.getAdapter().getCount() == 10 && "caigou".equals(row(list, 0, R.id.commenter_name)));
		assertEquals("已报名", row(list, 0, R.id.comment_content));

		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, c.findViewById(R.id.comment_for_details_LL1_rpy).getVisibility());
		((EditText) c.findViewById(R.id.comment_content_for_service1_rpy)).setText("资料随后补上");
		c.findViewById(R.id.comment_for_send_tv_rpy).performClick();
		await(() -> list.getAdapter().getCount() > 0 && ((CommentDetailsBen) list.getAdapter().getItem(0)).getReplyCommentBins().size() == 1);
		assertEquals("资料随后补上", row(list, 0, R.id.rply_context));
		assertEquals("caigou:", row(list, 0, R.id.rply_name));
	}
}
