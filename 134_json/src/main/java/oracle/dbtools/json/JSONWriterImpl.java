/*
 * Writes JSON through a Jackson generator around an Appendable. Each public method becomes a Step
 * run by write. write then flushes the generator so the text reaches the Appendable after every
 * call, and returns this for chaining. The value overloads send nulls to nullValue and every other
 * value to one generator call. append replays a token from a JSONReader, so a reader and this
 * writer together copy a document token by token.
 */
package oracle.dbtools.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.CharBuffer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Writes JSON text to an Appendable, through Jackson's streaming generator (which writes the
 * separators and escapes the strings). Every call is flushed to the Appendable at once.
 */
class JSONWriterImpl implements JSONWriter {
	private static final JsonFactory FACTORY = new JsonFactory();

	private final JsonGenerator out;

	JSONWriterImpl(final Appendable stream) {
		try {
			out = FACTORY.createGenerator(stream instanceof Writer ? (Writer) stream : new AppendableWriter(stream));
			// With auto-close off, close ends the generator but leaves the caller's stream open.
			out.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Like Runnable but may throw IOException, which write turns into an UncheckedIOException.
	 */
	private interface Step {
		void write() throws IOException;
	}

	private JSONWriter write(final Step step) {
		try {
			step.write();
			out.flush();
			return this;
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public JSONWriter startObject() {
		return write(out::writeStartObject);
	}

	@Override
	public JSONWriter endObject() {
		return write(out::writeEndObject);
	}

	@Override
	public JSONWriter startArray() {
		return write(out::writeStartArray);
	}

	@Override
	public JSONWriter endArray() {
		return write(out::writeEndArray);
	}

	@Override
	public JSONWriter propertyName(final String name) {
		return write(() -> out.writeFieldName(name));
	}

	@Override
	public JSONWriter property(final String name, final String value) {
		return write(() -> {
			out.writeFieldName(name);
			out.writeString(value);
		});
	}

	@Override
	public JSONWriter value(final CharSequence value) {
		return value(value == null ? null : value.toString());
	}

	@Override
	public JSONWriter value(final String value) {
		return write(() -> out.writeString(value));
	}

	@Override
	public JSONWriter value(final Reader value) {
		return value((Readable) value);
	}

	@Override
	public JSONWriter value(final Readable value) {
		if (value == null) {
			return nullValue();
		}
		final StringWriter text = new StringWriter();
		// The whole Readable is read into memory in 8192-char chunks: flip exposes the chars just
		// read for append, clear readies the buffer for the next read, and -1 ends the loop; the
		// text is then written as one JSON string.
		final CharBuffer buffer = CharBuffer.allocate(8192);
		try {
			while (value.read(buffer) != -1) {
				buffer.flip();
				text.append(buffer);
				buffer.clear();
			}
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		return value(text.toString());
	}

	@Override
	public JSONWriter value(final boolean value) {
		return write(() -> out.writeBoolean(value));
	}

	@Override
	public JSONWriter value(final Boolean value) {
		return value == null ? nullValue() : value(value.booleanValue());
	}

	@Override
	public JSONWriter value(final int value) {
		return write(() -> out.writeNumber(value));
	}

	@Override
	public JSONWriter value(final Long value) {
		return value == null ? nullValue() : write(() -> out.writeNumber(value.longValue()));
	}

	@Override
	public JSONWriter value(final Number value) {
		if (value == null) {
			return nullValue();
		} else if (value instanceof BigDecimal) {
			return value((BigDecimal) value);
		} else if (value instanceof BigInteger) {
			return write(() -> out.writeNumber((BigInteger) value));
		} else if (value instanceof Double || value instanceof Float) {
			return write(() -> out.writeNumber(value.doubleValue()));
		}
		return write(() -> out.writeNumber(value.longValue()));
	}

	@Override
	public JSONWriter value(final BigDecimal value) {
		return value == null ? nullValue() : write(() -> out.writeNumber(value));
	}

	@Override
	public JSONWriter nullValue() {
		return write(out::writeNull);
	}

	@Override
	public JSONWriter append(final JSONToken token) {
		switch (token.type()) {
		case START_OBJECT:
			return startObject();
		case END_OBJECT:
			return endObject();
		case START_ARRAY:
			return startArray();
		case END_ARRAY:
			return endArray();
		case PROPERTY_NAME:
			return propertyName(token.propertyName());
		case STRING_VALUE:
			return value(token.stringValue());
		case NUMERIC_VALUE:
			// numberValue returns a BigDecimal, so the number goes through the exact BigDecimal
			// overload.
			return value(token.numberValue());
		case BOOLEAN_VALUE:
			return value(token.booleanValue());
		default:
			// NULL_VALUE and any type not listed above all become a JSON null.
			return nullValue();
		}
	}

	@Override
	public void flush() {
		// An empty step, so only the generator flush in write runs.
		write(() -> {
		});
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	/**
	 * An Appendable seen as a Writer.
	 */
	private static final class AppendableWriter extends Writer {
		private final Appendable out;

		AppendableWriter(final Appendable out) {
			this.out = out;
		}

		@Override
		public void write(final char[] cbuf, final int off, final int len) throws IOException {
			// The char slice is appended as a CharBuffer view, with no copy into a String.
			out.append(CharBuffer.wrap(cbuf, off, len));
		}

		@Override
		public void flush() throws IOException {
			if (out instanceof java.io.Flushable) {
				((java.io.Flushable) out).flush();
			}
		}

		@Override
		public void close() throws IOException {
			// Closing only flushes; the Appendable itself is never closed here.
			flush();
		}
	}
}
