/*
 * Factory for JSON readers and writers, offered for injection via @Provides and the @Inject
 * constructor. Every reader overload ends in JSONReaderImpl over a Readable, and every writer
 * overload ends in JSONWriterImpl over an Appendable.
 */
package oracle.dbtools.json;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.inject.Inject;

import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

@Provides
public class JSONStreamsProvider implements JSONStreams {

	@Inject
	public JSONStreamsProvider() {}

	@Override
	public JSONReader jsonReader(final CharSequence text) {
		return jsonReader(oracle.dbtools.common.util.Readers.reader(text));
	}

	@Override
	public JSONReader jsonReader(final InputStream stream) {
		// Byte streams are wrapped using Text.defaultCharset, both here and in
		// jsonWriter(OutputStream).
		return jsonReader(new InputStreamReader(stream, Text.defaultCharset()));
	}

	@Override
	public JSONReader jsonReader(final Readable stream) {
		return new JSONReaderImpl(stream);
	}

	@Override
	public JSONWriter jsonWriter(final Appendable stream) {
		return new JSONWriterImpl(stream);
	}

	@Override
	public JSONWriter jsonWriter(final OutputStream stream) {
		return jsonWriter(new OutputStreamWriter(stream, Text.defaultCharset()));
	}


}
