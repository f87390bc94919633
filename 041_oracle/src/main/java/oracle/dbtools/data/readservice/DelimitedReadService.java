/*
 * Reads delimited text from a stream as rows of string fields, always keeping one row read ahead.
 * Every public reading method first calls start(), which opens the reader, reads the header before
 * or after the skipped rows as the parameters say, and reads ahead the first data row. readline()
 * hands back that row and reads the next; a malformed row is held and thrown on its turn. record()
 * passes over line ends, then fields() scans the record one character at a time, with peek() and
 * matches() looking ahead through the BufferedReader's mark and reset.
 */
package oracle.dbtools.data.readservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads delimited text (CSV) as {@link ReadParmsDelimitedAPI} says: fields split by the
 * delimiter, a field in enclosures may hold the delimiter and line ends (an enclosure written
 * twice stands for itself), blank lines are passed over.
 */
public class DelimitedReadService extends ReadServiceBase {
    private final InputStream m_input;
    private final ReadParmsDelimitedAPI m_parms;
    private BufferedReader m_reader;
    private String[] m_header;
    private List<String> m_next;
    private DataFormatException m_nextError;
    private boolean m_started;
    private int m_rowsRead;

    public DelimitedReadService(InputStream input, ReadParmsDelimitedAPI parms) {
        m_input = input;
        m_parms = parms;
    }

    @Override
    public String getType() {
        return m_parms.getServiceType();
    }

    @Override
    public String getFormat() {
        return "csv";
    }

    @Override
    public void open() {
        if (m_reader == null) {
            m_reader = new BufferedReader(new InputStreamReader(m_input, Charset.forName(m_parms.getEncoding())));
        }
    }

