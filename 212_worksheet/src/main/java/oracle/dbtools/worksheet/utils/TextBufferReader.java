package oracle.dbtools.worksheet.utils;

import java.io.Reader;

import oracle.javatools.buffer.TextBuffer;

/**
 * Reads the text of a worksheet's buffer, all of it or only a selection of it.
 */
public class TextBufferReader extends Reader {
    private final TextBuffer m_buffer;
    private int m_pos;
    private int m_end = -1;

    public TextBufferReader(TextBuffer buffer) {
        m_buffer = buffer;
    }

    /** Reads only the text between the offsets start and end from now on, from its start. */
    public void setSelection(int start, int end) {
        m_pos = Math.max(0, start);
        m_end = end;
    }

    @Override
    public int read(char[] cbuf, int off, int len) {
        m_buffer.readLock();
        try {
            int end = m_end < 0 ? m_buffer.getLength() : Math.min(m_end, m_buffer.getLength());
            if (m_pos >= end) {
                return -1;
            }
            int n = Math.min(len, end - m_pos);
            String s = m_buffer.getString(m_pos, n);
            s.getChars(0, n, cbuf, off);
            m_pos += n;
            return n;
        } finally {
            m_buffer.readUnlock();
        }
    }

    @Override
    public void close() {
    }
}
