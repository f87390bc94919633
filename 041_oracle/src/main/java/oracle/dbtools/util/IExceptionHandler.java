package oracle.dbtools.util;

/**
 * Handles an exception the program cannot recover from where it happened.
 */
public interface IExceptionHandler {
    void handleException(Throwable t);

    /** The exception of a connection (by name; null for none). */
    void handleException(String connName, Throwable t);

    /** The exception of a statement, with the offset of the error in its text. */
    void handleException(Exception e, String sql, int offset);

    /** The exception of a statement, with the offset, line and column of the error in its text. */
    void handleException(Exception e, String sql, int offset, int line, int col);

    /** As above, on a connection; the registered listeners are offered it first. */
    void handleException(Exception e, String connName, String sql, int offset, int line, int col);

    /** A statement's SQL error on a connection; the registered listeners are offered it first. */
    void handleException(java.sql.SQLException e, String connName, String sql, int offset);

    /** The exception of a connection. */
    void handleException(Exception e, String connName);

    /** With useListener, only the registered listeners get it (and the log too, with logError). */
    void handleException(Exception e, String connName, boolean useListener, boolean logError);
}
