// Stand-in for the portal backend behind Contacts.HOST: plain HTTP on 127.0.0.1, data in memory seeded from data/<area>.json.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class PortalServer {

	/** One api/shop/<name> call: body is the request JSON, the result (JSONObject, JSONArray or String) is the reply body. */
	public interface Api {
		Object call(Session s, JSONObject body) throws Exception;
	}

	/** The caller: member is the logged-in member (an object of data/members.json) or null. */
	public static class Session {
		public final PortalServer server;
		public String token;
		public JSONObject member;
		boolean fresh;

		Session(PortalServer server) {
			this.server = server;
		}

		/** Starts a new session for the member; its epecMobile cookie goes out with the reply. */
		public void login(JSONObject member) {
			this.member = member;
			token = UUID.randomUUID().toString().replace("-", "");
			fresh = true;
			server.sessions.put(token, this);
		}

		public String memberId() {
			return member == null ? null : member.optString("memberid");
		}
	}

	/** Folder holding data/ and pages/ (the working directory of mvn is the project). */
	static final File DIR = new File(System.getProperty("portal.dir", "stubs/server/portal"));
	static final String EXPIRED = "{\"result\":\"false\",\"msg\":\"HttpCookie失效\"}";

	private static PortalServer instance;

	final HttpServer http;
	final Map<String, Api> apis = new HashMap<String, Api>();
	final Map<String, Api> opens = new HashMap<String, Api>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	/** The versionname pages/Phone/android/version.xml gives ({VERSION}); a test sets another for the update prompt. */
	public String version = "1.0";
	/** An api/shop call a test makes fail: it answers HTTP 500 until set back to null. */
	public volatile String failing;
	/** A call a test names here fails on the line: drop gets no reply (the connection closes), cut only half its reply. */
	public String drop, cut;
	/** A call a test names here waits, before it answers, until the test sets held back to null; holding tells that one has come. */
	public volatile String held;
	public volatile boolean holding;
	/** Names of calls the portal refuses once, answering {"status":false}; a test adds them for a failed request. */
	public final Set<String> refusing = java.util.Collections.synchronizedSet(new HashSet<String>());

	public static synchronized PortalServer get() {
		if (instance == null) {
			try {
				instance = new PortalServer(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	PortalServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/portal/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal");
			t.setDaemon(true);
			return t;
		}));
		registerAll();
		http.start();
		AttachmentServer.start();
	}

	private void registerAll() {
		Members.register(this);
		Announcements.register(this);
		Orders.register(this);
		Collections.register(this);
		Tender.register(this);
		Bids.register(this);
		Subscriptions.register(this);
	}

	public String host() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/portal/";
	}

	/** A call that needs the epecMobile session cookie. */
	public void api(String name, Api a) {
		apis.put(name, a);
	}

	/** A call that needs no session. */
	public void open(String name, Api a) {
		opens.put(name, a);
	}

	/** The data of one area, read from data/<area>.json on first use; changes stay in memory until reset(). */
	public synchronized JSONObject data(String area) {
		JSONObject d = data.get(area);
		if (d == null) {
			try {
				d = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data/" + area + ".json").toPath()),
						StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			data.put(area, d);
		}
		return d;
	}

	/** Forgets all changes and sessions: the next call sees the data files again. */
	public synchronized void reset() {
		data.clear();
		sessions.clear();
		version = "1.0";
		failing = null;
		drop = cut = held = null;
		holding = false;
		refusing.clear();
	}

	/** Prints to the server's log (stands in for mail and SMS too). */
	public void log(String text) {
		System.out.println("portal: " + text);
	}

	// ---- helpers for the areas ----

	/** A body value that holds JSON as a string (or as an object). */
	public static JSONObject inner(JSONObject body, String key) throws Exception {
		Object v = body.opt(key);
		if (v instanceof JSONObject) {
			return (JSONObject) v;
		}
		return v == null ? new JSONObject() : new JSONObject(v.toString());
	}

	/** Rows [page*limit, page*limit+limit) of rows. */
	public static JSONArray page(JSONArray rows, int page, int limit) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(page, 0) * limit; i < rows.length() && out.length() < limit; i++) {
			out.put(rows.opt(i));
		}
		return out;
	}

	/** The object of array with field key equal (as text) to value, or null. */
	public static JSONObject find(JSONArray array, String key, Object value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	/** The next free number for field key in array (ids of added rows). */
	public static long nextId(JSONArray array, String key) {
		long max = 0;
		for (int i = 0; i < array.length(); i++) {
			max = Math.max(max, array.optJSONObject(i).optLong(key));
		}
		return max + 1;
	}

	/** The logged-in member's session of a cookie token, or null. */
	public synchronized Session session(String token) {
		return token == null ? null : sessions.get(token);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring("/portal/".length());
			if (path.startsWith("api/shop/")) {
				callApi(ex, path.substring("api/shop/".length()));
			} else {
				page(ex, path);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void callApi(HttpExchange ex, String name) throws Exception {
		String text = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
		JSONObject body = text.isEmpty() ? query(ex.getRequestURI().getRawQuery()) : new JSONObject(text);
		log(name + " " + text);
		while (name.equals(held)) {
			holding = true;
			Thread.sleep(5);
		}
		if (name.equals(drop)) {
			return;
		}
		Object result;
		Session s;
		synchronized (this) {
			String token = cookie(ex.getRequestHeaders().getFirst("Cookie"));
			s = session(token != null ? token : body.optString("epecMobile", null));
			Api open = opens.get(name);
			Api a = open != null ? open : apis.get(name);
			if (a == null) {
				reply(ex, 404, "text/plain", ("no call " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (name.equals(failing)) {
				reply(ex, 500, "text/plain", ("failing " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (open == null && s == null) {
				result = EXPIRED;
			} else if (refusing.remove(name)) {
				result = "{\"status\":false}";
			} else {
				if (s == null) {
					s = new Session(this);
				}
				result = a.call(s, body);
			}
		}
		if (s != null && s.fresh) {
			s.fresh = false;
			ex.getResponseHeaders().add("Set-Cookie", "epecMobile=" + s.token + "; Path=/");
		}
		String out = String.valueOf(result);
		if (name.equals(cut)) {
			out = out.substring(0, out.length() / 2);
		}
		log(name + " -> " + out);
		// a page (the code page) goes out as HTML
		reply(ex, 200, out.startsWith("<") ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8",
				out.getBytes(StandardCharsets.UTF_8));
	}

	private void page(HttpExchange ex, String path) throws Exception {
		File f = new File(DIR, "pages/" + path);
		if (path.contains("..") || !f.isFile()) {
			reply(ex, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		String type = "application/octet-stream";
		if (path.endsWith(".html") || path.endsWith(".xml") || path.endsWith(".js")) {
			type = path.endsWith(".html") ? "text/html;charset=UTF-8"
					: path.endsWith(".js") ? "application/javascript;charset=UTF-8" : "text/xml;charset=UTF-8";
			// text pages name the server as {HOST}
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("{HOST}", host()).replace("{VERSION}", version).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		}
		reply(ex, 200, type, bytes);
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equalsIgnoreCase("epecMobile")) {
					return kv[1].replace("\"", "");
				}
			}
		}
		return null;
	}

	private static JSONObject query(String q) throws Exception {
		JSONObject o = new JSONObject();
		if (q != null) {
			for (String part : q.split("&")) {
				String[] kv = part.split("=", 2);
				o.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return o;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
