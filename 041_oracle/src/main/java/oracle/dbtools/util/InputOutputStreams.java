package oracle.dbtools.util;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for streams: read a stream as UTF-8 text or as bytes, copy one into another, keep a
 * shared stream open.
 */
public final class InputOutputStreams {
    private static final InputOutputStreams INSTANCE = new InputOutputStreams();

    private InputOutputStreams() {
    }

    public static InputOutputStreams instance() {
        return INSTANCE;
    }

    /** The stream's text as UTF-8; closing the reader closes the stream. */
    public Reader reader(InputStream in) {
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** Copies what is left of the stream; neither stream is closed. @return the bytes copied */
    public long copy(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }

    /** What is left of the stream, read whole; the stream is not closed. */
    public byte[] asByteArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public InputStream asInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /** The stream seen through a wrapper whose close leaves it open (an entry of a zip stream). */
    public InputStream uncloseable(InputStream in) {
        return new FilterInputStream(in) {
            @Override
            public void close() {
            }
        };
    }

    /** A stream that discards what is written to it. */
    public OutputStream nullOutputStream() {
        return OutputStream.nullOutputStream();
    }
}
