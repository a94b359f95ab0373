// The portal replacement's member calls: login, statistics, registration, password and profile (see PortalServer).
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

class Members {

	static final Random RANDOM = new Random();

	static void register(PortalServer s) {
		feedback(s);
		s.open("validateForMoblie", (se, b) -> {
			JSONObject m = byName(s, b.optString("memberName"));
			if (m == null || !m.optString("password").equalsIgnoreCase(b.optString("passWord"))) {
				return new JSONObject().put("result", "false").put("msg", "登录名或者密码不对");
			}
			se.login(m);
			JSONObject d = new JSONObject(m.toString());
			d.remove("password");
			d.remove("companies");
			return new JSONObject().put("result", "true").put("msg", "登录成功").put("dmember", d);
		});
		// visits sent after each login, kept in the statistics list
		s.open("GetStatistics", (se, b) -> {
			JSONObject visit = PortalServer.inner(b, "parameterBody");
			s.data("members").getJSONArray("statistics").put(visit);
			return new JSONObject().put("result", "true");
		});

		// registration checks: {"result":1,"msg":"True"} when the value may be used
		s.open("checkMemberNameUnique", (se, b) -> {
			String name = b.optString("membername");
			if (!name.matches("[A-Za-z0-9_]{4,20}")) {
				return check(2, "用户名为4-20位字母、数字或下划线");
			}
			return byName(s, name) == null ? check(1, "True") : check(2, "用户名已存在");
		});
		s.open("verifyCompanyEmployeesNew", (se, b) -> {
			String id = b.optString("membername");
			boolean ok = id.matches("\\d{17}[\\dXx]") && by(s, "idnumber", id) == null;
			return ok ? check(1, "1") : check(0, "0");
		});
		s.open("checkEmailUnique", (se, b) -> {
			String email = b.optString("membername");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return check(2, "邮箱格式输入有误");
			}
			return by(s, "email", email) == null ? check(1, "True") : check(0, "该邮箱已被注册");
		});
		s.open("VerifyMobileUnique", (se, b) -> {
			String phone = b.optString("phone");
			JSONObject owner = by(s, "mobile", phone);
			boolean ok = phone.matches("1\\d{10}") && (owner == null || owner == se.member);
			return ok ? check(1, "True") : check(0, "手机号已被注册");
		});
		// the code page shown in the registration WebView; the code also goes to the log as the SMS would
		s.open("GetIdentifyingCode", (se, b) -> {
			String code = String.valueOf(1000 + RANDOM.nextInt(9000));
			s.data("members").getJSONArray("codes").put(code);
			s.log("verification code " + code);
			return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body style=\"margin:0\">"
					+ "<a href=\"" + s.host() + "api/shop/GetIdentifyingCode\">" + code + "</a></body></html>";
		});
		s.open("Register", (se, b) -> {
			JSONObject d = PortalServer.inner(b, "dmember");
			JSONArray codes = s.data("members").getJSONArray("codes");
			int code = indexOf(codes, b.optString("identifyingCode"));
			String name = d.optString("membername");
			if (code < 0) {
				return check(0, "验证码错误");
			}
			codes.remove(code);
			if (name.isEmpty() || byName(s, name) != null || d.optString("password").isEmpty()) {
				return check(0, "注册失败");
			}
			JSONArray members = s.data("members").getJSONArray("members");
			JSONObject m = new JSONObject().put("memberid", String.valueOf(PortalServer.nextId(members, "memberid")))
					.put("membername", name).put("password", md5(d.optString("password")))
					.put("idnumber", d.optString("idnumber")).put("mobile", d.optString("mobile"))
					.put("email", d.optString("email")).put("realname", "").put("nickname", "")
					.put("memberType", "101").put("companyid", "").put("companyKind", "")
					.put("companyname", "").put("companyAbbr", "").put("businessdirection", "")
					.put("isinternalstaff", "0").put("internalcode", "");
			members.put(m);
			return check(1, "注册成功");
		});

