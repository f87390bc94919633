package oracle.dbtools.common.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A resource of the program (a file of a class path entry, say), read as a stream.
 */
public interface Resource {
    /**
     * @return a new stream of the resource's content, which the caller closes
     */
    InputStream inputStream() throws IOException;
}
