package oracle.dbtools.migration.translation.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the translators' resources (emulation packages, profiles) as text. */
public final class FileUtil {
    private FileUtil() {
    }

    /** The stream's whole content as UTF-8 text, the stream closed; an IOException for no stream. */
    public static String inputStreamToString(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no such resource"); //$NON-NLS-1$
        }
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
