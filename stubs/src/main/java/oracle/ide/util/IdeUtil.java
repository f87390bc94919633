/*
 * Stand-in for the IDE platform's IdeUtil (host code, not served by any registry): the encoding the
 * IDE reads and writes files in, which outside the IDE is the platform's default.
 */
package oracle.ide.util;

import java.nio.charset.Charset;

public final class IdeUtil {
    private IdeUtil() {
    }

    public static String getIdeEncoding() {
        return Charset.defaultCharset().name();
    }
}