    @Override
    public void start() {
        if (m_started) {
            return;
        }
        m_started = true;
        open();
        try {
            // With the header before the skip, the first record is the header and the skipped rows
            // follow it; otherwise the skipped rows come first.
            if (m_parms.isHeader() && m_parms.isHeaderBeforeSkip()) {
                m_header = header();
            }
            // record() passes over blank lines, so only non-blank records count as skipped rows.
            for (int i = 0; i < m_parms.getSkipRows(); i++) {
                try {
                    record();
                } catch (DataFormatException e) {
                    // a row skipped need not be well formed
                }
            }
            if (m_parms.isHeader() && !m_parms.isHeaderBeforeSkip()) {
                m_header = header();
            }
            advance();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String[] header() throws IOException {
        try {
            List<String> names = record();
            return names == null ? new String[0] : names.toArray(new String[0]);
        } catch (DataFormatException e) {
            return new String[0];
        }
    }

    /** Reads the next data row ahead, or none past the end or the row limit. */
    private void advance() throws IOException {
        m_next = null;
        m_nextError = null;
        // A negative limit means no limit; m_rowsRead counts the rows handed out, malformed ones
        // included, so a limit of 2 leaves nothing ahead after the second readline(), and a limit
        // of 0 yields no rows.
        if (m_parms.getLimitRows() >= 0 && m_rowsRead >= m_parms.getLimitRows()) {
            return;
        }
        try {
            m_next = record();
        } catch (DataFormatException e) {
            // The error is kept rather than thrown so that hasMoreRows() still reports the row and
            // readline() throws it in order.
            m_nextError = e;
        }
    }

    @Override
    public String[] getColumnNames() throws DataFormatException {
        start();
        if (m_header != null) {
            return m_header;
        }
        return getDefaultColumnNames(getColumnCount());
    }

    @Override
    public int getColumnCount() {
        start();
        if (m_header != null) {
            return m_header.length;
        }
        // Without a header, the count is the field count of the first data row read ahead, or 0
        // when there is none or it was malformed.
        return m_next != null ? m_next.size() : 0;
    }

    @Override
    public boolean hasMoreRows() {
        start();
        return m_next != null || m_nextError != null;
    }

    @Override
    public boolean hasMoreRows(int limit) {
        return m_rowsRead < limit && hasMoreRows();
    }

    @Override
    public Object[] readline() throws DataFormatException {
        start();
        DataFormatException error = m_nextError;
        List<String> row = m_next;
        // Counted before advance() so that its limit check includes this row.
        m_rowsRead++;
        try {
            // Reading ahead before throwing lets the next call go on past a malformed row.
            advance();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (error != null) {
            throw error;
        }
        return row == null ? null : row.toArray();
    }

    @Override
    public void close() {
        try {
            if (m_reader != null) {
                m_reader.close();
            }
        } catch (IOException e) {
            // the source is gone either way
        }
    }

    /** The fields of the next record that is not a blank line, or null at the end. */
    private List<String> record() throws IOException, DataFormatException {
        while (true) {
            int c = m_reader.read();
            if (c < 0) {
                return null;
            }
            if (c == '\n' || c == '\r') {
                continue;
            }
            return fields(c);
        }
    }

    private List<String> fields(int first) throws IOException, DataFormatException {
        // An empty left enclosure turns enclosures off; an empty right enclosure is the same as
        // the left.
        String delimiter = m_parms.getDelimiter() == null || m_parms.getDelimiter().isEmpty() ? "," : m_parms.getDelimiter();
        String left = m_parms.getEnclosureLeft() == null ? "" : m_parms.getEnclosureLeft();
        String right = m_parms.getEnclosureRight() == null || m_parms.getEnclosureRight().isEmpty() ? left : m_parms.getEnclosureRight();
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        StringBuilder line = new StringBuilder();
        boolean enclosed = false;
        boolean wasEnclosed = false;
        int c = first;
        while (true) {
            if (c < 0) {
                // At the end of input inside an enclosure, the partial field is kept in the
                // exception with the fields before it.
                if (enclosed) {
                    fields.add(field.toString());
                    throw new DataFormatException("Missing closing " + right + " in: " + line, fields.toArray());
                }
                break;
            }
            line.append((char) c);
            // The length counts every character read for the record, enclosures and line ends
            // inside them included.
            if (m_parms.getLineMax() > 0 && line.length() > m_parms.getLineMax()) {
                throw new DataFormatException("Line longer than " + m_parms.getLineMax(), fields.toArray());
            }
            if (enclosed) {
                if (matches(c, right)) {
                    int after = peek();
                    // A doubled closing enclosure stands for one only when it is a single
                    // character: "a""b" gives a"b.
                    if (m_parms.isEnclosureRightDouble() && right.length() == 1 && after == right.charAt(0)) {
                        m_reader.read();
                        field.append(right);
                    } else {
                        // Text after the closing enclosure joins the field untrimmed: "ab"x, gives
                        // abx.
                        enclosed = false;
                    }
                } else {
                    field.append((char) c);
                }
            } else if (c == '\n' || c == '\r') {
                // A \r\n pair is one line end, so the \n is read with the \r.
                if (c == '\r' && peek() == '\n') {
                    m_reader.read();
                }
                break;
            } else if (matches(c, delimiter)) {
                // Unenclosed fields are trimmed, enclosed ones kept: ` a ,"  b  "` gives a and two
                // spaces, b, two spaces.
                fields.add(wasEnclosed ? field.toString() : field.toString().trim());
                field.setLength(0);
                wasEnclosed = false;
            } else if (!left.isEmpty() && matches(c, left) && field.toString().trim().isEmpty()) {
                field.setLength(0);
                enclosed = true;
                wasEnclosed = true;
            } else {
                field.append((char) c);
            }
            c = m_reader.read();
        }
        // The last field is always added, so a,b, gives three fields, the last one empty.
        fields.add(wasEnclosed ? field.toString() : field.toString().trim());
        return fields;
    }

    private int peek() throws IOException {
        // A mark of one character is enough because only one is read before the reset; at the end
        // of input this returns -1.
        m_reader.mark(1);
        int c = m_reader.read();
        m_reader.reset();
        return c;
    }

    /** Whether c starts the text (the rest, for a text of several characters, is read over). */
    private boolean matches(int c, String text) throws IOException {
        if (text.isEmpty() || c != text.charAt(0)) {
            return false;
        }
        if (text.length() == 1) {
            return true;
        }
        // On a match the rest of the text stays consumed; on a mismatch the reset returns the
        // characters to be read again.
        m_reader.mark(text.length());
        for (int i = 1; i < text.length(); i++) {
            if (m_reader.read() != text.charAt(i)) {
                m_reader.reset();
                return false;
            }
        }
        return true;
    }
}
