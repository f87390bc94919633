package oracle.dbtools.plugin.api.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Operations on byte streams.
 */
public interface IOStreams {
	/**
	 * @return the bytes of in, decoded as UTF-8; in is closed
	 */
	String asString(InputStream in) throws IOException;

	/**
	 * Copies all of in to out.
	 */
	long copy(InputStream in, OutputStream out) throws IOException;

	long copy(Reader in, Writer out) throws IOException;

	/**
	 * @return a stream without bytes
	 */
	InputStream emptyStream();

	/**
	 * @return true if stream is null or was made by {@link #emptyStream()}
	 */
	boolean isEmptyStream(InputStream stream);
}
