// Stand-in for Eneter's EventHandler (old API): called with each raised event.
package eneter.net.system;

public interface EventHandler<T> {

	void onEvent(Object sender, T e);
}
