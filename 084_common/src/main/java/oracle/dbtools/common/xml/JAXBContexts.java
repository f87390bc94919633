/*
 * Declares a service that builds JAXB contexts and reads or writes bound objects, each call naming
 * the root type first and then any other bound types the root uses. The write overloads differ in
 * their target, a byte stream or a character writer, and in whether XMLSerializerOptions are
 * given; xmlSerializers exposes the serializers behind that formatting.
 */
package oracle.dbtools.common.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads and writes JAXB bound objects: the root type first, then the other bound types it uses.
 */
public interface JAXBContexts {
	JAXBContext jaxbContext(Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

	<T> T read(InputStream stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException;

	<T> T read(Reader stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException;

	void write(OutputStream stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

	void write(OutputStream stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType,
			Class<?>... otherTypes) throws JAXBException;

	void write(Writer stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

	void write(Writer stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType,
			Class<?>... otherTypes) throws JAXBException;

	XMLSerializers xmlSerializers();
}
