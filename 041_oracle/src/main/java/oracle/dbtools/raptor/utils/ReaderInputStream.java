/*
 * Encodes a reader's characters into bytes on demand. fill reads up to 1024 characters, encodes
 * them into a 4096-byte buffer, and the read methods drain that buffer. Malformed or unmappable
 * input is replaced instead of raising an error. Between calls both buffers are left in read mode.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * The characters of a reader as the bytes of an encoding (the platform's when none is named).
 */
public class ReaderInputStream extends InputStream {
    private final Reader m_reader;
    private final CharsetEncoder m_encoder;
    private final CharBuffer m_chars = CharBuffer.allocate(1024);
    private final ByteBuffer m_bytes = ByteBuffer.allocate(4096);
    private boolean m_eof = false;

    public ReaderInputStream(Reader reader) {
        this(reader, Charset.defaultCharset().name());
    }

    public ReaderInputStream(Reader reader, String encoding) {
        m_reader = reader;
        m_encoder = Charset.forName(encoding).newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Flipping the empty buffers puts them in read mode with nothing remaining, so the first
        // read triggers fill.
        m_chars.flip();
        m_bytes.flip();
    }

    private boolean fill() throws IOException {
        // This loops because one pass can produce no bytes, for example when only a high surrogate
        // is waiting for its pair.
        while (!m_bytes.hasRemaining()) {
            if (m_eof && !m_chars.hasRemaining()) {
                return false;
            }
            // Characters not yet encoded are moved to the front before more are read in behind
            // them.
            m_chars.compact();
            if (!m_eof) {
                int n = m_reader.read(m_chars);
                m_eof = n < 0;
            }
            m_chars.flip();
            m_bytes.clear();
            // Passing m_eof tells the encoder whether trailing characters can still be completed
            // by later input.
            CoderResult r = m_encoder.encode(m_chars, m_bytes, m_eof);
            if (m_eof && !m_chars.hasRemaining()) {
                // Flushing happens only once the reader is exhausted and every character has been
                // encoded.
                m_encoder.flush(m_bytes);
            }
            m_bytes.flip();
            if (r.isError()) {
                r.throwException();
            }
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        // Masking maps a byte to 0–255, so byte -1 becomes 255 and is not mistaken for end of
        // stream.
        return fill() ? m_bytes.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // Returns only what is already buffered, which may be fewer bytes than len.
        int n = Math.min(len, m_bytes.remaining());
        m_bytes.get(b, off, n);
        return n;
    }

    @Override
    public void close() throws IOException {
        // Closing the stream also closes the underlying reader.
        m_reader.close();
    }
}
