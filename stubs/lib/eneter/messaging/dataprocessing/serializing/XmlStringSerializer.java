// Stand-in for Eneter's XmlStringSerializer: reads a String sent as <String>escaped text</String>.
package eneter.messaging.dataprocessing.serializing;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class XmlStringSerializer implements ISerializer {

	@Override
	public <T> T deserialize(Object serializedData, Class<T> clazz) throws Exception {
		// Any class but String throws in this stub, unlike Eneter's XmlStringSerializer, which
		// deserializes other types too.
		if (clazz != String.class) {
			throw new IllegalArgumentException("only String is carried by the broker stand-in");
		}
		InputSource source = new InputSource(new StringReader((String) serializedData));
		return clazz.cast(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source)
				.getDocumentElement().getTextContent());
	}
}
