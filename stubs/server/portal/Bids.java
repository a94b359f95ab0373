// The portal replacement's bidding message calls: messages by type, my bids and their messages, unread counts (see PortalServer).
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

class Bids {

	static void register(PortalServer s) {
		// messages of one type (11-13 invitations, 41 registration, 42 information change), paged by page index
		s.api("getMessage", (se, b) -> {
			JSONArray rows = new JSONArray();
			JSONArray all = data(s).getJSONArray("messages");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.optString("messageType").equals(b.optString("messageType")) && !has(s, se, "deleted", m.optString("id"))) {
					rows.put(row(s, se, m));
				}
			}
			return ok().put("data", PortalServer.page(rows, b.optInt("start"), b.optInt("limit", 10)));
		});
		// operateCode 1 marks every message of the type read, 2 deletes them
		s.api("operateAllMessage", (se, b) -> {
			JSONArray all = data(s).getJSONArray("messages");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.optString("messageType").equals(b.optString("messageType"))) {
					operate(s, se, b.optString("operateCode"), m.optString("id"));
				}
			}
			return ok();
		});
		s.api("getBidCodeList", (se, b) -> bids(s, se, b, false));
		s.api("getFinishedBidCodeList", (se, b) -> bids(s, se, b, true));
		s.api("getMessageByBidCode", (se, b) -> {
			JSONObject bid = bid(s, se, b.optString("bidCode"));
			JSONArray rows = new JSONArray();
			JSONArray messages = bid == null ? new JSONArray() : bid.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				rows.put(row(s, se, messages.getJSONObject(i)));
			}
			return ok().put("data", rows);
		});
		// operateCode 1 marks the bid's messages read, 2 deletes the bid from the member's list
		s.api("updateMessageByBidCode", (se, b) -> {
			JSONObject bid = bid(s, se, b.optString("bidCode"));
			if (bid == null) {
				return new JSONObject().put("status", false);
			}
			if ("2".equals(b.optString("operateCode"))) {
				operate(s, se, "2", bid.optString("bidCode"));
			} else {
				JSONArray messages = bid.getJSONArray("messages");
				for (int i = 0; i < messages.length(); i++) {
					operate(s, se, "1", messages.getJSONObject(i).optString("id"));
				}
			}
			return ok();
		});
		// unread messages of the open bids per tab, and of the registration and change notices
		s.api("getUnReadCount", (se, b) -> {
			int[] bidding = new int[3];
			JSONArray bids = data(s).getJSONArray("bids");
			for (int i = 0; i < bids.length(); i++) {
				JSONObject bid = bid(s, se, bids.getJSONObject(i).optString("bidCode"));
				int tab = bid == null ? -1 : bid.optInt("messageType") - 21;
				if (tab >= 0 && tab < 3 && !bid.optBoolean("finished")) {
					bidding[tab] += unread(s, se, bid.getJSONArray("messages"), null);
				}
			}
			JSONArray messages = data(s).getJSONArray("messages");
			return ok().put("data", new JSONObject().put("inviteBidding", bidding[0]).put("beforeBidding", bidding[1])
					.put("afterBidding", bidding[2]).put("registerInfo", unread(s, se, messages, "41"))
					.put("infoChange", unread(s, se, messages, "42")));
		});
	}

	static JSONObject data(PortalServer s) {
		return s.data("bids");
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("status", true);
	}

	/** A page of the member's open bids of the tab's type, or of his finished bids. */
	static JSONObject bids(PortalServer s, PortalServer.Session se, JSONObject b, boolean finished) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray all = data(s).getJSONArray("bids");
		for (int i = 0; i < all.length(); i++) {
			JSONObject bid = bid(s, se, all.getJSONObject(i).optString("bidCode"));
			if (bid != null && bid.optBoolean("finished") == finished
					&& (finished || bid.optString("messageType").equals(b.optString("messageType")))) {
				JSONArray messages = bid.getJSONArray("messages");
				JSONObject last = messages.getJSONObject(messages.length() - 1);
				rows.put(new JSONObject().put("bidCode", bid.optString("bidCode")).put("projectName", bid.optString("projectName"))
						.put("hasNew", unread(s, se, messages, null) > 0).put("businessDesc", last.optString("businessDesc"))
						.put("newestTime", last.optString("sendTime")));
			}
		}
		return ok().put("data", PortalServer.page(rows, b.optInt("start"), b.optInt("limit", 10)));
	}

	/** The bid with this code unless the member has deleted it, or null. */
	static JSONObject bid(PortalServer s, PortalServer.Session se, String bidCode) {
		JSONObject bid = PortalServer.find(data(s).optJSONArray("bids"), "bidCode", bidCode);
		return bid == null || has(s, se, "deleted", bidCode) ? null : bid;
	}

	static JSONObject row(PortalServer s, PortalServer.Session se, JSONObject m) throws Exception {
		return new JSONObject().put("mailContent", m.optString("mailContent")).put("sendTime", m.optString("sendTime"))
				.put("isRead", has(s, se, "reads", m.optString("id"))).put("businessDesc", m.optString("businessDesc"));
	}

	/** Unread, undeleted messages of the list (of the type, when given). */
	static int unread(PortalServer s, PortalServer.Session se, JSONArray messages, String type) {
		int n = 0;
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.optJSONObject(i);
			if ((type == null || type.equals(m.optString("messageType"))) && !has(s, se, "reads", m.optString("id"))
					&& !has(s, se, "deleted", m.optString("id"))) {
				n++;
			}
		}
		return n;
	}

	/** operateCode "1" marks the message read, "2" deletes the message or bid, for this member. */
	static void operate(PortalServer s, PortalServer.Session se, String operateCode, String id) throws Exception {
		String list = "2".equals(operateCode) ? "deleted" : "1".equals(operateCode) ? "reads" : null;
		if (list != null && !has(s, se, list, id)) {
			data(s).getJSONArray(list).put(new JSONObject().put("memberid", se.memberId()).put("id", id));
		}
	}

	/** Whether list ("reads" or "deleted") holds the message id or bid code for this member. */
	static boolean has(PortalServer s, PortalServer.Session se, String list, String id) {
		JSONArray all = data(s).optJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (o.optString("memberid").equals(se.memberId()) && o.optString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}
}
