/*
 * Builds XML factories from fixed, named JAXP implementation classes and falls back to each API's
 * standard newInstance() lookup when a class or its instance can't be had. The constructor
 * resolves every class once, by name, storing null for any that fails to load, and the transformer
 * is held as a static factory method rather than a class. Each factory method then has two
 * fallback points: a null stored class or method, and a failed or null instantiation. Nothing is
 * cached beyond the resolved classes, so every call returns a new factory.
 */
package oracle.dbtools.common.xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

import oracle.dbtools.common.util.Reflections;

// Prefers the JDK's built-in JAXP implementations, falling back to the default factory lookup
class ForceJAXPFactories {
	private final Class<? extends DocumentBuilderFactory> documentBuilderFactoryType;
	private final Class<? extends SAXParserFactory> saxParserFactoryType;
	private final Class<? extends XMLInputFactory> xmlInputFactoryType;
	/**
	 * Null when the transformer class is missing or the method lookup throws, which sends
	 * transformerFactory() to the default lookup.
	 */
	private final Method transformerFactoryMethod;
	private final Class<? extends XPathFactory> xpathFactoryType;

	ForceJAXPFactories() {

		Class<? extends TransformerFactory> transformerFactoryType = load("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", TransformerFactory.class);
		Method transformerFactoryMethod;
		if (transformerFactoryType == null) {
			transformerFactoryMethod = null;
		} else {
			try {
				// Any Throwable from the lookup is swallowed, so a missing or inaccessible method
				// never fails construction.
				transformerFactoryMethod = Reflections.method(transformerFactoryType, "newTransformerFactoryNoServiceLoader");
			} catch (Throwable t) {
				transformerFactoryMethod = null;
			}
		}
		this.transformerFactoryMethod = transformerFactoryMethod;

		documentBuilderFactoryType = load("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", DocumentBuilderFactory.class);
		saxParserFactoryType       = load("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl",       SAXParserFactory.class);
		xpathFactoryType           = load("com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl",            XPathFactory.class);

		xmlInputFactoryType = load("com.sun.xml.internal.stream.XMLInputFactoryImpl", XMLInputFactory.class);
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("ForceJAXPFactories [documentBuilderFactoryType=");
		builder.append(documentBuilderFactoryType);
		builder.append(", saxParserFactoryType=");
		builder.append(saxParserFactoryType);
		builder.append(", transformerFactoryMethod=");
		builder.append(transformerFactoryMethod);
		builder.append(", xmlInputFactoryType=");
		builder.append(xmlInputFactoryType);
		builder.append(", xpathFactoryType=");
		builder.append(xpathFactoryType);
		builder.append("]");

		return builder.toString();
	}

	DocumentBuilderFactory documentBuilderFactory() {

		if (documentBuilderFactoryType == null) {
			return DocumentBuilderFactory.newInstance();
		}

		// newInstance yields null when instantiation throws, and nvl then returns the
		// default-lookup factory instead.
		return nvl(newInstance(documentBuilderFactoryType), DocumentBuilderFactory.newInstance());
	}

	SAXParserFactory saxParserFactory() {

		if (saxParserFactoryType == null) {
			return SAXParserFactory.newInstance();
		}

		return nvl(newInstance(saxParserFactoryType), SAXParserFactory.newInstance());
	}

	TransformerFactory transformerFactory() {

		if (transformerFactoryMethod == null) {
			return TransformerFactory.newInstance();
		}

		try {

			// The method is static, so it is invoked with a null receiver and no arguments.
			Object instance = transformerFactoryMethod.invoke(null);

			return nvl(TransformerFactory.class.cast(instance), TransformerFactory.newInstance());
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {

			// Any reflective failure, including an exception thrown inside the method, ends in the
			// default lookup rather than propagating.
			return TransformerFactory.newInstance();
		}
	}

	XMLInputFactory xmlInputFactory() {

		if (xmlInputFactoryType == null) {
			return XMLInputFactory.newInstance();
		}

		return nvl(newInstance(xmlInputFactoryType), XMLInputFactory.newInstance());
	}

	XPathFactory xpathFactory() {

		if (xpathFactoryType == null) {
			return XPathFactory.newInstance();
		}

		return nvl(newInstance(xpathFactoryType), XPathFactory.newInstance());
	}

	/**
	 * The type argument only fixes the generic result type; Class.forName alone does the lookup,
	 * and any Exception, such as ClassNotFoundException, gives null.
	 */
	private static <T> Class<? extends T> load(String typeName, Class<T> type) {

		try {

			@SuppressWarnings("unchecked")
			Class<? extends T> worksWell = (Class<? extends T>) Class.forName(typeName);

			return worksWell;
		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * Returns expected unless it is null; both arguments are evaluated before the call.
	 */
	private static<T> T nvl(T expected, T fallback) {
		return expected == null ? fallback : expected;
	}

	/**
	 * Any Exception from the no-arg constructor, such as an access or instantiation failure, gives
	 * null so callers can fall back.
	 */
	private static<T> T newInstance(Class<? extends T> type) {

		try {

			T instance = type.newInstance();

			return instance;
		} catch (Exception e) {

			return null;
		}
	}
}
