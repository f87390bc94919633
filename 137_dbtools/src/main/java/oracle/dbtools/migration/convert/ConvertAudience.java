package oracle.dbtools.migration.convert;

import java.util.ArrayList;
import java.util.List;

/** The listeners of a conversion; each event goes to all of them, in the order they were added. */
public class ConvertAudience {
    private final List<ConvertEventListener> m_listeners = new ArrayList<ConvertEventListener>();

    public synchronized void addListener(ConvertEventListener listener) {
        m_listeners.add(listener);
    }

    public void fireListeners(ConvertEvent event) {
        List<ConvertEventListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<ConvertEventListener>(m_listeners);
        }
        for (ConvertEventListener l : listeners) {
            l.raiseEvent(event);
        }
    }
}
