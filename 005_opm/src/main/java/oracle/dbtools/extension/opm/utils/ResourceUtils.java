/*
 * Resolves a resource URL to a file-system Path: file URLs map straight to their location, while
 * others, such as jar entries, are streamed into a fresh temp file that the caller then owns.
 */
package oracle.dbtools.extension.opm.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static Path toRealPath(URL url, String tempPrefix) throws URISyntaxException, IOException {
        if (url == null) {
            throw new IllegalArgumentException("Resource URL is null");
        }

        if ("file".equalsIgnoreCase(url.getProtocol())) {
            return Path.of(url.toURI());
        }

        // Resources not on the file system (e.g. inside a jar) are copied to a temp file
        try (var in = url.openStream()) {
            // The suffix is always .zip whatever the content, and nothing here deletes the file.
            var temp = Files.createTempFile(tempPrefix, ".zip");
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // target.
            Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
            return temp;
        }
    }
}
