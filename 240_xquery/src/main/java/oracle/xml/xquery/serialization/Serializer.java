/*
 * Turns a token sequence into serialized output, choosing a per-method serializer from the
 * inherited serialization parameters. The Writer overload handles the character methods, text and
 * XML. The OutputStream overload handles the two binary methods itself and otherwise wraps the
 * stream in a writer for the configured encoding and delegates. Each path gives the chosen
 * MethodSerializer the token iterator and drives it to completion with all().
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

/**
 * Serializes a token sequence using the configured output method.
 */
public class Serializer extends OXQCSerializationParameters {

    public Serializer() {
    }

    public Serializer(Properties properties) throws XQException {
        super(properties);
    }

    /**
     * Serialize the normalized document.
     */
    public void serialize(TokenIterator normalizedDocument, Writer writer) throws XQueryException, IOException {
        // Checks the parameters before any output is written.
        validateProperties();
        // The character methods read the tokens through a SequenceNormalizer wrapper rather than
        // the raw iterator.
        normalizedDocument = new SequenceNormalizer(normalizedDocument);
        QName method = getMethod();
        MethodSerializer item;
        if (METHOD_TEXT.equals(method)) {
            item = TextOutputSerializer.create(normalizedDocument, writer, this);
        } else if (METHOD_XML.equals(method)) {
            item = new XMLOutputSerializer(normalizedDocument, writer, this);
        } else if (METHOD_ORACLE_CSX.equals(method) || METHOD_ORACLE_XDM.equals(method)) {
            // Binary methods cannot write to a character Writer; only the OutputStream overload
            // accepts them.
            throw XQuerySerializationException.BINARY_METHOD_TO_CHARACTERS.create(getMethod().toString());
        } else {
            // Any other method value is treated as a state that cannot occur.
            throw new IllegalStateException(getMethod().toString());
        }
        item.all();
    }

    /**
     * Serialize the normalized document to the output stream.
     */
    public void serialize(TokenIterator normalizedDocument, OutputStream outputStream) throws XQException, IOException {
        QName method = getMethod();
        if (METHOD_ORACLE_CSX.equals(method)) {
            MethodSerializer item;
            // Only the CSX path wraps the tokens in a SequenceNormalizer here; the XDM path
            // receives the iterator unwrapped.
            normalizedDocument = new SequenceNormalizer(normalizedDocument);
            item = new CSXOutputSerializer(normalizedDocument, outputStream);
            item.all();
        } else if (METHOD_ORACLE_XDM.equals(method)) {
            MethodSerializer item;
            item = new XDMOutputSerializer(normalizedDocument, outputStream, getDocumentURI());
            item.all();
        } else {
            Writer writer = new OutputStreamWriter(outputStream, getEncoding());
            serialize(normalizedDocument, writer);
            // The writer is flushed but not closed, so the output stream stays open for the
            // caller.
            writer.flush();
        }
    }

    /**
     * Serialize the normalized document to a byte stream.
     */
    public SerializerInputStream getInputStream(TokenIterator normalizedDocument) throws XQueryException, IOException {
        return new SerializerInputStream(normalizedDocument, this);
    }

    //
    // Method-specific serializers
    //

    interface MethodSerializer { 
        /** 
         * Serialize the next top-level element or text node.
         * 
         * @return False if no more.
         * @throws XQueryException
         * @throws IOException
         */
        boolean next() throws XQueryException, IOException;
        /**
         * Serializer calls only all(), which serializes the whole sequence; close() releases
         * whatever the implementation holds.
         */
        void close() throws XQueryException;
        void all() throws XQueryException, IOException;
    }
}
