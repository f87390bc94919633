package oracle.dbtools.raptor.service.db;

/**
 * Opens a database object (by its name and type) of a connection in the object viewer.
 */
public interface DBViewer {
    void show(String connectionName, String name, String type);
}
