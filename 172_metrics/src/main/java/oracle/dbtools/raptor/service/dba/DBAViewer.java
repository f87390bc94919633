package oracle.dbtools.raptor.service.dba;

/**
 * Opens an object of the DBA view (by its name and type) for a connection, named either directly
 * or by the category and key of the DBA view's connection list.
 */
public interface DBAViewer {
    void show(String connectionName, String name, String type);

    void show(String connectionCategory, String connectionKey, String name, String type);
}
