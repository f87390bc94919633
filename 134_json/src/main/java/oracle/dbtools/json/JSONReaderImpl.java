/*
 * Turns JSON text into JSONToken values pulled one at a time. The constructor hands the text to a
 * Jackson parser. hasNext reads one token ahead into peeked, and next hands out that token or
 * reads a fresh one. read maps each Jackson token to a Token carrying a property name or a
 * scalar's text. Once the parser runs out, ended stops any further reads.
 */
package oracle.dbtools.json;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.CharBuffer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * Reads JSON text token by token, the text tokenized by Jackson's streaming parser.
 */
public class JSONReaderImpl implements JSONReader {
	private static final JsonFactory FACTORY = new JsonFactory();

	private final JsonParser parser;
	/**
	 * Token read by hasNext but not yet returned by next; null when none is held.
	 */
	private JSONToken peeked;
	/**
	 * Set when the parser yields no more tokens and is closed; after that read is never called
	 * again.
	 */
	private boolean ended;

	public JSONReaderImpl(final Readable stream) {
		try {
			// A Reader goes to Jackson as it is; any other Readable is wrapped in ReadableReader.
			// A failure to create the parser is rethrown unchecked.
			parser = FACTORY.createParser(stream instanceof Reader ? (Reader) stream : new ReadableReader(stream));
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean hasNext() {
		if (peeked == null && !ended) {
			peeked = read();
		}
		return peeked != null;
	}

	@Override
	public JSONToken next() {
		if (peeked != null) {
			final JSONToken t = peeked;
			peeked = null;
			return t;
		}
		// Past the end, next returns null instead of reading the closed parser, so callers need
		// not call hasNext first.
		return ended ? null : read();
	}

	private JSONToken read() {
		try {
			final JsonToken t = parser.nextToken();
			if (t == null) {
				ended = true;
				parser.close();
				return null;
			}
			switch (t) {
			case START_OBJECT:
				return new Token(JSONToken.Type.START_OBJECT, null, null);
			case END_OBJECT:
				return new Token(JSONToken.Type.END_OBJECT, null, null);
			case START_ARRAY:
				return new Token(JSONToken.Type.START_ARRAY, null, null);
			case END_ARRAY:
				return new Token(JSONToken.Type.END_ARRAY, null, null);
			case FIELD_NAME:
				return new Token(JSONToken.Type.PROPERTY_NAME, parser.currentName(), null);
			case VALUE_STRING:
				return new Token(JSONToken.Type.STRING_VALUE, null, parser.getText());
			case VALUE_NUMBER_INT:
			case VALUE_NUMBER_FLOAT:
				// Numbers keep their text as written, so numberValue can build an exact BigDecimal
				// from it, e.g. "1e3" becomes 1E+3 with no rounding through double.
				return new Token(JSONToken.Type.NUMERIC_VALUE, null, parser.getText());
			case VALUE_TRUE:
			case VALUE_FALSE:
				return new Token(JSONToken.Type.BOOLEAN_VALUE, null, parser.getText());
			case VALUE_NULL:
				return new Token(JSONToken.Type.NULL_VALUE, null, null);
			default:
				// Any Jackson token not mapped above ends reading with an exception.
				throw new IllegalStateException("Unexpected JSON: " + t);
			}
		} catch (final IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static final class Token implements JSONToken {
		private final Type type;
		private final String name;
		private final String text;

		Token(final Type type, final String name, final String text) {
			this.type = type;
			this.name = name;
			this.text = text;
		}

		@Override
		public Type type() {
			return type;
		}

		@Override
		public String propertyName() {
			return name;
		}

		@Override
		public String stringValue() {
			return text;
		}

		@Override
		public BigDecimal numberValue() {
			if (type != Type.NUMERIC_VALUE) {
				// Only numeric tokens have a number; the message is toString, e.g.
				// STRING_VALUE(x).
				throw new NumberFormatException(toString());
			}
			return new BigDecimal(text);
		}

		@Override
		public boolean booleanValue() {
			// A token that is not boolean gives false rather than throwing.
			return type == Type.BOOLEAN_VALUE && Boolean.parseBoolean(text);
		}

		@Override
		public String toString() {
			// Shows the name, else the text, else the type alone: PROPERTY_NAME(a),
			// STRING_VALUE(x), START_OBJECT.
			return name != null ? type + "(" + name + ")" : text != null ? type + "(" + text + ")" : type.toString();
		}
	}

	/**
	 * A Readable seen as a Reader.
	 */
	private static final class ReadableReader extends Reader {
		private final Readable in;

		ReadableReader(final Readable in) {
			this.in = in;
		}

		@Override
		public int read(final char[] cbuf, final int off, final int len) throws IOException {
			// wrap limits the buffer to cbuf[off, off+len), so the Readable writes straight into
			// the caller's array, and its count, or -1 at the end, is the Reader's result too.
			return in.read(CharBuffer.wrap(cbuf, off, len));
		}

		@Override
		public void close() throws IOException {
			// Only a Closeable source is closed; any other is left as it is.
			if (in instanceof java.io.Closeable) {
				((java.io.Closeable) in).close();
			}
		}
	}
}
