package oracle.ewt.event;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * Manages a set of event listeners for a component in a thread-safe way.
 * It is designed specifically for small collections of listeners, particularly
 * one or two listeners.
 */

public class ListenerManager
{
    /**
     * Adds a listener to the collection.
     */
    public synchronized void addListener (EventListener l)
    {
        // Stays in single-field mode until a second listener arrives; the Vector is only created
        // for two or more.
        if (_listeners == null)
        {
            if (_listener == null)
            {
                _listener = l;
                return;
            }
            
            // Once created, the Vector is kept even if it empties, so _listener stays null from
            // then on and removeListener only looks at the Vector.
            _listeners = new Vector (2);
            _listeners.addElement (_listener);
            _listener = null;
        }

        _listeners.addElement (l);
    }

    /**
     * Removes a listener from the collection.
     */
    public synchronized void removeListener (EventListener l)
    {
        // In single mode an unknown listener is ignored; removing the only listener returns to the
        // empty state.
        if (_listener != null)
        {
            if (_listener == l)
            {
                _listener = null;
            }
        }
        else if (_listeners != null)
        {
            // removeElement drops only the first equal entry, so a duplicate added twice needs two
            // removes.
            _listeners.removeElement (l);
        }
    }

    /**
     * Returns an enumeration of the listeners in the list, or null if
     * there are none.
     * <p>
     * This method can be safely used to iterate over the listeners while
     * listeners are added or removed concurrently.
     */

    public synchronized Enumeration getListeners()
    {
        EventListener el = _listener;
        if (el != null)
        {
            // Single holds its own reference, so later add or remove calls do not change what this
            // enumeration yields.
            return new Single(el);
        }

        Vector vec = _listeners;
        // Iterating a clone lets listeners change the live Vector during event firing without
        // disturbing the enumeration; an emptied Vector still yields an empty enumeration rather
        // than null.
        return   vec != null
               ?  ((Vector)vec.clone()).elements()
               : null;
    }

    // ==================== Internals

    // Helper class to handle the most common case of a single listener.
    private static class Single implements Enumeration
    {
        Single(Object obj)
        {
            _element = obj;
        }
            
        public boolean hasMoreElements()
        {
            // Yields its element once; after nextElement the enumeration is exhausted.
            return _element != null;
        }

        public Object nextElement()
        {
            Object obj = _element;
            _element = null;
            return obj;
        }
            
        private Object _element;
    }           

    private Vector _listeners;
    private EventListener _listener;
}
