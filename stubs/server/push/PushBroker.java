// Stand-in for the push message broker at Constant.URL_PUSH_CHANNEL: TCP on 127.0.0.1 with the frames of the BrokerClient stand-in; keeps each client's topics and hands it what is published on them.
package push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PushBroker {

	private final ServerSocket server;
	private final Map<Socket, Set<String>> clients = new LinkedHashMap<Socket, Set<String>>();

	public PushBroker() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, "PushBroker").start();
	}

	/** The address for Constant.URL_PUSH_CHANNEL (the "url_push_channel" preference). */
	public String url() {
		return "ws://127.0.0.1:" + server.getLocalPort() + "/";
	}

	/** Whether a connected client has subscribed to the topic. */
	public synchronized boolean subscribed(String topic) {
		for (Set<String> topics : clients.values()) {
			if (topics.contains(topic)) {
				return true;
			}
		}
		return false;
	}

	/** Sends the text, serialised as Eneter's XmlStringSerializer does, to each subscriber of the topic; returns how many got it. */
	public synchronized int publish(String topic, String text) {
		String message = "<String xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</String>";
		int sent = 0;
		for (Map.Entry<Socket, Set<String>> client : clients.entrySet()) {
			if (client.getValue().contains(topic)) {
				try {
					DataOutputStream out = new DataOutputStream(client.getKey().getOutputStream());
					out.writeUTF(topic);
					out.writeUTF(message);
					out.flush();
					sent++;
				} catch (IOException e) {
					// the client's reader drops it
				}
			}
		}
		return sent;
	}

	/** Cuts every client off, as a lost network does. */
	public synchronized void dropConnections() {
		for (Socket socket : new ArrayList<Socket>(clients.keySet())) {
			close(socket);
		}
		clients.clear();
	}

	public void close() throws IOException {
		server.close();
		dropConnections();
	}

	private void accept() {
		try {
			while (true) {
				final Socket socket = server.accept();
				synchronized (this) {
					clients.put(socket, new HashSet<String>());
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "PushBroker-client").start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	// Reads ("subscribe"|"unsubscribe", topic) frames until the client goes.
	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				String action = in.readUTF();
				String topic = in.readUTF();
				synchronized (this) {
					Set<String> topics = clients.get(socket);
					if (topics == null) {
						return;
					}
					if ("subscribe".equals(action)) {
						topics.add(topic);
					} else {
						topics.remove(topic);
					}
				}
			}
		} catch (IOException e) {
			synchronized (this) {
				clients.remove(socket);
			}
			close(socket);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
