package oracle.dbtools.util;

import java.nio.charset.Charset;

/**
 * The character encodings this Java runtime supports.
 */
public final class Encodings {
    private Encodings() {
    }

    /** The encodings by their canonical names (no aliases), in alphabetical order. */
    public static String[] getEncodingsWithoutAlias() {
        return Charset.availableCharsets().keySet().toArray(new String[0]);
    }
}
