/*
 * Holds a connection of a fixed class through a weak reference and reports changes to it as bound
 * property events. setConnection casts the new connection to the declared class, swaps in a fresh
 * weak reference, then fires the "connection" property through the shared PropertyChangeSupport.
 * Listeners can be registered for every property or for one property name. Because the reference
 * is weak, peekConnection can return null once the connection is no longer strongly held
 * elsewhere.
 */
package oracle.dbtools.raptor.datatypes.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.sql.Connection;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionReference;

/**
 * A connection reference whose connection can be set: the connection is held weakly, and setting
 * it tells the listeners of the "connection" property.
 */
public abstract class DataTypeConnectionMutableReferenceImpl<C extends Connection> implements DataTypeConnectionReference<C> {
    public static final String CONNECTION = "connection";

    private final Class<C> connectionClass;
    /**
     * Starts as an empty reference, so peekConnection returns null before any connection is set.
     */
    private WeakReference<C> connection = new WeakReference<C>(null);
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    protected DataTypeConnectionMutableReferenceImpl(Class<C> connectionClass) {
        this.connectionClass = connectionClass;
    }

    public Class<C> getConnectionClass() {
        return connectionClass;
    }

    public C peekConnection() {
        return connection.get();
    }

    /** Holds the connection (null to drop it) and returns the one held before. */
    protected C setConnection(C newConnection) {
        C oldConnection = peekConnection();
        // The cast runs before the assignment, so a connection of the wrong class throws
        // ClassCastException and leaves both the held connection and the listeners untouched.
        connection = new WeakReference<C>(connectionClass.cast(newConnection));
        // PropertyChangeSupport sends no event when the old and new values are equal and non-null,
        // so setting the same connection again notifies no one.
        firePropertyChange(CONNECTION, oldConnection, newConnection);
        return oldConnection;
    }

    private static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
