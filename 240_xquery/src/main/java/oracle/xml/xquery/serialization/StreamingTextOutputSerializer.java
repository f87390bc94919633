/*
 * Writes text-method output as a stream: each text token is written as it arrives, and all other
 * token kinds are skipped. When character maps are set, mapped code points are replaced. Each
 * written piece is checked against a non-Unicode encoding before it reaches the writer. The
 * constructor opens the iterator, so the expected way to drive it is all(), which loops next() and
 * then closes the iterator.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.CharsetEncoder;
import java.util.Map;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

/**
 * The text method serializer.
 */
public class StreamingTextOutputSerializer implements Serializer.MethodSerializer {

    TokenIterator normalizedDocument;
    OXQCSerializationParameters params;
    /**
     * Null when the encoding is Unicode, which makes the encodability check a no-op.
     */
    CharsetEncoder encoder;
    Writer writer;

    public StreamingTextOutputSerializer(TokenIterator normalizedDocument, Writer writer, OXQCSerializationParameters params) throws XQueryException, IOException {
        this.params = params;
        this.writer = writer;
        this.normalizedDocument = normalizedDocument;
        normalizedDocument.open();
        if (!params.encodingIsUnicode()) {
            encoder = params.getEncoding().newEncoder();
        }
        // This class applies no Unicode normalization; TextOutputSerializer.create sends any
        // normalization form to the buffering serializer instead.
        if (XQRL.DEBUG_RUNTIME && params.getNormalizationForm() != null)
            throw new IllegalArgumentException();
    }
    
    public void close() throws XQueryException {
        normalizedDocument.close();
    }

    @Override
    public boolean next() throws XQueryException, IOException {
        Token token;
        while (true)  {
            token = normalizedDocument.next();
            if (token == null) {
                return false;
            }
            // 4100 is the text token kind
            if (token.getKind() == 4100) {
                break;
            }
        }
        TextToken tt = (TextToken) token;
        // Only text tokens reach this point, so each successful call writes exactly one token's
        // text.
        if (params.getUseCharacterMaps() != null) {
            writeCharacterMapped(tt);
        } else {
            assertCanEncode(tt);
            writer.append(tt);
        }
        return true;
    }

    @Override
    public void all() throws XQueryException, IOException {
        try {
            while (next());
        } finally {
            // Closes after next() returns false or throws.
            close();
        }
    }

    private void writeCharacterMapped(CharSequence text) throws XQueryException, IOException {
        @SuppressWarnings("unchecked")
        Map<Integer,String> map = params.getUseCharacterMaps();
        StringBuilder builder = new StringBuilder();
        // Steps by code point, so a surrogate pair is looked up in the map as a single character.
        for (int i = 0; i < text.length(); ) {
            int c = Character.codePointAt(text, i);
            i += Character.charCount(c);
            if (!map.containsKey(c))
                builder.appendCodePoint(c);
            else {
                // Mapped strings go into the builder rather than directly to the writer.
                builder.append(map.get(c));
            }
        }
        // The check covers the whole built string, replacement strings included; for example, with
        // '<' mapped to "&lt;", "a<b" is checked and written as "a&lt;b".
        assertCanEncode(builder);
        writer.append(builder);
    }
    
    // CharsetEncoder.canEncode works on CharSequence.
    public void assertCanEncode(CharSequence text) throws XQueryException {
        if (encoder != null && !encoder.canEncode(text)) {
            throw TextOutputSerializer.createEncodingError(params, text);
        }
    }

}
