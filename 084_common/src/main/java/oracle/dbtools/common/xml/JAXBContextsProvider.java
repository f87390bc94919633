/*
 * Reads and writes JAXB-bound objects as XML, and is registered through @Provides so other
 * components can inject it. Each read or write first builds a new JAXBContext from the root type
 * plus any extra types, then attaches a JAXBErrorLog built from the injected Log to the
 * unmarshaller or marshaller. Reads pull a StAX event reader from the factory given by
 * JAXP.instance() and cast the result to the root type. Writes marshal into a Result taken from
 * the injected XMLSerializers, using either caller options or defaults built once in the
 * constructor.
 */
package oracle.dbtools.common.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Result;

import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class JAXBContextsProvider implements JAXBContexts {
	private final XMLSerializerOptions defaultFormatting;
	private final Log           log;
	private final XMLSerializers xml;

	@Inject
	public JAXBContextsProvider(Log log, XMLSerializers xml) {

		this.log = log;
		this.xml = xml;
		// Built once here and shared by the write overloads that take no options: an indent of 1
		// with the XML declaration emitted.
		this.defaultFormatting = xml.options().indent(1).emitDecl(true).build();
	}

	@Override
	public JAXBContext jaxbContext(Class<?> rootType, Class<?>... otherTypes) throws JAXBException {

		// rootType is put first in a one-element array and combined with otherTypes through
		// Arrays.flatten, so the context knows every listed class.
		Class<?>[] types = Arrays.flatten(new Class<?>[] { rootType }, otherTypes);
		JAXBContext context = JAXBContext.newInstance(types);

		return context;
	}

	@Override
	public <T> T read(InputStream stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException {

		JAXBContext context = jaxbContext(rootType, otherTypes);

		Unmarshaller um = context.createUnmarshaller();
		um.setEventHandler(new JAXBErrorLog(log));

		XMLInputFactory factory = JAXP.instance().xmlInputFactory();

		try {

			XMLEventReader reader = factory.createXMLEventReader(stream);
			// rootType.cast throws ClassCastException when the document's root maps to some other
			// class.
			T root = rootType.cast(um.unmarshal(reader));

			return root;
		} catch (XMLStreamException e) {

			// StAX reader failures are wrapped so callers see only JAXBException, matching the
			// declared contract.
			throw new JAXBException(e);
		}
	}

	@Override
	public <T> T read(Reader stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException {

		JAXBContext context = jaxbContext(rootType, otherTypes);

		Unmarshaller um = context.createUnmarshaller();
		um.setEventHandler(new JAXBErrorLog(log));

		XMLInputFactory factory = JAXP.instance().xmlInputFactory();

		try {

			XMLEventReader reader = factory.createXMLEventReader(stream);
			T root = rootType.cast(um.unmarshal(reader));

			return root;
		} catch (XMLStreamException e) {

			throw new JAXBException(e);
		}
	}

	@Override
	public void write(OutputStream stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {

		// Delegates with the constructor-built defaults, so output matches the explicit-options
		// overload given those options.
		write(stream, defaultFormatting, rootElement, rootType, otherTypes);
	}

	@Override
	public void write(OutputStream stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {

		JAXBContext context = jaxbContext(rootType, otherTypes);

		Marshaller marshaller = context.createMarshaller();
		marshaller.setEventHandler(new JAXBErrorLog(log));
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8" /* we force xml encoding="utf-8" */);
		// Encoding and formatting are set on the marshaller, while indentation and the declaration
		// come from the options passed to xml.serializer.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,true);

		// The marshaller writes into the Result that xml.serializer builds for the stream.
		Result result = xml.serializer(stream, serializerOptions);

		marshaller.marshal(rootElement, result);
	}

	@Override
	public void write(Writer stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {

		// Same default delegation as the OutputStream overload, targeting a character Writer.
		write(stream, defaultFormatting, rootElement, rootType, otherTypes);
	}

	@Override
	public void write(Writer stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {

		JAXBContext context = jaxbContext(rootType, otherTypes);

		Marshaller marshaller = context.createMarshaller();
		marshaller.setEventHandler(new JAXBErrorLog(log));
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8" /* we force xml encoding="utf-8" */);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,true);

		Result result = xml.serializer(stream, serializerOptions);

		// Same marshalling steps as the OutputStream variant; only the kind of stream given to
		// xml.serializer differs.
		marshaller.marshal(rootElement, result);
	}

	@Override
	public XMLSerializers xmlSerializers() {

		// Returns the injected instance, the same one that serializes every write here.
		return this.xml;
	}
}