		s.api("checkOldPwd", (se, b) -> {
			boolean ok = se.member.optString("password").equalsIgnoreCase(b.optString("password"));
			return new JSONObject().put("result", "1").put("msg", ok ? JSONObject.NULL : "原始密码错误");
		});
		s.api("changePassword", (se, b) -> {
			if (!se.member.optString("password").equalsIgnoreCase(b.optString("password"))) {
				return check(0, "原始密码错误");
			}
			se.member.put("password", md5(b.optString("newPassword")));
			return check(1, "修改成功");
		});
		s.api("GetMemberInfo", (se, b) -> new JSONObject().put("membername", se.member.optString("membername"))
				.put("mobile", se.member.optString("mobile")).put("nickname", se.member.optString("nickname"))
				.put("realname", se.member.optString("realname")));
		s.api("setMemberInfo", (se, b) -> {
			JSONObject d = PortalServer.inner(b, "dmember");
			for (String key : new String[] {"realname", "nickname", "mobile"}) {
				if (d.has(key)) {
					se.member.put(key, d.getString(key));
				}
			}
			return check(1, "修改成功");
		});
		// the companies the member may act for (his own first)
		s.api("mgetMemberInfos", (se, b) -> {
			JSONArray list = new JSONArray();
			list.put(new JSONObject().put("companyAbbr", se.member.optString("companyAbbr"))
					.put("companyid", se.member.optString("companyid"))
					.put("companyKind", se.member.optString("companyKind"))
					.put("companyname", se.member.optString("companyname")));
			JSONArray more = se.member.optJSONArray("companies");
			for (int i = 0; more != null && i < more.length(); i++) {
				list.put(more.get(i));
			}
			return new JSONObject().put("status", "true").put("dcompanylist", list);
		});
	}

	static void feedback(PortalServer s) {
		s.api("getFeedBackType", (se, b) -> new JSONObject().put("result", 1)
				.put("list", s.data("members").getJSONArray("feedbackTypes")));
		s.api("checkEmail", (se, b) -> b.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
				? check(1, "True") : check(0, "邮箱格式输入有误"));
		s.api("checkPhone", (se, b) -> b.optString("phone").matches("1\\d{10}") ? check(1, "True") : check(0, "手机号输入有误"));
		s.api("feedBackSubmit", (se, b) -> {
			if (b.optString("content").trim().isEmpty()) {
				return check(0, "请输入反馈内容");
			}
			s.data("members").getJSONArray("feedback").put(new JSONObject().put("memberid", se.memberId())
					.put("type", b.optString("type")).put("content", b.optString("content"))
					.put("contact", b.optString("contact")));
			return check(1, "提交成功");
		});
		// the member's sales and purchases: the order list page, carrying the session itself
		s.api("GetLifeChannelUrl", (se, b) -> {
			JSONObject q = new JSONObject().put("memberId", se.memberId())
					.put("companyId", b.optString("companyId", se.member.optString("companyid")))
					.put("companyKind", b.optString("companyKind", se.member.optString("companyKind")))
					.put("orderStatus", 999).put("epecMobile", se.token);
			String code = java.util.Base64.getEncoder().encodeToString(q.toString().getBytes("UTF-8"));
			return check(1, "").put("url", s.host() + "SHOP/MyOrder/MyOrderList.html?s=" + java.net.URLEncoder.encode(code, "UTF-8"));
		});
	}

	static JSONObject check(int result, String msg) throws Exception {
		return new JSONObject().put("result", result).put("msg", msg);
	}

	static JSONObject byName(PortalServer s, String name) {
		return name.isEmpty() ? null : by(s, "membername", name);
	}

	static JSONObject by(PortalServer s, String key, String value) {
		return PortalServer.find(s.data("members").optJSONArray("members"), key, value);
	}

	static int indexOf(JSONArray codes, String code) {
		for (int i = 0; i < codes.length(); i++) {
			if (codes.optString(i).equalsIgnoreCase(code.trim())) {
				return i;
			}
		}
		return -1;
	}

	/** The hex MD5 the app sends for a password (lower case; login compares without case). */
	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}
}
