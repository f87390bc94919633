/*
 * Collects the written bytes until a newline arrives, then decodes that line in the output
 * encoding. The decoded text goes to the writer, if one is set, with each line end replaced by the
 * terminator. Otherwise it is re-encoded into the wrapped stream. flush and close first push out
 * any unfinished line, then pass on to whichever target is in use.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Turns the script runner's output bytes back into text for a writer (a spool file): the bytes
 * are decoded in the output encoding and each new line is written as the terminator.
 */
public class WrapBufferOutputStreamToWriter extends OutputStream {
    private OutputStream m_stream;
    private Writer m_out;
    private String m_terminator = "\n";
    /**
     * Holds the bytes of the line that has not ended yet, so a multi-byte character is only
     * decoded once it is whole.
     */
    private final ByteArrayOutputStream m_pending = new ByteArrayOutputStream();

    public WrapBufferOutputStreamToWriter(BufferedOutputStream stream) {
        m_stream = stream;
    }

    public void setTerminator(String terminator) {
        m_terminator = terminator == null ? "\n" : terminator;
    }

    public void setOut(Writer out) {
        m_out = out;
    }

    @Override
    public void write(int b) throws IOException {
        m_pending.write(b);
        // Only a newline ends a line, so trailing text with no newline waits for flush or close.
        if (b == '\n') {
            flushPending();
        }
    }

    private void flushPending() throws IOException {
        if (m_pending.size() == 0) {
            return;
        }
        String text = m_pending.toString(ScriptRunnerContext.getOutputEncoding());
        m_pending.reset();
        if (m_out != null) {
            // "\r\n" is folded first so it yields one terminator: with terminator "\r\n", "a\r\n"
            // becomes "a\r\n", not "a\r\r\n".
            m_out.write(text.replace("\r\n", "\n").replace("\n", m_terminator));
        } else if (m_stream != null) {
            m_stream.write(text.getBytes(ScriptRunnerContext.getOutputEncoding()));
        }
    }

    @Override
    public void flush() throws IOException {
        flushPending();
        if (m_out != null) {
            m_out.flush();
        } else if (m_stream != null) {
            m_stream.flush();
        }
    }

    @Override
    public void close() throws IOException {
        flush();
        if (m_out != null) {
            m_out.close();
        } else if (m_stream != null) {
            m_stream.close();
        }
    }
}
