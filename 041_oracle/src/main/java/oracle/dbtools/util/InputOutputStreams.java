package oracle.dbtools.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Small stream helpers: copying, a reader in UTF-8, a stream whose close leaves the underlying one
 * open, a stream that discards what is written.
 */
public final class InputOutputStreams {
    private static final InputOutputStreams INSTANCE = new InputOutputStreams();

    private InputOutputStreams() {
    }

    public static InputOutputStreams instance() {
        return INSTANCE;
    }

    /** Copies the rest of the input to the output; the number of bytes copied. */
    public long copy(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }

    /** The stream read as UTF-8 text. */
    public Reader reader(InputStream in) {
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** The stream, with a close that does not close it (a zip entry, for instance). */
    public InputStream uncloseable(InputStream in) {
        return new FilterInputStream(in) {
            @Override
            public void close() {
            }
        };
    }

    /** All the stream holds. */
    public byte[] asByteArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public InputStream asInputStream(byte[] bytes) {
        return new java.io.ByteArrayInputStream(bytes);
    }

    public OutputStream nullOutputStream() {
        return OutputStream.nullOutputStream();
    }
}
