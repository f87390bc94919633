package oracle.dbtools.migration.datamove.online;

import java.util.ArrayList;
import java.util.List;

/** The listeners of a data move; each event goes to all of them, in the order they were added. */
public class DataMoveAudience {
    private final List<DataMoveListener> m_listeners = new ArrayList<DataMoveListener>();

    public synchronized void addListener(DataMoveListener listener) {
        m_listeners.add(listener);
    }

    public void fireListeners(DataMoveEvent event) {
        List<DataMoveListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<DataMoveListener>(m_listeners);
        }
        for (DataMoveListener l : listeners) {
            l.raiseEvent(event);
        }
    }
}
