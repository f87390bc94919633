package oracle.dbtools.data.readservice;

/**
 * Reads the rows of a source (a file's text, a sheet): its columns' names, then row by row.
 */
public interface ReadService {
    /** The kind of source (DELIMITED, XLS, ...). */
    String getType();

    String getFormat();

    /** The names of the header row, or the default names when there is no header. */
    String[] getColumnNames() throws DataFormatException;

    /** COLUMN1, COLUMN2, ... for a source of that many columns. */
    String[] getDefaultColumnNames(int columnCount);

    int getColumnCount();

    void open();

    /** Reads to the first data row (past the rows skipped and the header). */
    void start();

    boolean hasMoreRows();

    /** Whether there is a row within the first limit rows. */
    boolean hasMoreRows(int limit);

    /** The next row's fields. */
    Object[] readline() throws DataFormatException;

    void close();
}
