package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.List;

/** The listeners of a capture; each event goes to all of them, in the order they were added. */
public class CaptureAudience {
    private final List<CaptureEventListener> m_listeners = new ArrayList<CaptureEventListener>();

    public synchronized void addListener(CaptureEventListener listener) {
        m_listeners.add(listener);
    }

    public synchronized void removeListener(CaptureEventListener listener) {
        m_listeners.remove(listener);
    }

    public void fireListeners(CaptureEvent event) {
        List<CaptureEventListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<CaptureEventListener>(m_listeners);
        }
        for (CaptureEventListener l : listeners) {
            l.raiseEvent(event);
        }
    }
}
