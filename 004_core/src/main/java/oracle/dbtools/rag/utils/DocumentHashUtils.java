package oracle.dbtools.rag.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A document's identity: the SHA-256 of its length, its first bytes and its last bytes (at most
 * the given count of each), so a large file is known again without reading it whole.
 */
public final class DocumentHashUtils {
    private DocumentHashUtils() {
    }

    public static String computeHeadTailSha256(Path file, int bytes) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            long length = in.length();
            digest.update(Long.toString(length).getBytes());
            byte[] head = new byte[(int) Math.min(bytes, length)];
            in.readFully(head);
            digest.update(head);
            if (length > bytes) {
                byte[] tail = new byte[(int) Math.min(bytes, length - bytes)];
                in.seek(length - tail.length);
                in.readFully(tail);
                digest.update(tail);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }
}
