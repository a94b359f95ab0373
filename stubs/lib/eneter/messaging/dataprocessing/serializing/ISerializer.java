// Stand-in for Eneter's ISerializer (the push broker's client library): turns broker data back into objects.
package eneter.messaging.dataprocessing.serializing;

public interface ISerializer {

	<T> T deserialize(Object serializedData, Class<T> clazz) throws Exception;
}
