// Stand-in for the push broker client jar: a plain TCP link to the broker stand-in at the host and port of the ws:// address.
package sbx.deeper.mobile.store.brokejar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;

import eneter.messaging.nodes.broker.BrokerMessageReceivedEventArgs;
import eneter.net.system.Event;

/**
 * Frames are pairs of UTF strings: ("subscribe"|"unsubscribe", topic) to the broker, (topic,
 * message) from it. Subscribed topics are sent again on each new connection.
 */
public class BrokerClient {

	private final String host;
	private final int port;
	private final Set<String> topics = new LinkedHashSet<String>();
	private final Event<Boolean> connectionStatusChanged = new Event<Boolean>();
	private final Event<BrokerMessageReceivedEventArgs> notifyMessageReceived = new Event<BrokerMessageReceivedEventArgs>();
	private Socket socket;
	private DataOutputStream out;

	public BrokerClient(String url) {
		URI uri = URI.create(url);
		host = uri.getHost();
		port = uri.getPort();
		connect();
	}

	public synchronized boolean isConnected() {
		return socket != null;
	}

	public void recoverConnection() {
		if (connect()) {
			connectionStatusChanged.raise(this, true);
		}
	}

	public Event<Boolean> connectionStatusChanged() {
		return connectionStatusChanged;
	}

	public Event<BrokerMessageReceivedEventArgs> notifyMessageReceived() {
		return notifyMessageReceived;
	}

	public synchronized void subscribeInBroker(String topic) throws Exception {
		topics.add(topic);
		send("subscribe", topic);
	}

	public synchronized void unsubscribeFromBroker(String topic) throws Exception {
		topics.remove(topic);
		send("unsubscribe", topic);
	}

	public synchronized void closeConnection() {
		close();
	}

	private synchronized boolean connect() {
		if (socket != null) {
			return false;
		}
		try {
			final Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 5000);
			socket = s;
			out = new DataOutputStream(s.getOutputStream());
			for (String topic : topics) {
				send("subscribe", topic);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					receive(s);
				}
			}, "BrokerClient").start();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	private void receive(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				String topic = in.readUTF();
				String message = in.readUTF();
				notifyMessageReceived.raise(this, new BrokerMessageReceivedEventArgs(topic, message, null));
			}
		} catch (IOException e) {
			boolean lost;
			synchronized (this) {
				lost = socket == s;
				if (lost) {
					close();
				}
			}
			if (lost) {
				connectionStatusChanged.raise(this, false);
			}
		}
	}

	private void send(String action, String topic) throws IOException {
		if (socket == null) {
			throw new IOException("not connected to the broker");
		}
		out.writeUTF(action);
		out.writeUTF(topic);
		out.flush();
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		socket = null;
		out = null;
	}
}
