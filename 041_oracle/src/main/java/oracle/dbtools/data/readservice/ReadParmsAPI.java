package oracle.dbtools.data.readservice;

/**
 * How a reader reads its source: the encoding, whether the first row names the columns, the rows
 * to skip (before or after the header) and the rows to read at most (-1 for all).
 */
public abstract class ReadParmsAPI {
    public static final String DEFAULT_ENCODING = "UTF-8";

    private final String m_encoding;
    private final boolean m_header;
    private final boolean m_headerBeforeSkip;
    private final int m_skipRows;
    private final int m_limitRows;

    protected ReadParmsAPI(String encoding, boolean header, boolean headerBeforeSkip, int skipRows, int limitRows) {
        m_encoding = encoding == null ? DEFAULT_ENCODING : encoding;
        m_header = header;
        m_headerBeforeSkip = headerBeforeSkip;
        m_skipRows = skipRows;
        m_limitRows = limitRows;
    }

    /** The kind of source the parameters are for (DELIMITED, ...). */
    public abstract String getServiceType();

    public String getEncoding() {
        return m_encoding;
    }

    public boolean isHeader() {
        return m_header;
    }

    /** Whether the header is the first row, before the rows skipped (else the first row after them). */
    public boolean isHeaderBeforeSkip() {
        return m_headerBeforeSkip;
    }

    public int getSkipRows() {
        return m_skipRows;
    }

    public int getLimitRows() {
        return m_limitRows;
    }
}
