/*
 * Maps file names to MIME types using a Jetty MimeTypes instance that a static initializer fills
 * from a mime.types resource next to this class. Each non-comment line lists a type followed by
 * extensions. For example, "text/html html htm" maps html and htm to text/html. get() returns null
 * for a null name and otherwise returns whatever Jetty resolves from the extension.
 */
package oracle.dbtools.standalone;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class MimeTypes {
    static String get(String file) {
        String type = null;
        if (file != null) {
            type = MIME_TYPES.getMimeByExtension(file);
        }
        return type;
    }

    static org.eclipse.jetty.http.MimeTypes jettyMimeTypes() {
        return MIME_TYPES;
    }
    
    private static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * This is declared before the static block, so it already exists when the block adds mappings.
     */
    private static final org.eclipse.jetty.http.MimeTypes MIME_TYPES = new org.eclipse.jetty.http.MimeTypes();

    /**
     * This matches only # in the first column. An indented # line is parsed as a mapping.
     */
    private static final String COMMENT = "^#.*$";

    static {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = MimeTypes.class.getResourceAsStream("mime.types");
            // If the resource is missing or reading it fails, the Jetty instance keeps only the
            // mappings it had when built.
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in, SSHA.UTF8));
                for (String line = reader.readLine(); null != line; line = reader.readLine()) {
                    if (!line.matches(COMMENT)) {
                        String[] segments = line.split("\\s+");
                        if (segments.length > 1) {
                            String type = segments[0];
                            for (int i = 1; i < segments.length; i++) {
                                // Extensions are lowercased and empty tokens are skipped. An empty
                                // token comes from leading whitespace on a line.
                                String extension = segments[i].trim().toLowerCase();
                                if (!extension.isEmpty()) {
                                    MIME_TYPES.addMimeMapping(extension, type);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            close(reader, in);
        }
    }
}
