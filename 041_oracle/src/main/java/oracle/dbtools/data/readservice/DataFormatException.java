package oracle.dbtools.data.readservice;

/**
 * A row that could not be read as its format says (an unclosed enclosure, more fields than the
 * header): the message, and the fields that were read.
 */
public class DataFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Object[] m_columns;

    public DataFormatException(String message, Object[] columns) {
        super(message);
        m_columns = columns;
    }

    /** The fields of the row as far as it could be read. */
    public Object[] getColumns() {
        return m_columns;
    }
}
