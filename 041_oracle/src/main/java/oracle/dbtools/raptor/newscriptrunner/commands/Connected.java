package oracle.dbtools.raptor.newscriptrunner.commands;

/**
 * A command that may need a database connection; it says whether it does.
 */
public interface Connected {
    boolean needsConnection();
}
