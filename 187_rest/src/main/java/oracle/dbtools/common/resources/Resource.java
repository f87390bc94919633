package oracle.dbtools.common.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A resource whose content can be read: a file of the program, found by its path.
 */
public interface Resource {
	/**
	 * @return a new stream of the content, which the caller closes
	 */
	InputStream inputStream() throws IOException;

	/**
	 * @return the path of the resource, whose name tells its type
	 */
	String path();
}
