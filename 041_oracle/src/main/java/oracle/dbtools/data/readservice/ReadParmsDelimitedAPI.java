package oracle.dbtools.data.readservice;

/**
 * How delimited text (CSV) is read: the delimiter, the enclosures around a field (an enclosure
 * written twice inside a field stands for itself), the line end (null: any of CR, LF, CRLF) and
 * the longest line, with the settings of {@link ReadParmsAPI}.
 */
public class ReadParmsDelimitedAPI extends ReadParmsAPI {
    public static final String SERVICE_TYPE = "DELIMITED";

    private final String m_delimiter;
    private final String m_enclosureLeft;
    private final String m_enclosureRight;
    private final boolean m_enclosureRightDouble;
    private final String m_lineEnd;
    private final int m_lineMax;

    public static class Builder {
        private String delimiter = ",";
        private String enclosureLeft = "\"";
        private String enclosureRight = "\"";
        private boolean enclosureRightDouble = true;
        private String encoding = DEFAULT_ENCODING;
        private boolean header = true;
        private boolean headerBeforeSkip = false;
        private int skipRows = 0;
        private int limitRows = -1;
        private String lineEnd;
        private int lineMax = -1;

        public Builder delimiter(String val) {
            delimiter = val;
            return this;
        }

        public Builder enclosureLeft(String val) {
            enclosureLeft = val;
            return this;
        }

        public Builder enclosureRight(String val) {
            enclosureRight = val;
            return this;
        }

        /** The same enclosure on both sides (null: none). */
        public Builder enclosures(String val) {
            enclosureLeft = val;
            enclosureRight = val;
            return this;
        }

        /** Whether a right enclosure written twice inside a field stands for one. */
        public Builder enclosureRightDouble(boolean val) {
            enclosureRightDouble = val;
            return this;
        }

        /** The encoding (null: the default, UTF-8). */
        public Builder encoding(String val) {
            encoding = val == null ? DEFAULT_ENCODING : val;
            return this;
        }

        public Builder header(boolean val) {
            header = val;
            return this;
        }

        public Builder headerBeforeSkip(boolean val) {
            headerBeforeSkip = val;
            return this;
        }

        public Builder skipRows(int val) {
            skipRows = val;
            return this;
        }

        /** The rows to read at most (-1: all). */
        public Builder limitRows(int val) {
            limitRows = val;
            return this;
        }

        /** The line end (null: CR, LF or CRLF). */
        public Builder lineEnd(String val) {
            lineEnd = val;
            return this;
        }

        /** The longest line read (-1: no limit). */
        public Builder lineMax(int val) {
            lineMax = val;
            return this;
        }

        public ReadParmsDelimitedAPI build() {
            return new ReadParmsDelimitedAPI(this);
        }
    }

    private ReadParmsDelimitedAPI(Builder b) {
        super(b.encoding, b.header, b.headerBeforeSkip, b.skipRows, b.limitRows);
        m_delimiter = b.delimiter;
        m_enclosureLeft = b.enclosureLeft;
        m_enclosureRight = b.enclosureRight;
        m_enclosureRightDouble = b.enclosureRightDouble;
        m_lineEnd = b.lineEnd;
        m_lineMax = b.lineMax;
    }

    @Override
    public String getServiceType() {
        return SERVICE_TYPE;
    }

    public String getDelimiter() {
        return m_delimiter;
    }

    public String getEnclosureLeft() {
        return m_enclosureLeft;
    }

    public String getEnclosureRight() {
        return m_enclosureRight;
    }

    public boolean isEnclosureRightDouble() {
        return m_enclosureRightDouble;
    }

    /** The line end as set (null: any). */
    public String getTerminator() {
        return m_lineEnd;
    }

    public int getLineMax() {
        return m_lineMax;
    }
}
