package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.HashMap;

import oracle.ide.model.Element;

/**
 * A navigator element that an extension defines itself (not one of the database's objects): it
 * names its connection, schema and object, and gives the binds (its dictionary) that the queries
 * and actions run on it take.
 */
public interface CustomNode extends Element {
    String getConnectionName();

    String getObjectName();

    Connection getConn();

    String getConnType();

    String getCatalog();

    String getSchemaName();

    String getObjectId();

    String getChildName();

    Object getObject();

    HashMap<String, Object> getDict();

    /** The node's type (a folder's: MIGRATION_PROJECTS_FOLDER, ...), or null where it names none. */
    default String getObjectType() {
        return null;
    }
}
