/*
 * Factory for JSON readers over text, byte or character sources and for JSON writers to character
 * or byte sinks.
 */
package oracle.dbtools.plugin.api.json;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes readers and writers of JSON text.
 */
public interface JSONStreams {
	JSONReader jsonReader(CharSequence text);

	JSONReader jsonReader(InputStream stream);

	JSONReader jsonReader(Readable stream);

	JSONWriter jsonWriter(Appendable stream);

	JSONWriter jsonWriter(OutputStream stream);
}
