package oracle.dbtools.os;

import java.io.IOException;
import java.io.InputStream;

/**
 * A primitive object representing the command output formatting.
 */
public interface CommandFormatter {
    /**
     * Formats the given input stream to the required result state.
     *
     * @param is
     *            The plain text as an input stream
     * @return The formatted copy of the text output as an input stream
     * @throws IOException
     *             bad things have happened
     */
    InputStream format(InputStream is) throws IOException;
}
