package oracle.dbtools.raptor.datatypes;

import java.beans.PropertyChangeListener;

/**
 * Something whose properties (e.g. a context's {@link DataTypeContext#CONNECTION_PROVIDER}) tell
 * listeners when they change.
 */
public interface PropertyChanger {
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
