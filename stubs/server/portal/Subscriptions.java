// The portal replacement's subscription calls: the type catalogue, the member's subscribed types and their announcements (see PortalServer).
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Subscriptions {

	static void register(PortalServer s) {
		// the types the member subscribes to: the tabs of the subscription screen
		s.api("findSubscribeTypeList", (se, b) -> {
			JSONArray out = new JSONArray();
			JSONArray types = data(s).getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				if (follows(s, se, t.optString("key"))) {
					out.put(new JSONObject().put("key", t.optString("key")).put("value", t.optString("value")));
				}
			}
			return new JSONObject().put("status", true).put("data", out);
		});
		// all types, each marked whether the member subscribes to it, with his subscription
		s.api("SubscribeTypeList", (se, b) -> {
			JSONObject sub = subscription(s, se);
			JSONArray list = new JSONArray();
			JSONArray types = data(s).getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				list.put(new JSONObject().put("key", t.optString("key")).put("value", t.optString("value"))
						.put("content", t.optString("content")).put("img", s.host() + t.optString("img"))
						.put("isFollow", follows(s, se, t.optString("key"))));
			}
			return new JSONObject().put("status", true).put("data", new JSONObject()
					.put("subscribeid", sub == null ? "" : sub.optString("subscribeid"))
					.put("subscribemsgtype", sub == null ? "" : sub.optString("subscribemsgtype")).put("list", list));
		});
		// subscribemsgtype is the member's whole new set of keys, comma-joined; kept as ",k1,k2"
		s.api("updateSubscribe", (se, b) -> {
			JSONObject d = PortalServer.inner(b, "dSubscribemsgMember");
			JSONObject sub = subscription(s, se);
			if (sub != null && !d.optString("subscribeid").isEmpty() && !d.optString("subscribeid").equals(sub.optString("subscribeid"))) {
				return new JSONObject().put("status", "false");
			}
			if (sub == null) {
				JSONArray all = data(s).getJSONArray("subscriptions");
				sub = new JSONObject().put("subscribeid", String.valueOf(PortalServer.nextId(all, "subscribeid")))
						.put("memberid", se.memberId());
				all.put(sub);
			}
			StringBuilder keys = new StringBuilder();
			JSONArray types = data(s).getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				String key = types.getJSONObject(i).optString("key");
				if (("," + d.optString("subscribemsgtype") + ",").contains("," + key + ",")) {
					keys.append(",").append(key);
				}
			}
			sub.put("subscribemsgtype", keys.toString());
			return new JSONObject().put("status", "true");
		});
		// the announcements of one type, newest first, paged by page index, with comment count and the
		// member's collection mark ("0" collected, "1" not)
		s.api("findSubscribedMsgList", (se, b) -> {
			JSONObject q = PortalServer.inner(b, "dSubscribemsgMember");
			JSONObject type = PortalServer.find(data(s).getJSONArray("types"), "key", q.optString("subscribemsgtype"));
			if (type == null) {
				return new JSONObject().put("status", false);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = Announcements.all(s);
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("product").equals(type.optString("product"))) {
					list.add(all.getJSONObject(i));
				}
			}
			list.sort((x, y) -> y.optString("publishtime").compareTo(x.optString("publishtime")));
			JSONArray rows = new JSONArray();
			for (JSONObject a : list) {
				String id = a.optString("announcementid");
				rows.put(new JSONObject().put("announcementid", id).put("title", a.optString("title"))
						.put("createDate", a.optString("publishtime"))
						.put("count", String.valueOf(Collections.comments(s, id).length()))
						.put("collected", Collections.collected(s, se, id) >= 0 ? "0" : "1"));
			}
			return new JSONObject().put("status", true)
					.put("data", PortalServer.page(rows, q.optInt("pageStart"), q.optInt("pageLimit", 10)));
		});
	}

	static JSONObject data(PortalServer s) {
		return s.data("subscriptions");
	}

	/** The member's subscription, or null before his first. */
	static JSONObject subscription(PortalServer s, PortalServer.Session se) {
		return PortalServer.find(data(s).optJSONArray("subscriptions"), "memberid", se.memberId());
	}

	static boolean follows(PortalServer s, PortalServer.Session se, String key) {
		JSONObject sub = subscription(s, se);
		return sub != null && (sub.optString("subscribemsgtype") + ",").contains("," + key + ",");
	}
}
