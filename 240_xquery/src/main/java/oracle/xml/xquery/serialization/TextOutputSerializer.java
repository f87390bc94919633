/*
 * Writes text-method output after buffering it. The full string value of the token sequence is
 * built first, then optionally Unicode-normalized, checked against the encoding and written in one
 * go. The static factory picks this class or StreamingTextOutputSerializer depending on whether a
 * normalization form is set. A one-shot flag lets next() produce output only once. The iterator is
 * opened and closed inside that call, so close() has nothing to release.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

/**
 * The text method serializer.
 */
class TextOutputSerializer implements Serializer.MethodSerializer {

    TokenIterator normalizedDocument;
    /**
     * True until the first call to next() has written the string value; after that, next() returns
     * false at once.
     */
    boolean more;
    OXQCSerializationParameters params;
    Writer writer;

    public TextOutputSerializer(TokenIterator normalizedDocument, Writer outputStream, OXQCSerializationParameters params) throws XQueryException, IOException {
        this.params = params;
        this.writer = outputStream;
        this.normalizedDocument = normalizedDocument;
        more = true;
    }

    static Serializer.MethodSerializer create(TokenIterator normalizedDocument, Writer outputStream, OXQCSerializationParameters params) throws XQueryException, IOException {
        // With a normalization form, the whole string is buffered by this class; without one, the
        // streaming serializer writes tokens as they arrive.
        if (params.getNormalizationForm() != null) {
            return new TextOutputSerializer(normalizedDocument, outputStream, params);
        } else {
            return new StreamingTextOutputSerializer(normalizedDocument, outputStream, params);
        }
    }
    
    public void close() throws XQueryException {
        // empty
    }

    @Override
    public boolean next() throws XQueryException, IOException {
        if (!more) {
            return false;
        }
        // The iterator is opened and closed around reading its string value, and it is closed even
        // if that read throws.
        normalizedDocument.open();
        String str;
        try {
            StringValue stringValue = StringValue.getStringValue(BasicTokenFactory.INSTANCE, normalizedDocument);
            str = stringValue.getStringValue();
        } finally {
            normalizedDocument.close();
        }
        if (params.getUseCharacterMaps() != null) {
            writeCharacterMapped(str);
            more = false;
            // Returns whether anything was written, so an empty string value reports no output.
            return !"".equals(str);
        }
        if (params.getNormalizationForm() != null) {
            str = Normalizer.normalize(str, params.getNormalizationForm());
        }
        assertCanEncode(params, str);
        writer.write(str);
        more = false;
        return !"".equals(str);
    }

    /**
     * Unmapped code points collect in the builder. The builder is normalized, checked and written
     * each time a mapped code point appears and once more at the end. Replacement strings go
     * straight to the writer without normalization or encoding checks. For example, with 'X'
     * mapped to "Y", "aXb" writes "a", then "Y", then "b".
     */
    private void writeCharacterMapped(String text) throws XQueryException, IOException {
        @SuppressWarnings("unchecked")
        Map<Integer,String> map = params.getUseCharacterMaps();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (!map.containsKey(c))
                builder.appendCodePoint(c);
            else {
                String str = map.get(c);
                flushBuilder(builder);
                writer.write(str);
            }
        }
        flushBuilder(builder);
    }
    
    private void flushBuilder(StringBuilder builder) throws XQueryException, IOException {
        if (builder.length() > 0) {
            String text = builder.toString();
            if (params.getNormalizationForm() != null) {
                text = Normalizer.normalize(text, params.getNormalizationForm());
            }
            assertCanEncode(params, text); 
            writer.write(text);
            builder.delete(0, builder.length());
        }
    }
    
    private void assertCanEncode(OXQCSerializationParameters params, CharSequence text) throws XQueryException {
        Charset encoding = params.getEncoding();
        // A fresh encoder is created for each check, and Unicode encodings skip the check
        // entirely.
        if (!params.encodingIsUnicode() && !encoding.newEncoder().canEncode(text)) {
            throw createEncodingError(params, text);
        }
    }

    public static XQueryException createEncodingError(OXQCSerializationParameters params, CharSequence text) {
        // The message quotes at most the first 20 chars, followed by "..." when truncated; a
        // 25-char text yields its first 20 chars plus "...".
        String textStart = text.toString().substring(0, Math.min(20, text.length()));
        if (textStart.length() < text.length()) {
            textStart += "...";
        }
        XQueryException e = XQuerySerializationException.CAN_NOT_ENCODE.create(params.getEncoding(), textStart);
        return e;
    }

    @Override
    public void all() throws XQueryException, IOException {
        // A single call is enough because next() writes the whole value at once.
        next();
        close();    
    }

}
