package oracle.dbtools.raptor.onsd.connection;

/**
 * Interface to receive connection events from a <code> NSConnections </code> instance.
 * Register or unregister this listener with the <code> NSConnections </code> instance
 * using the <code> NSConnections.addListener </code> or <code> NSConnections.removeListener </code>
 * methods, respectively.
 *
 * @see NSConnections
 */

public interface NSConnectionsListener
  {
    /**
     * Handles a <code> connectionAdded </code> event.
     * @param li The connection event.
     */
    public void connectionAdded(NSConnectionEvent li);

    /**
     * Handles a <code> connectionRemoved </code> event.
     * @param li The connection event.
     */
    public void connectionRemoved(NSConnectionEvent li);

    /**
     * Handles a <code> connectionModified </code> event.
     * @param li The connection event.
     */
    public void connectionModified(NSConnectionEvent li);

    /**
     * Handles a <code> connectionOpened </code> event.
     * @param li The connection event.
     */
    public void connectionOpened(NSConnectionEvent li);

    /**
     * Handles a <code> connectionClosed </code> event.
     * @param li The connection event.
     */
    public void connectionClosed(NSConnectionEvent li);
  }
