// The portal replacement's collection and comment calls (see PortalServer).
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Collections {

	static void register(PortalServer s) {
		s.api("getMsgByAnnouncementId", (se, b) -> {
			JSONObject a = PortalServer.find(Announcements.all(s), "announcementid", b.optString("announcementId"));
			if (a == null) {
				return new JSONObject().put("status", false);
			}
			return new JSONObject().put("status", true).put("data", new JSONObject().put("title", a.getString("title"))
					.put("content", a.getString("content")).put("attachmentlist", Announcements.attachments(s, a)));
		});

		// announcement collections of the logged-in member
		s.api("collectionList", (se, b) -> {
			JSONObject q = PortalServer.inner(b, "dSubscribemsgMember");
			JSONArray rows = new JSONArray();
			JSONArray all = collections(s);
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				JSONObject a = PortalServer.find(Announcements.all(s), "announcementid", c.getString("announcementid"));
				if (c.getString("memberid").equals(se.memberId()) && a != null) {
					rows.put(new JSONObject().put("announcementid", c.getString("announcementid"))
							.put("createDate", c.getString("createDate")).put("title", a.getString("title")));
				}
			}
			return status(true).put("data", PortalServer.page(rows, q.optInt("pageStart"), q.optInt("pageLimit", 10)));
		});
		s.api("addCollection", (se, b) -> {
			JSONObject d = PortalServer.inner(b, "dCollectionMember");
			String id = d.optString("announcementid");
			if (PortalServer.find(Announcements.all(s), "announcementid", id) == null) {
				return status(false);
			}
			if (collected(s, se, id) < 0) {
				collections(s).put(new JSONObject().put("memberid", se.memberId())
						.put("companyid", d.optString("companyid", se.member.optString("companyid")))
						.put("announcementid", id).put("createDate", now("yyyy-MM-dd")));
			}
			return status(true);
		});
		s.api("delPartCollection", (se, b) -> {
			boolean done = false;
			for (String id : b.optString("ids").split(",")) {
				int i = collected(s, se, id.trim());
				if (i >= 0) {
					collections(s).remove(i);
					done = true;
				}
			}
			return status(done);
		});
		s.api("delAllCollection", (se, b) -> {
			JSONArray all = collections(s);
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.getJSONObject(i).getString("memberid").equals(se.memberId())) {
					all.remove(i);
				}
			}
			return status(true);
		});

		// tender notice collections, kept by Tender
		s.api("getCollectionList", (se, b) -> status(true)
				.put("data", PortalServer.page(Tender.collected(s, se), b.optInt("start"), b.optInt("limit", 10))));
		s.api("delCollectionPatch", (se, b) -> status(Tender.uncollect(s, se, b.optString("ids"))));

		// comments on announcements, newest first, each with its replies
		s.api("getCommentCount", (se, b) -> status(true).put("count", comments(s, b.optString("announcementId")).length()));
		s.api("getAnnouncementComments", (se, b) -> status(true).put("data",
				PortalServer.page(comments(s, b.optString("announcementId")), b.optInt("start"), b.optInt("limit", 10))));
		s.api("addAnnouncementComment", (se, b) -> {
			JSONObject d = PortalServer.inner(b, "dAnnouncementComment");
			JSONArray all = s.data("collections").getJSONArray("comments");
			if (d.optString("content").trim().isEmpty()
					|| PortalServer.find(Announcements.all(s), "announcementid", d.optString("announcementid")) == null) {
				return status(false);
			}
			all.put(new JSONObject().put("commentid", String.valueOf(PortalServer.nextId(all, "commentid")))
					.put("announcementid", d.getString("announcementid")).put("memberid", se.memberId())
					.put("membername", se.member.getString("membername")).put("content", d.getString("content"))
					.put("createtime", now("yyyy-MM-dd HH:mm:ss")).put("level", d.optDouble("level", 0))
					.put("reply", new JSONArray()));
			return status(true);
		});
		s.api("addAnnouncementReply", (se, b) -> {
			JSONObject d = PortalServer.inner(b, "dAnnouncementDetail");
			JSONArray all = s.data("collections").getJSONArray("comments");
			JSONObject c = PortalServer.find(all, "commentid", d.optString("commentid"));
			if (c == null || d.optString("content").trim().isEmpty()) {
				return status(false);
			}
			long id = 1;
			for (int i = 0; i < all.length(); i++) {
				id = Math.max(id, PortalServer.nextId(all.getJSONObject(i).getJSONArray("reply"), "commentdetailid"));
			}
			c.getJSONArray("reply").put(new JSONObject().put("commentdetailid", String.valueOf(id))
					.put("memberid", se.memberId()).put("membername", se.member.getString("membername"))
					.put("content", d.getString("content")).put("createtime", now("yyyy-MM-dd HH:mm:ss")));
			return status(true);
		});
	}

	static JSONArray collections(PortalServer s) throws Exception {
		return s.data("collections").getJSONArray("announcements");
	}

	/** The index of the member's collection of the announcement, or -1. */
	static int collected(PortalServer s, PortalServer.Session se, String id) throws Exception {
		JSONArray all = collections(s);
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getString("memberid").equals(se.memberId()) && c.getString("announcementid").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	static JSONArray comments(PortalServer s, String announcementId) throws Exception {
		JSONArray all = s.data("collections").getJSONArray("comments");
		JSONArray out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getString("announcementid").equals(announcementId)) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	static JSONObject status(boolean ok) throws Exception {
		return new JSONObject().put("status", ok);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
