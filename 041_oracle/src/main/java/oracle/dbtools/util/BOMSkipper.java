package oracle.dbtools.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Skips the byte order mark that some editors put at the start of a script.
 */
public final class BOMSkipper {
    private BOMSkipper() {
    }

    /**
     * Reads past a leading U+FEFF; the reader must support mark, else it is left as it is.
     */
    public static void skip(Reader reader) {
        if (reader == null || !reader.markSupported()) {
            return;
        }
        try {
            reader.mark(1);
            if (reader.read() != '\uFEFF') {
                reader.reset();
            }
        } catch (IOException e) {
            // nothing read, nothing skipped
        }
    }
}
