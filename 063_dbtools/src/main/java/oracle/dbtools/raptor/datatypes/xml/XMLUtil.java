/*
 * Marshalling opens a StAX writer over a character stream, writes an XML declaration and lets the
 * value drive the private Handler. The Handler turns the start, body and end events into nested
 * elements with name, type and null attributes. The public entry points differ only in their
 * target: an OutputStream encoded as UTF-8, or a CLOB that is emptied and refilled with ASCII-only
 * text. Unmarshalling parses the whole document with DOM and reads only the root element. Failures
 * on either path surface as DataTypeMarshallingException.
 */
package oracle.dbtools.raptor.datatypes.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeMarshallingException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Writes a value as XML and reads it back: a "value" element carrying the value's name, its
 * type and whether it is null, with the value's text as its body (a table's members as nested
 * "value" elements). A value is read back as the text of its body, held with the given type.
 */
public final class XMLUtil {
    private static final String VALUE = "value";

    private XMLUtil() {
    }

    /**
     * Passes a null name; the Handler writes a name attribute only when the name is non-null.
     */
    public static void marshallDataValue(OutputStream out, DataValue value) throws DataTypeMarshallingException {
        marshallDataValue(out, value, null);
    }

    public static void marshallDataValue(OutputStream out, DataValue value, String name) throws DataTypeMarshallingException {
        try {
            // The writer is flushed but not closed, so the caller's stream stays open; the flush
            // is needed because OutputStreamWriter buffers the encoded bytes.
            Writer writer = new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8);
            marshallDataValue(writer, value, name);
            writer.flush();
        } catch (IOException e) {
            throw new DataTypeMarshallingException(name, value.getDataType(), e);
        }
    }

    public static void marshallDataValue(Clob clob, DataValue value, String name) throws DataTypeMarshallingException {
        try {
            // Truncating first keeps a shorter new value from leaving the old tail behind; CLOB
            // positions start at 1.
            clob.truncate(0);
            Writer writer = clob.setCharacterStream(1);
            // The XML is built in a string first so its characters can be rewritten before they
            // reach the CLOB.
            java.io.StringWriter text = new java.io.StringWriter();
            marshallDataValue(text, value, name);
            // the unit tester reads the CLOB as an ASCII stream: a character past ASCII is written as its reference
            StringBuilder ascii = new StringBuilder();
            // codePoints yields one int per code point, so a surrogate pair becomes a single
            // reference. For example "é" (233) becomes "&#233;", while "A" (65) stays as it is.
            text.toString().codePoints().forEach(c -> {
                if (c < 128) {
                    ascii.append((char) c);
                } else {
                    ascii.append("&#").append(c).append(';');
                }
            });
            writer.write(ascii.toString());
            // Closing the CLOB's writer completes the write.
            writer.close();
        } catch (SQLException | IOException e) {
            throw new DataTypeMarshallingException(name, value.getDataType(), e);
        }
    }

    private static void marshallDataValue(Writer writer, DataValue value, String name) throws DataTypeMarshallingException {
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            // The declaration only labels the encoding; the Writer decides the actual bytes.
            xml.writeStartDocument("UTF-8", "1.0");
            value.marshal(new Handler(xml), name);
            xml.writeEndDocument();
            xml.flush();
        } catch (XMLStreamException | RuntimeException e) {
            throw new DataTypeMarshallingException(name, value.getDataType(), e);
        }
    }

    public static DataValue unmarshallDataValue(InputStream in, DataType datatype) throws DataTypeMarshallingException {
        return unmarshallDataValue(new InputSource(in), datatype);
    }

    /**
     * The name is not used.
     */
    public static DataValue unmarshallDataValue(InputStream in, DataType datatype, String name) throws DataTypeMarshallingException {
        return unmarshallDataValue(in, datatype);
    }

    public static DataValue unmarshallDataValue(Clob clob, DataType datatype) throws DataTypeMarshallingException {
        // A null CLOB yields the type's null value without any parsing.
        if (clob == null) {
            return datatype.getDataValue(null);
        }
        try {
            Reader reader = clob.getCharacterStream();
            try {
                return unmarshallDataValue(new InputSource(reader), datatype);
            } finally {
                // The reader is closed even when parsing fails.
                reader.close();
            }
        } catch (SQLException | IOException e) {
            throw new DataTypeMarshallingException(null, datatype, e);
        }
    }

    private static DataValue unmarshallDataValue(InputSource source, DataType datatype) throws DataTypeMarshallingException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
            // A root that is not a "value" element yields a null value instead of an error.
            if (!VALUE.equals(root.getTagName()) || Boolean.parseBoolean(root.getAttribute("null"))) {
                return datatype.getDataValue(null);
            }
            // getTextContent joins the text of all descendants, so a table's nested members run
            // together into one string. A non-null element with no body gives "" rather than null.
            return datatype.getDataValue(root.getTextContent());
        } catch (Exception e) {
            throw new DataTypeMarshallingException(null, datatype, e);
        }
    }

    /** Writes the handler's events as nested "value" elements. */
    private static class Handler implements DataValueMarshalHandler {
        private final XMLStreamWriter xml;

        Handler(XMLStreamWriter xml) {
            this.xml = xml;
        }

        /**
         * Hands the member back to itself with this handler, so its events nest inside the element
         * that is still open.
         */
        public void marshal(DataValue value, String name) {
            value.marshal(this, name);
        }

        public StringType getStringType() {
            return StringType.REAL;
        }

        /**
         * The property map is dropped; only name, type and nullness reach the XML.
         */
        public void startDataValue(DataType datatype, String name, boolean isNull, Map<String, Object> propertyMap) {
            startDataValue(datatype, name, isNull);
        }

        public void startDataValue(DataType datatype, String name, boolean isNull) {
            try {
                xml.writeStartElement(VALUE);
                if (name != null) {
                    xml.writeAttribute("name", name);
                }
                // The type attribute is always written, so datatype must be non-null.
                xml.writeAttribute("type", datatype.getDataTypeString());
                if (isNull) {
                    xml.writeAttribute("null", "true");
                }
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }
        }

        public void bodyDataValue(DataType datatype, String name, String text) {
            try {
                // writeCharacters escapes markup characters such as & and <.
                xml.writeCharacters(text);
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }
        }

        public void bodyDataValue(DataType datatype, String name, Readable text) {
            // Reads everything into memory in chunks of 4096 characters. Each chunk is flipped for
            // reading, appended, then cleared for the next read.
            StringBuilder sb = new StringBuilder();
            java.nio.CharBuffer buffer = java.nio.CharBuffer.allocate(4096);
            try {
                while (text.read(buffer) > 0) {
                    buffer.flip();
                    sb.append(buffer);
                    buffer.clear();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            bodyDataValue(datatype, name, sb.toString());
        }

        public void bodyDataValue(DataType datatype, String name, InputStream bytes) {
            try {
                // ISO-8859-1 maps each byte 0–255 to the character of the same value, one to one.
                // Byte 0xE9 becomes 'é', which the CLOB path then writes as "&#233;".
                bodyDataValue(datatype, name, new String(bytes.readAllBytes(), StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Deprecated
        public void bodyDataValue(DataType datatype, String name, char[] ch, int start, int length) {
            bodyDataValue(datatype, name, new String(ch, start, length));
        }

        /**
         * Closes the element opened by the matching start call, so start and end events must come
         * in pairs.
         */
        public void endDataValue(DataType datatype, String name, boolean isNull) {
            try {
                xml.writeEndElement();
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }
        }

        public StructureType getStructureType(DataType datatype) {
            return datatype.getStructureType();
        }
    }
}
