// The portal replacement's order calls: status counts and order reminders with read marks (see PortalServer).
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Base64;

class Orders {

	/** Status keys in the order of the app's strip, per side: "10" buys, "01" supplies. */
	static final int[] BUYER = {999, 1, 12, 3, 4, 2, -1};
	static final int[] SUPPLIER = {999, 1, 3, 2, 4, -1};

	static void register(PortalServer s) {
		s.api("getOrderStatusNums", (se, b) -> {
			JSONObject q = PortalServer.inner(b, "dOrderQuery");
			String company = q.optString("companyId", se.member.optString("companyid"));
			String kind = q.optString("companyKind");
			JSONObject names = s.data("orders").getJSONObject("statusNames");
			JSONArray orders = s.data("orders").getJSONArray("orders");
			JSONArray out = new JSONArray();
			for (int key : kind.equals("01") ? SUPPLIER : BUYER) {
				int count = 0;
				for (int i = 0; i < orders.length(); i++) {
					JSONObject o = orders.getJSONObject(i);
					boolean mine = (!kind.equals("01") && o.getString("buyer").equals(company))
							|| (!kind.equals("10") && o.getString("supplier").equals(company));
					if (mine && (key == 999 || o.getInt("status") == key)) {
						count++;
					}
				}
				out.put(new JSONObject().put("count", count).put("key", key)
						.put("value", names.getString(String.valueOf(key))).put("grayurl", "").put("url", ""));
			}
			return out;
		});
		// the orders of the list page (SHOP/MyOrder/MyOrderList.html, called by its script with the session token):
		// the filter the app put in s= (orderStatus, paymentType, Month 1-4, suppliercompany/purchasecompany)
		s.api("orderList", (se, b) -> {
			String company = b.optString("companyId", se.member.optString("companyid"));
			String kind = b.optString("companyKind");
			int status = b.optInt("orderStatus", 999);
			JSONObject names = s.data("orders").getJSONObject("statusNames");
			JSONObject companies = s.data("orders").getJSONObject("companies");
			JSONArray orders = s.data("orders").getJSONArray("orders");
			JSONArray out = new JSONArray();
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject o = orders.getJSONObject(i);
				boolean buyer = !kind.equals("01") && o.getString("buyer").equals(company);
				String supplier = companies.optString(o.getString("supplier"));
				String purchaser = companies.optString(o.getString("buyer"));
				if ((buyer || !kind.equals("10") && o.getString("supplier").equals(company))
						&& (status == 999 || o.getInt("status") == status)
						&& b.optString("paymentType", o.getString("payment")).equals(o.getString("payment"))
						&& within(o.getString("date"), b.optString("Month"))
						&& supplier.contains(b.optString("suppliercompany")) && purchaser.contains(b.optString("purchasecompany"))) {
					out.put(new JSONObject().put("orderno", o.getString("orderno")).put("status", o.getInt("status"))
							.put("statusName", names.getString(o.getString("status"))).put("company", buyer ? supplier : purchaser)
							.put("date", o.getString("date")));
				}
			}
			return new JSONObject().put("status", true).put("data", out);
		});
		s.api("updateOrderStatusIsRead", (se, b) -> {
			read(s, se).put(String.valueOf(b.opt("orderId")), true);
			return new JSONObject().put("result", 1).put("msg", "操作成功");
		});
		s.api("updateAllOrderStatusIsRead", (se, b) -> {
			JSONArray list = reminders(s, se, b.optString("companyId", se.member.optString("companyid")));
			for (int i = 0; i < list.length(); i++) {
				read(s, se).put(list.getJSONObject(i).getString("orderid"), true);
			}
			return new JSONObject().put("result", 1).put("msg", "操作成功");
		});
	}

	/** The list filter's Month for an order date (yyyy-MM-dd): "1".."3" within that many months, "4" older, "" any. */
	static boolean within(String date, String month) {
		if (month.isEmpty()) {
			return true;
		}
		boolean recent = LocalDate.parse(date).isAfter(LocalDate.now().minusMonths(month.equals("4") ? 3 : Integer.parseInt(month)));
		return month.equals("4") != recent;
	}

	/** The member's order reminders (findAnnouncementRemoteList with product ""), newest first. */
	static JSONArray reminders(PortalServer s, PortalServer.Session se) throws Exception {
		return reminders(s, se, se.member.optString("companyid"));
	}

	static JSONArray reminders(PortalServer s, PortalServer.Session se, String company) throws Exception {
		JSONObject names = s.data("orders").getJSONObject("statusNames");
		JSONArray reminders = s.data("orders").getJSONArray("reminders");
		JSONArray orders = s.data("orders").getJSONArray("orders");
		JSONArray out = new JSONArray();
		for (int i = reminders.length() - 1; i >= 0; i--) {
			JSONObject r = reminders.getJSONObject(i);
			JSONObject o = PortalServer.find(orders, "orderid", r.get("orderid"));
			if (!o.getString("buyer").equals(company) && !o.getString("supplier").equals(company)) {
				continue;
			}
			String title = Base64.getEncoder().encodeToString("订单详情".getBytes("UTF-8"));
			out.put(new JSONObject().put("orderid", o.getLong("orderid")).put("orderno", o.getString("orderno"))
					.put("appid", o.getString("appid")).put("appName", o.getString("appName"))
					.put("orderStatusChTime", r.getString("time")).put("orderStatus", r.getInt("status"))
					.put("orderStatusOld", r.getInt("old")).put("orderStatusName", names.getString(r.getString("status")))
					.put("orderStatusOldName", names.getString(r.getString("old")))
					.put("content", r.getString("content"))
					.put("url", s.host() + "SHOP/MyOrder/MyOrderList.html?title=" + URLEncoder.encode(title, "UTF-8")
							+ "&action=detail&orderno=" + o.getString("orderno") + "&status=" + o.getInt("status")
							+ "&statusName=" + URLEncoder.encode(names.getString(o.getString("status")), "UTF-8") + "&")
					.put("isRead", read(s, se).optBoolean(o.getString("orderid"))));
		}
		return out;
	}

	/** orderid -> true for the reminders the member has read. */
	static JSONObject read(PortalServer s, PortalServer.Session se) throws Exception {
		JSONObject all = s.data("orders").getJSONObject("read");
		if (!all.has(se.memberId())) {
			all.put(se.memberId(), new JSONObject());
		}
		return all.getJSONObject(se.memberId());
	}
}
