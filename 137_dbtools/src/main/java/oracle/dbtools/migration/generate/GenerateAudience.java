package oracle.dbtools.migration.generate;

import java.util.ArrayList;
import java.util.List;

/** The listeners of a generation; each event goes to all of them, in the order they were added. */
public class GenerateAudience {
    private final List<GenerateEventListener> m_listeners = new ArrayList<GenerateEventListener>();

    public synchronized void addListener(GenerateEventListener listener) {
        m_listeners.add(listener);
    }

    public void fireListeners(GenerateEvent event) {
        List<GenerateEventListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<GenerateEventListener>(m_listeners);
        }
        for (GenerateEventListener l : listeners) {
            l.raiseEvent(event);
        }
    }
}
