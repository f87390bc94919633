package oracle.dbtools.zip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * The bytes of a zip archive, read once from a stream, that can be walked entry by entry as often as needed.
 */
public final class ZipArchive {
    private final byte[] content;

    private ZipArchive(byte[] content) {
        this.content = content;
    }

    public static ZipArchive from(InputStream in) throws IOException {
        return new ZipArchive(in.readAllBytes());
    }

    public ZipInputStream toZipInputStream() {
        return new ZipInputStream(new ByteArrayInputStream(content));
    }
}
