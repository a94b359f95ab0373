// The portal replacement's tender notice calls: pickers, notice lists and details, read marks, collected notices and followed conditions (see PortalServer).
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Tender {

	static void register(PortalServer s) {
		// announcement types and bidding agencies, entry 0 ("全部", key "") standing for all
		s.api("getDictionaryList", (se, b) -> {
			JSONArray list = data(s).getJSONObject("dictionary").optJSONArray(b.optString("code"));
			return list == null ? status(false) : status(true).put("data", list);
		});
		// the interior companies (tender units) whose name holds the text sent; the app sorts them by pinyin
		s.api("findInteriorCompanyList", (se, b) -> {
			JSONArray out = new JSONArray();
			JSONArray all = data(s).getJSONArray("companies");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("companyName").contains(b.optString("companyname"))) {
					out.put(all.get(i));
				}
			}
			return status(true).put("data", out);
		});
		// one level of the material tree: codes grow by two digits per level, "" asks for the top
		s.api("findMaterialList", (se, b) -> {
			String parent = b.optString("material");
			JSONArray out = new JSONArray();
			JSONArray all = data(s).getJSONArray("materials");
			for (int i = 0; i < all.length(); i++) {
				String code = all.getJSONObject(i).optString("LBBM");
				if (code.startsWith(parent) && code.length() == parent.length() + 2) {
					out.put(all.get(i));
				}
			}
			return status(true).put("data", out);
		});

		// notices matching the conditions of the query screen (or the "所有业务" page)
		s.api("findNoticeList", (se, b) -> {
			JSONObject q = PortalServer.inner(b, "jsonStr");
			return notices(s, se, q, q.optJSONArray("type"));
		});
		// notices of one followed condition, of the notice kind of the tab
		s.api("findNoticeListByTitle", (se, b) -> {
			JSONObject a = attention(s, se, b.optString("id"));
			if (a == null) {
				return status(true).put("data", new JSONArray());
			}
			JSONObject q = new JSONObject(a.toString()).put("start", b.optInt("start")).put("limit", b.optInt("limit", 10));
			return notices(s, se, q, new JSONArray().put(b.optString("type")));
		});
		s.api("saveReadStatus", (se, b) -> {
			String guid = PortalServer.inner(b, "jsonStr").optString("gonggaoguid");
			if (notice(s, guid) == null) {
				return status(false);
			}
			if (mark(s, se, "reads", guid) == null) {
				data(s).getJSONArray("reads").put(new JSONObject().put("memberid", se.memberId()).put("gonggaoguid", guid));
			}
			return status(true);
		});
		s.api("saveCollectionNoticeIntegrate", (se, b) -> {
			String guid = PortalServer.inner(b, "dCollectionMember").optString("gonggaoguid");
			if (notice(s, guid) == null) {
				return status(false);
			}
			JSONArray collections = data(s).getJSONArray("collections");
			if (mark(s, se, "collections", guid) == null) {
				collections.put(new JSONObject().put("id", String.valueOf(PortalServer.nextId(collections, "id")))
						.put("memberid", se.memberId()).put("gonggaoguid", guid));
			}
			return status(true);
		});
		s.api("deleteCollectionNoticeIntegrate", (se, b) -> status(uncollect(s, se, b.optString("gonggaoid"))));
		s.api("getNoticeSummary", (se, b) -> {
			JSONObject n = notice(s, b.optString("gonggaoid"));
			if (n == null) {
				return status(false);
			}
			JSONObject d = new JSONObject();
			for (String key : new String[] {"tenderId", "address", "tenderContent", "effectiveTime", "gongGaoGuid",
					"qualificationTimeEnd", "tenderTimeEnd"}) {
				d.put(key, n.optString(key));
			}
			JSONArray materials = n.getJSONArray("materials");
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < materials.length(); i++) {
				JSONObject m = PortalServer.find(data(s).getJSONArray("materials"), "LBBM", materials.getString(i));
				names.append(i == 0 ? "" : "、").append(m == null ? materials.getString(i) : m.optString("LBMC"));
			}
			d.put("materialDetail", names.toString()).put("count", String.valueOf(materials.length()));
			return status(true).put("data", d);
		});
		// the notice's text (the app sends the notice id here, the guid elsewhere; both are accepted)
		s.api("getNotice", (se, b) -> {
			JSONObject n = notice(s, b.optString("gonggaoid"));
			if (n == null) {
				return status(false);
			}
			JSONObject row = row(s, se, n);
			String content = "<h3>" + n.optString("title") + "</h3><p>" + n.optString("tenderContent") + "</p>"
					+ "<p>招标编号：" + n.optString("tenderId") + "</p><p>招标单位：" + company(s, n.optString("companyCode"))
					+ "</p><p>代理机构：" + row.optString("agencyCompanyName") + "</p><p>地点：" + n.optString("address")
					+ "</p><p>投标截止时间：" + n.optString("effectiveTime") + "</p>";
			return status(true).put("data", new JSONObject().put("content", content)
					.put("bidconsign", row.optString("agencyCompanyName")).put("bidpack", n.optString("materialName")));
		});

		// the member's followed conditions shown as tabs of one notice kind, in his order
		s.api("findMemberAttentionlist", (se, b) -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = data(s).getJSONArray("attentions");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				JSONArray types = a.optJSONArray("typeCode");
				if (a.optString("memberid").equals(se.memberId()) && (none(types) || has(types, b.optString("type")))) {
					list.add(a);
				}
			}
			list.sort((x, y) -> x.optInt("sort") - y.optInt("sort"));
			JSONArray out = new JSONArray();
			for (JSONObject a : list) {
				out.put(new JSONObject().put("id", a.optString("id")).put("title", a.optString("title"))
						.put("sort", a.optString("sort")));
			}
			return status(true).put("data", out);
		});
		s.api("addAttention", (se, b) -> {
			JSONObject a = PortalServer.inner(b, "jsonStr");
			String title = a.optString("title");
			if (title.isEmpty() || title.length() > 6) {
				return status(false);
			}
			JSONArray all = data(s).getJSONArray("attentions");
			a.put("id", String.valueOf(PortalServer.nextId(all, "id"))).put("memberid", se.memberId())
					.put("sort", PortalServer.nextId(all, "sort"));
			all.put(a);
			return status(true);
		});
		s.api("deleteAttention", (se, b) -> {
			JSONArray all = data(s).getJSONArray("attentions");
			JSONObject a = attention(s, se, b.optString("id"));
			for (int i = 0; i < all.length(); i++) {
				if (all.opt(i) == a) {
					all.remove(i);
					return status(true);
				}
			}
			return status(false);
		});
		// "ids":"3,1,2","sorts":"1,2,3": each condition takes the position beside it
		s.api("updateAttentionSort", (se, b) -> {
			String[] ids = b.optString("ids").split(",");
			String[] sorts = b.optString("sorts").split(",");
			if (ids.length != sorts.length) {
				return status(false);
			}
			for (int i = 0; i < ids.length; i++) {
				JSONObject a = attention(s, se, ids[i].trim());
				if (a != null) {
					a.put("sort", Integer.parseInt(sorts[i].trim()));
				}
			}
			return status(true);
		});
	}

	/** The member's collected tender notices, last collected first, as rows of findNoticeList (for getCollectionList). */
	static JSONArray collected(PortalServer s, PortalServer.Session se) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = data(s).getJSONArray("collections");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			JSONObject n = notice(s, c.optString("gonggaoguid"));
			if (c.optString("memberid").equals(se.memberId()) && n != null) {
				out.put(row(s, se, n));
			}
		}
		return out;
	}

	/** Drops the member's collected notices given by notice id or guid, comma-joined; "" drops them all (for delCollectionPatch). */
	static boolean uncollect(PortalServer s, PortalServer.Session se, String ids) throws Exception {
		boolean done = false;
		JSONArray all = data(s).getJSONArray("collections");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			JSONObject n = notice(s, c.optString("gonggaoguid"));
			boolean named = ids.isEmpty();
			for (String id : ids.split(",")) {
				named |= n != null && (id.trim().equals(n.optString("id")) || id.trim().equals(n.optString("gongGaoGuid")));
			}
			if (c.optString("memberid").equals(se.memberId()) && named) {
				all.remove(i);
				done = true;
			}
		}
		return done;
	}

	static JSONObject data(PortalServer s) {
		return s.data("tender");
	}

	static JSONObject status(boolean ok) throws Exception {
		return new JSONObject().put("status", ok);
	}

	/** A page of the notices of the given kinds that meet the conditions of q, newest first. */
	static JSONObject notices(PortalServer s, PortalServer.Session se, JSONObject q, JSONArray types) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = data(s).getJSONArray("notices");
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if ((none(types) || has(types, n.optString("type")))
					&& (none(q.optJSONArray("companyCodes")) || has(q.optJSONArray("companyCodes"), n.optString("companyCode")))
					&& (none(q.optJSONArray("agencyCodes")) || has(q.optJSONArray("agencyCodes"), n.optString("agencyCode")))
					&& (q.optJSONArray("materials") == null || q.optJSONArray("materials").length() == 0
							|| under(n.getJSONArray("materials"), q.getJSONArray("materials")))
					&& (!q.optBoolean("effectiveFlag") || n.optBoolean("effective"))) {
				list.add(n);
			}
		}
		list.sort((x, y) -> y.optString("releaseTime").compareTo(x.optString("releaseTime")));
		JSONArray rows = new JSONArray();
		for (JSONObject n : list) {
			rows.put(row(s, se, n));
		}
		return status(true).put("data", PortalServer.page(rows, q.optInt("start"), q.optInt("limit", 10)));
	}

	/** The notice as a list row, with this member's read and collection marks ("" when not read / not collected). */
	static JSONObject row(PortalServer s, PortalServer.Session se, JSONObject n) throws Exception {
		JSONObject read = mark(s, se, "reads", n.optString("gongGaoGuid"));
		JSONObject collection = mark(s, se, "collections", n.optString("gongGaoGuid"));
		JSONObject type = PortalServer.find(data(s).getJSONObject("dictionary").getJSONArray("AnnouncementType"), "key",
				n.optString("type"));
		JSONObject agency = PortalServer.find(data(s).getJSONObject("dictionary").getJSONArray("BiddingAgency"), "key",
				n.optString("agencyCode"));
		return new JSONObject().put("id", n.optString("id")).put("gongGaoGuid", n.optString("gongGaoGuid"))
				.put("title", n.optString("title")).put("materialName", n.optString("materialName"))
				.put("agencyCompanyName", agency == null ? "" : agency.optString("value"))
				.put("releaseTime", n.optString("releaseTime")).put("type", n.optString("type"))
				.put("typename", type == null ? "" : type.optString("value"))
				.put("readId", read == null ? "" : "1").put("readStatus", read == null ? "0" : "1")
				.put("collectionId", collection == null ? "" : collection.optString("id", "1"));
	}

	/** The notice with this guid or id, or null. */
	static JSONObject notice(PortalServer s, String key) {
		JSONArray all = data(s).optJSONArray("notices");
		JSONObject n = PortalServer.find(all, "gongGaoGuid", key);
		return n != null ? n : PortalServer.find(all, "id", key);
	}

	/** The member's entry of list ("reads" or "collections") for the notice guid, or null. */
	static JSONObject mark(PortalServer s, PortalServer.Session se, String list, String guid) {
		JSONArray all = data(s).optJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.optJSONObject(i);
			if (m.optString("memberid").equals(se.memberId()) && m.optString("gonggaoguid").equals(guid)) {
				return m;
			}
		}
		return null;
	}

	/** The member's followed condition with this id, or null. */
	static JSONObject attention(PortalServer s, PortalServer.Session se, String id) {
		JSONObject a = PortalServer.find(data(s).optJSONArray("attentions"), "id", id);
		return a != null && a.optString("memberid").equals(se.memberId()) ? a : null;
	}

	static String company(PortalServer s, String code) {
		JSONObject c = PortalServer.find(data(s).optJSONArray("companies"), "internalCode", code);
		return c == null ? "" : c.optString("companyName");
	}

	/** True when a code list sets no limit: missing, empty, or holding the "全部" key "". */
	static boolean none(JSONArray codes) {
		return codes == null || codes.length() == 0 || has(codes, "");
	}

	static boolean has(JSONArray codes, String code) {
		for (int i = 0; i < codes.length(); i++) {
			if (code.equals(codes.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** True when one of the notice's material codes lies in the tree under one of the chosen codes. */
	static boolean under(JSONArray materials, JSONArray chosen) {
		for (int i = 0; i < materials.length(); i++) {
			for (int j = 0; j < chosen.length(); j++) {
				if (!chosen.optString(j).isEmpty() && materials.optString(i).startsWith(chosen.optString(j))) {
					return true;
				}
			}
		}
		return false;
	}
}
