package oracle.dbtools.raptor.migration.applications.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import oracle.dbtools.raptor.migration.applications.cmdline.ScannerDetails;

/** The scan's file helpers: a file's path within the scan, binary files, the output copy of a file. */
public class Utils {
    private Utils() {
    }

    /** The file's path relative to the scanned directory (or to the output directory it was copied to). */
    public static String getURI(File file, ScannerDetails options) {
        String path = file.getAbsolutePath();
        for (String base : new String[] { options.getOutputDir(), options.getDir() }) {
            if (base != null) {
                String dir = new File(base).getAbsolutePath();
                if (path.startsWith(dir + File.separator)) {
                    return path.substring(dir.length() + 1);
                }
            }
        }
        return path;
    }

    /** A file is binary when its first block holds a NUL byte (but for a UTF-16 text, which starts with its byte order mark). */
    public static boolean isBinary(File file) {
        byte[] block = new byte[8192];
        try (InputStream in = Files.newInputStream(file.toPath())) {
            int n = in.read(block);
            if (n >= 2 && getCharset(block).name().startsWith("UTF-16")) {
                return false;
            }
            for (int i = 0; i < n; i++) {
                if (block[i] == 0) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The encoding a file is read and rewritten in: UTF-16 where it starts with its byte order mark, UTF-8 where its
     * bytes are UTF-8, else ISO-8859-1, which gives each byte back as it was (a file of another single-byte encoding).
     */
    public static Charset getCharset(File file) {
        try {
            return getCharset(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Charset.defaultCharset();
        }
    }

    private static Charset getCharset(byte[] bytes) {
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            return StandardCharsets.UTF_16BE;
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
            return StandardCharsets.UTF_16LE;
        }
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return StandardCharsets.UTF_8;
        } catch (java.nio.charset.CharacterCodingException e) {
            return StandardCharsets.ISO_8859_1;
        }
    }

    /** The end of the file's first line (CRLF, CR or LF), which a large file, read line by line, is written back with. */
    public static String getLineEnd(File file, Charset charset) {
        try (java.io.Reader in = new java.io.BufferedReader(new java.io.FileReader(file, charset))) {
            for (int c = in.read(); c >= 0; c = in.read()) {
                if (c == '\n') {
                    return "\n";
                } else if (c == '\r') {
                    return in.read() == '\n' ? "\r\n" : "\r";
                }
            }
        } catch (IOException e) { // a file that can't be read: LF, as the scan wrote before
        }
        return "\n";
    }

    /** The file's copy at its place under the output directory, where the scan changes it. */
    public static File createOutputFile(File file, ScannerDetails options) {
        File out = new File(options.getOutputDir(), getURI(file, options));
        out.getParentFile().mkdirs();
        try {
            copyFile(file, out);
        } catch (java.io.UncheckedIOException e) { // a file the scan can't read (no access, a broken link): no copy, the scan goes on
            out.delete();
            java.util.logging.Logger.getLogger(Utils.class.getName()).warning(e.getCause().toString());
        }
        return out;
    }

    /** Copies the file over the other; a failure is unchecked, as the scan's callers take it. */
    public static void copyFile(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
