package oracle.dbtools.raptor.editors;

/**
 * An editor of a database object or text on a named connection.
 */
public interface DbEditor {
    String getConnectionName();
}
