package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;

/**
 * The rows a formatter prints: the columns, and a print loop that hands each row to the formatter.
 */
public interface IResultsFormatterWrapper {
    Connection getConnection();

    int getDataType(int column) throws SQLException;

    String getSQL();

    /** Prints all rows through the formatter; returns the number of rows. */
    int print() throws IOException;

    int print(IRaptorTaskProgressUpdater updater) throws IOException, ExecutionException;

    void close();
}
