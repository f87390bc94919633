package oracle.dbtools.metadata.persistence;

import java.io.Reader;
import java.io.StringReader;

/** The text of a CLOB column of the repository (source SQL, constraint text, definitions). */
public class ClobHelper {
    private final String m_text;

    public ClobHelper(String text) {
        m_text = text == null ? "" : text;
    }

    public long getLength() {
        return m_text.length();
    }

    public Reader getReader() {
        return new StringReader(m_text);
    }

    @Override
    public String toString() {
        return m_text;
    }
}
