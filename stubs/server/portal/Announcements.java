// The portal replacement's announcement calls: columns, lists, details, read/delete marks, attachments (see PortalServer).
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

class Announcements {

	/** Attachments above this size are only offered on the computer. */
	static final long LARGE = 20L * 1024 * 1024;

	static void register(PortalServer s) {
		// reading is open to visitors too (they send "null" ids); marks are kept per logged-in member
		s.open("GetfindAnnouncementColumnList", (se, b) -> {
			JSONArray columns = s.data("announcements").getJSONArray("columns");
			JSONArray root = new JSONArray();
			for (int i = 0; i < columns.length(); i++) {
				JSONObject c = new JSONObject(columns.getJSONObject(i).toString());
				JSONArray list = list(s, se, c.getString("itemcode"));
				int unread = 0;
				for (int j = 0; j < list.length(); j++) {
					unread += list.getJSONObject(j).getBoolean("isRead") ? 0 : 1;
				}
				JSONObject latest = list.optJSONObject(0);
				c.put("result", 1).put("imgUrl", s.host() + c.getString("imgUrl")).put("unCount", unread)
						.put("messageText", latest == null ? "" : latest.getString("title"))
						.put("messageTime", latest == null ? "" : latest.getString("publishtime"));
				root.put(c);
			}
			return reply(root, 0, 10, root.length());
		});
		s.open("findAnnouncementRemoteList", (se, b) -> {
			int start = b.optInt("start"), limit = b.optInt("limit", 10);
			if (b.optString("product").isEmpty()) {
				// no product: the member's order reminders
				if (se.member == null) {
					return PortalServer.EXPIRED;
				}
				JSONArray list = Orders.reminders(s, se);
				return reply(PortalServer.page(list, start, limit), start, limit, list.length());
			}
			JSONArray list = list(s, se, b.getString("product"));
			return reply(PortalServer.page(list, start, limit), start, limit, list.length());
		});
		s.open("GetselectAnnouncementRemoteById", (se, b) -> {
			JSONObject a = PortalServer.find(all(s), "announcementid", b.opt("announcementId"));
			if (a == null) {
				return new JSONObject().put("result", "0").put("msg", "公告不存在");
			}
			JSONObject d = new JSONObject(a.toString()).put("result", "1");
			d.put("attachmentList", attachments(s, a));
			return d;
		});
		s.open("GetselectAttachmentById", (se, b) -> {
			JSONObject f = PortalServer.find(s.data("announcements").getJSONArray("attachments"), "attachmentid",
					b.optString("attachmentId"));
			if (f == null) {
				return new JSONObject().put("result", "2").put("msg", "附件不存在");
			}
			if (f.getLong("size") > LARGE) {
				return new JSONObject().put("result", "0").put("msg", "");
			}
			return new JSONObject().put("result", "1").put("msg", AttachmentServer.url(f.getString("file")));
		});
		// operateCode "1" marks read, "2" deletes (for this member)
		s.api("updateAnnouceStatus", (se, b) -> {
			JSONArray ids = b.optJSONArray("idlist");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				mark(s, se, ids.get(i).toString(), b.optString("operateCode"));
			}
			return new JSONObject().put("result", 1).put("msg", "操作成功");
		});
		s.api("updateAllAnnouceStatus", (se, b) -> {
			JSONArray list = list(s, se, b.optString("product"));
			for (int i = 0; i < list.length(); i++) {
				mark(s, se, list.getJSONObject(i).getString("announcementid"), b.optString("operateCode"));
			}
			return new JSONObject().put("result", 1).put("msg", "操作成功");
		});
	}

	static JSONArray all(PortalServer s) throws Exception {
		return s.data("announcements").getJSONArray("announcements");
	}

	/** The attachments of an announcement as {attachmentid, attachmentname}. */
	static JSONArray attachments(PortalServer s, JSONObject a) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray ids = a.optJSONArray("attachments");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject f = PortalServer.find(s.data("announcements").getJSONArray("attachments"), "attachmentid",
					ids.get(i));
			out.put(new JSONObject().put("attachmentid", f.getString("attachmentid"))
					.put("attachmentname", f.getString("attachmentname")));
		}
		return out;
	}

	/** The rows of a product the member has not deleted, newest first, each with isRead. */
	static JSONArray list(PortalServer s, PortalServer.Session se, String product) throws Exception {
		JSONObject marks = marks(s, se);
		JSONArray out = new JSONArray();
		JSONArray all = all(s);
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject a = all.getJSONObject(i);
			String mark = marks.optString(a.getString("announcementid"));
			if (a.getString("product").equals(product) && !mark.equals("2")) {
				out.put(new JSONObject().put("announcementid", a.getLong("announcementid"))
						.put("product", a.getString("product")).put("title", a.getString("title"))
						.put("keywords", a.getString("keywords")).put("shortdescription", a.getString("shortdescription"))
						.put("announcementUrl", "").put("publishtime", a.getString("publishtime"))
						.put("isRead", mark.equals("1")));
			}
		}
		return out;
	}

	/** announcementid -> "1" read / "2" deleted, for the logged-in member (empty for visitors). */
	static JSONObject marks(PortalServer s, PortalServer.Session se) throws Exception {
		JSONObject all = s.data("announcements").getJSONObject("marks");
		if (se.member == null) {
			return new JSONObject();
		}
		if (!all.has(se.memberId())) {
			all.put(se.memberId(), new JSONObject());
		}
		return all.getJSONObject(se.memberId());
	}

	static void mark(PortalServer s, PortalServer.Session se, String id, String code) throws Exception {
		JSONObject marks = marks(s, se);
		if (code.equals("2") || !marks.optString(id).equals("2")) {
			marks.put(id, code);
		}
	}

	static JSONObject reply(JSONArray root, int start, int limit, int total) throws Exception {
		return new JSONObject().put("result", 1).put("msg", "成功").put("limit", limit).put("start", start)
				.put("totalCount", total).put("root", root);
	}
}
