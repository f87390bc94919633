/*
 * Holds one shared instance that hands out the XML factories of a ForceJAXPFactories, so callers
 * get the input, transformer and SAX parser factories from one place.
 */
package oracle.dbtools.common.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.SAXException;

/**
 * The XML factories the program uses, the JDK's own preferred (see {@link ForceJAXPFactories}).
 */
public final class JAXP {
	private static final JAXP INSTANCE = new JAXP(new ForceJAXPFactories());

	private final ForceJAXPFactories factories;

	private JAXP(final ForceJAXPFactories factories) {
		this.factories = factories;
	}

	public static JAXP instance() {
		return INSTANCE;
	}

	public XMLInputFactory xmlInputFactory() {
		return factories.xmlInputFactory();
	}

	public TransformerFactory transformerFactory() {
		return factories.transformerFactory();
	}

	/**
	 * @return a namespace aware SAX parser
	 */
	public SAXParser saxParser() {
		// A SAX parser factory is taken on each call and made namespace aware before the parser is
		// built; a configuration or SAX failure is rethrown unchecked as IllegalStateException, so
		// callers need not catch it.
		try {
			final javax.xml.parsers.SAXParserFactory f = factories.saxParserFactory();
			f.setNamespaceAware(true);
			return f.newSAXParser();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IllegalStateException(e);
		}
	}
}
