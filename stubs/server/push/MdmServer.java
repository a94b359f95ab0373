// Stand-in for the device-management server at Constant.BASE_IP_mdm: HTTPS on 127.0.0.1 with the portal replacement's certificate; PUT /AP/RequestCommand.aspx hands out the commands queued for a device as plist and records each answer.
package push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MdmServer {

	/** One answer of the device: the command it answers, Acknowledged or Error, and the whole plist. */
	public static class Answer {
		public final String uuid, status, udid, body;

		Answer(String uuid, String status, String udid, String body) {
			this.uuid = uuid;
			this.status = status;
			this.udid = udid;
			this.body = body;
		}
	}

	/** Names of the InstallProfile payload strings, in the order the device reads them. */
	static final String[] PROFILE_KEYS = { "allowSimple", "requireAlphanumeric", "minLength", "minComplexChars",
			"maxPINAgeInDays", "maxInactivity", "pinHistory", "maxGracePeriod", "maxFailedAttempts", "SSID_STR",
			"AutoJoin", "HIDDEN_NETWORK", "EncryptionType", "Password", "ProxyType", "ProxyServer", "ProxyServerPort",
			"ProxyUsername", "ProxyPassword" };
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">";

	private final HttpServer http;
	private final Map<String, Deque<String>> queues = new HashMap<String, Deque<String>>();
	private final List<Answer> answers = new ArrayList<Answer>();
	private int uuids;

	public MdmServer() throws Exception {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http = https;
		http.createContext("/AP/RequestCommand.aspx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = answer(read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		http.start();
	}

	/**
	 * The key store the portal replacement's attachment host made for 127.0.0.1 (its path in
	 * portal.tlskeys, set once the portal replacement has started), whose certificate this JVM trusts.
	 */
	private static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("portal.tlskeys"));
		keys.load(in, "portal".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "portal".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	/** The value for Constant.BASE_IP_mdm. */
	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * Queues a command for the device udid and returns its CommandUUID. values are Name and Url, or
	 * for InstallProfile the payload strings in PROFILE_KEYS order.
	 */
	public synchronized String queue(String udid, String requestType, String... values) {
		String uuid = "CMD-" + (++uuids);
		StringBuilder sb = new StringBuilder(HEAD).append("<dict><key>CommandUUID</key><string>").append(uuid)
				.append("</string><key>Command</key><dict><key>RequestType</key><string>").append(requestType)
				.append("</string>");
		boolean profile = "InstallProfile".equals(requestType);
		if (profile) {
			sb.append("<key>PayloadContent</key><dict>");
		}
		for (int i = 0; i < values.length; i++) {
			sb.append("<key>").append(profile ? PROFILE_KEYS[i] : i == 0 ? "Name" : "Url").append("</key><string>")
					.append(escape(values[i])).append("</string>");
		}
		sb.append(profile ? "</dict>" : "").append("</dict></dict></plist>");
		Deque<String> queue = queues.get(udid);
		if (queue == null) {
			queues.put(udid, queue = new ArrayDeque<String>());
		}
		queue.add(sb.toString());
		return uuid;
	}

	public synchronized List<Answer> answers() {
		return new ArrayList<Answer>(answers);
	}

	public void stop() {
		http.stop(0);
	}

	/*
	 * Status Idle asks for a command: the next queued one, or a plist with no command. Any other
	 * status answers a command and is recorded; after Acknowledged the reply is the next queued
	 * command, after Error (the device reads no reply to it) or with none left RequestType "0".
	 */
	private synchronized String answer(String body) {
		String udid = value(body, "UDID");
		String status = value(body, "Status");
		Deque<String> queue = queues.get(udid);
		String next = queue == null || "Error".equals(status) ? null : queue.poll();
		if ("Idle".equals(status)) {
			return next != null ? next : HEAD + "</plist>";
		}
		answers.add(new Answer(value(body, "CommandUUID"), status, udid, body));
		return next != null ? next : HEAD + "<dict><key>CommandUUID</key><string></string><key>Command</key><dict>"
				+ "<key>RequestType</key><string>0</string></dict></dict></plist>";
	}

	private static String value(String plist, String key) {
		Matcher m = Pattern.compile("<key>" + key + "</key><string>([^<]*)</string>").matcher(plist);
		return m.find() ? m.group(1) : null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
