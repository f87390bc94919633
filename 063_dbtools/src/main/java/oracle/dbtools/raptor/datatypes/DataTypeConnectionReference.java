package oracle.dbtools.raptor.datatypes;

import java.beans.PropertyChangeListener;
import java.sql.Connection;

/**
 * A connection known by its qualified name, opened on demand; listeners hear when the connection
 * or its name changes.
 */
public interface DataTypeConnectionReference<C extends Connection> {
    Class<C> getConnectionClass();

    C getConnection();

    /** The connection as it is now, without opening one. */
    C peekConnection();

    /** An open connection, opened again when the one held is closed. */
    C getValidConnection();

    String getConnectionQualName();

    String peekConnectionQualName();

    void setConnectionQualName(String qualName);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
