/*
 * Turns XMLSerializerOptions into a SAX Result over a stream or writer. Both public serializer
 * methods wrap the target in a StreamResult and share one private method, which configures an
 * identity TransformerHandler from the JAXP transformer factory. Events sent to the returned
 * Result go through the handler to the target. When CDATA elements are named, a CDATAElements
 * filter sits in front of the handler and wraps those elements' text in CDATA sections.
 */
package oracle.dbtools.common.xml;

import java.io.OutputStream;
import java.io.Writer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Serializers of XML: a {@link Result} that writes what is sent to it (e.g. by a JAXB marshaller)
 * to a stream in UTF-8, formatted by the {@link XMLSerializerOptions}.
 */
@Provides
public class XMLSerializers {

	public XMLSerializerOptions.Builder options() {
		return XMLSerializerOptions.builder();
	}

	public Result serializer(final OutputStream stream, final XMLSerializerOptions options) {
		return serializer(new StreamResult(stream), options);
	}

	public Result serializer(final Writer stream, final XMLSerializerOptions options) {
		return serializer(new StreamResult(stream), options);
	}

	private Result serializer(final StreamResult out, final XMLSerializerOptions options) {
		final TransformerFactory factory = JAXP.instance().transformerFactory();
		try {
			// The cast requires the factory from JAXP to be a SAXTransformerFactory; any other
			// factory fails here with ClassCastException.
			final TransformerHandler handler = ((SAXTransformerFactory) factory).newTransformerHandler();
			final Transformer t = handler.getTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, options.emitDecl() ? "no" : "yes");
			// An indent of 0 or less leaves the transformer's own indent setting; indent 2, for
			// example, sets INDENT to yes and the indent-amount property to "2".
			if (options.indent() > 0) {
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(options.indent()));
			}
			handler.setResult(out);
			if (options.cdata().isEmpty()) {
				return new SAXResult(handler);
			}
			// the identity serializer writes CDATA only where it is told so, element by element
			final SAXResult result = new SAXResult(new CDATAElements(handler, options.cdata()));
			// Lexical events, such as CDATA boundaries, go straight to the handler, while content
			// events pass through the filter.
			result.setLexicalHandler(handler);
			return result;
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Passes the events on, the text of the named elements inside a CDATA section.
	 */
	private static final class CDATAElements extends XMLFilterImpl {
		private final TransformerHandler out;
		private final List<QName> cdata;
		/**
		 * Holds one entry per open element, pushed in startElement and popped in endElement, so
		 * the end of an element knows whether its start opened a CDATA section, even when elements
		 * are nested.
		 */
		private final Deque<Boolean> inCDATA = new ArrayDeque<>();

		CDATAElements(final TransformerHandler out, final List<QName> cdata) {
			this.out = out;
			this.cdata = cdata;
			setContentHandler(out);
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes atts)
				throws SAXException {
			super.startElement(uri, localName, qName, atts);
			// Matching uses only the namespace URI and local name, a null URI counting as the
			// empty namespace, so prefixes are ignored.
			final boolean cdataElement = cdata.contains(new QName(uri == null ? "" : uri, localName));
			inCDATA.push(cdataElement);
			if (cdataElement) {
				out.startCDATA();
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			if (inCDATA.pop()) {
				out.endCDATA();
			}
			super.endElement(uri, localName, qName);
		}
	}
}
