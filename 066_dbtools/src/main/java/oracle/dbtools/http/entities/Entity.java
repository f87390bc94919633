package oracle.dbtools.http.entities;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP entity: its headers and its body. Closing it closes the body.
 */
public interface Entity extends Closeable {
	/**
	 * @return the body, never null
	 */
	InputStream body() throws IOException;

	/**
	 * @return the headers, never null
	 */
	EntityHeaders headers();
}
