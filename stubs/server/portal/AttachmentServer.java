// The portal replacement's attachment files over HTTPS (DownAttachment opens https only): a certificate for 127.0.0.1 made by keytool at start, trusted by this JVM through javax.net.ssl.trustStore.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class AttachmentServer {

	private static final String PASSWORD = "portal";

	private static HttpsServer https;

	/** Starts the HTTPS server for pages/files/ and makes its certificate the one this JVM trusts. */
	static synchronized void start() throws Exception {
		if (https != null) {
			return;
		}
		// one certificate per JVM: a second Robolectric sandbox loads this class again but must serve the one trusted
		String made = System.getProperty("portal.tlskeys");
		File keys = made != null ? new File(made) : make();
		KeyStore key = load(keys);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(key, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/portal/files/", AttachmentServer::file);
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal-tls");
			t.setDaemon(true);
			return t;
		}));
		https.start();
	}

	/** Makes the key store with keytool and a trust store holding its certificate, which this JVM then trusts. */
	private static File make() throws Exception {
		File dir = Files.createTempDirectory("portal-tls").toFile();
		dir.deleteOnExit();
		File keys = new File(dir, "server.p12");
		File trust = new File(dir, "trust.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("portal", load(keys).getCertificate("portal"));
		OutputStream out = new FileOutputStream(trust);
		trusted.store(out, PASSWORD.toCharArray());
		out.close();
		keys.deleteOnExit();
		trust.deleteOnExit();
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("portal.tlskeys", keys.getPath());
		return keys;
	}

	/** The https address of a file in pages/files/. */
	static String url(String file) {
		return "https://127.0.0.1:" + https.getAddress().getPort() + "/portal/files/" + file;
	}

	private static KeyStore load(File file) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(file);
		ks.load(in, PASSWORD.toCharArray());
		in.close();
		return ks;
	}

	private static void file(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring("/portal/".length());
			File f = new File(PortalServer.DIR, "pages/" + path);
			if (path.contains("..") || !f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, f.length());
			OutputStream out = ex.getResponseBody();
			Files.copy(f.toPath(), out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
