// Stand-in for Eneter's Event: the handlers subscribed to one event of the broker client.
package eneter.net.system;

import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {

	private final CopyOnWriteArrayList<EventHandler<T>> handlers = new CopyOnWriteArrayList<EventHandler<T>>();

	public void subscribe(EventHandler<T> handler) {
		handlers.addIfAbsent(handler);
	}

	public void unsubscribe(EventHandler<T> handler) {
		handlers.remove(handler);
	}

	public void raise(Object sender, T e) {
		for (EventHandler<T> handler : handlers) {
			handler.onEvent(sender, e);
		}
	}
}
