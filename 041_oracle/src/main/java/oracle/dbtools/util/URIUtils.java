package oracle.dbtools.util;

import java.net.URI;

/**
 * URI helpers.
 */
public final class URIUtils {

    private URIUtils() {
    }

    /** The URI of the text; a malformed one throws IllegalArgumentException. */
    public static URI newURI(String text) {
        return URI.create(text);
    }
}
