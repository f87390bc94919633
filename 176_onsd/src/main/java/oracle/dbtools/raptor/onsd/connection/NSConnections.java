package oracle.dbtools.raptor.onsd.connection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import oracle.dbtools.connections.NameExistsException;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.util.Logger;
import oracle.jdevimpl.db.adapter.StorageWrapper;

/**
 * In-memory tracking of NoSQL connections. Use <code> NSConnections </code> to maintain NoSQL
 * connections specified by connection names and connection info objects.
 * A connection, specified by a <code> NSConnectionInfo </code> object, has a name by which it
 * is maintained in <code> NSConnections </code>.
 * A connection can be created, removed, and the connection info associated with a connection
 * can be modified.
 *
 */
public class NSConnections
  {

    /*
     * Utility class to track a connection name and its associated info and connection.
     */
    private static class ConnectionEntry
      {
        private NSConnectionType m_type;
        private NSConnectionInfo m_info;
        private NSConnection m_conn;

        // Create with connection type and connection info
        ConnectionEntry(NSConnectionType type, NSConnectionInfo info)
          {
            m_type = type;
            m_info = info;
          }

        // Get name of connection.
        String getName()
          {
            return m_info.getName();
          }

        // Get connection info object.
        NSConnectionInfo getInfo()
          {
            return m_info;
          }

        // Get the connection, optionally creating it
        NSConnection getConnection(boolean create) throws NSConnectionException
          {
            // Locking the entry keeps two threads from opening two connections for the same name
            // at once.
            synchronized (this)
              {
                if (m_conn == null && create)
                  {
                    // Each entry opens its connection once and then reuses it until close clears
                    // the field.
                    m_conn = new ConnectionCreator(m_type).createConnection(m_info);
                  }

                return m_conn;
              }
          }

        // Close the connection
        synchronized boolean close()
          {
            // Always returns true, even when nothing was open, so closeConnection always fires a
            // closed event.
            if (m_conn != null)
              {
                m_conn.close();
                m_conn = null;
              }

            return true;
          }

      }

    // NSConnections instances keyed on connection type.
    private static Map<NSConnectionType, NSConnections> s_connTypes =
      new HashMap<NSConnectionType, NSConnections>();
    private NSConnectionType m_type;

    public static synchronized NSConnections getInstance()
      {
        // Uses the NoSQL connection type as the default.
        return getInstance(OnsdConnectionType.getInstance());
      }

    /**
     * Gets the <code> NSConnections </code> instance for the given NoSQL connection type.
     * Use this method to get/manage connections for the given connection type.
     * @param type The connection type.
     * @return The <code> NSConnections </code> instance.
     */
    public static synchronized NSConnections getInstance(NSConnectionType type)
      {
        // One instance is kept per connection type for the life of the class, and it is created on
        // first request.
        NSConnections nsConns = s_connTypes.get(type);
        if (nsConns == null)
          {
            nsConns = new NSConnections(type);
            s_connTypes.put(type, nsConns);
          }

        return nsConns;
      }
    // Connection entries keyed on connection name.
    private Map<String, ConnectionEntry> m_conns = new HashMap<String, ConnectionEntry>();

    // Listeners
    private List<NSConnectionsListener> m_listeners = new CopyOnWriteArrayList<NSConnectionsListener>();

    /*
     * Private constructor.
     */
    private NSConnections(NSConnectionType type)
      {
        m_type = type;
      }

    /*
     * Gets the storage holding the NoSQL connection definitions.
     */
    static oracle.dbtools.connections.Storage<NSConnectionInfo> getStorage()
      {
        // A fresh factory is built only to get its type string, which keys the storage lookup.
        return StorageWrapper.getDefaultWrapper()
                .getStorage(new NSConnectionInfoFactory2().getConnectionType());
      }

    // Simple delegates to the type-specific Storage class
    /**
     * Gets the names of all currently defined connections.
     * @return The connection names.
     */
    public String[] listConnections()
      {
        return getStorage().listConnections();
      }

    /**
     * Gets the connection info keyed to the given connection name.
     * If there is currently no connection info keyed to <code> name </code>
     * then <code> null </code> is returned
     * @param name The connection name.
     * @return The connection info.
     */
    public NSConnectionInfo getConnectionInfo(String name)
      {
        NSConnectionInfo ci = null;
        try
          {
            // A storage failure is logged and returns null, so callers cannot tell it apart from
            // an unknown name.
            ci = getStorage().getConnection(name, new NSConnectionInfoFactory2());
          }
        catch (StorageException e)
          {
            Logger.severe(NSConnections.class, e);
          }
        return ci;
      }

    /**
     * Adds connection info to the list of defined connections,
     * keyed to the given connection name.  If there is currently
     * connection info keyed to <code> name </code>, a
     * <code> NSConnectionException </code> wrapping an
     * <code> IllegalArgumentException </code> is thrown.
     * @param name The connection name.
     * @param ci The connection info.
     * @throws NSConnectionException If the given connection name is already defined
     *         or the connection info cannot be persisted.
     */
    public void addConnection(String name, NSConnectionInfo ci) throws NSConnectionException
      {
        try
          {
            // The added event is fired only after storage accepts the connection, so listeners
            // never hear about a rejected name.
            getStorage().addConnection(name, ci);

            // Fire a connection added event
            fireConnectionsEvent(new NSConnectionEvent(NSConnectionEvent.CONNECTION_ADDED, name),
                                 true);
          }
        catch (NameExistsException e)
          {
            // The storage exception is replaced by an IllegalArgumentException carrying the name,
            // so the cause is dropped.
            throw new NSConnectionException(new IllegalArgumentException("Duplicate name: " + name));
          }
        catch (StorageException e)
          {
            throw new NSConnectionException(e);
          }
      }

    /**
     * Modifies an existing connection's info. Any open connection keyed to
     * <code> name </code> is closed first. Storage errors are logged.
     *
     * @param name The connection name.
     * @param ci The connection info.
     */
    public void modifyConnection(String name, NSConnectionInfo ci) throws NSConnectionException
      {
        // Close any open connection first.
        ConnectionEntry ce = m_conns.get(name);
        // The cached entry is dropped so the next getConnection re-reads the new info instead of
        // reusing the old.
        boolean found = ce != null;
        if (found)
          {
            closeConnection(ce);
            m_conns.remove(name);
          }

        // Modify it now
        try
          {
            // The open connection is closed even if this update then fails; the failure is only
            // logged and no modified event is fired.
            getStorage().updateConnection(name, ci);

            // Fire a connection modified event
            fireConnectionsEvent(new NSConnectionEvent(NSConnectionEvent.CONNECTION_MODIFIED, name),
                                 true);
          }
        catch (StorageException e)
          {
            Logger.severe(NSConnections.class, e);
          }
      }

    /**
     * Removes a connection from the list of defined connections,
     * keyed to the given connection name.
     * Storage errors are logged.
     * @param name The connection name.
     */
    public void removeConnection(String name)
      {
        // Cleanup the internals
        ConnectionEntry ce = m_conns.get(name);
        // Any open connection is closed and untracked before storage removal, so no live
        // connection outlives its definition.
        if (ce != null)
          {
            closeConnection(ce);

            // Remove from tracked connections
            m_conns.remove(name);
          }

        // Remove from storage
        try
          {
            getStorage().removeConnection(name);

            // Fire a connection removed event
            fireConnectionsEvent(new NSConnectionEvent(NSConnectionEvent.CONNECTION_REMOVED, name),
                                 true);
          }
        catch (StorageException e)
          {
            Logger.severe(NSConnections.class, e);
          }
      }

    /*
     * Utility method to close the connection associated with the given entry.
     */
    private boolean closeConnection(ConnectionEntry ce)
      {
        // Close the connection and fire a close event.
            if (ce.close())
              {
                // Fire a connection closed event
                fireConnectionsEvent(new NSConnectionEvent(NSConnectionEvent.CONNECTION_CLOSED,
                                                           ce.getName()), false);
                // The closed event is fired on the calling thread, not queued on the Swing event
                // thread.
                return true;
              }
            else
              return false;
      }

    /**
     * Gets a connection keyed to the given name.
     * If there is no current connection, then <b> conditionally </b>
     * create a new connection based on the latest connection information that
     * is keyed to <code> name </code>. If no connection information
     * exists for <code> name </code>, <code> null </code> is returned.
     * A connection's properties are managed by the associated <code> NSConnectionInfo </code>.
     * @param name The connection name.
     * @param autoCreate Optionally create a connection based on existing connection information.
     * @return The connection.
     */
    public NSConnection getConnection(String name, boolean autoCreate) throws NSConnectionException
      {
        // First, check the internal list. If there is no existing match, then
        // look up the connection info (which may incur a disk read).
        ConnectionEntry ce = m_conns.get(name);
        // The cache holds entries only for names that were looked up and have stored info; unknown
        // names are never cached.
        if (ce == null)
          {
            // Track an entry for the name if connection info exists for it.
            NSConnectionInfo ci = getConnectionInfo(name);
            if (ci != null)
              {
                ce = new ConnectionEntry(m_type, ci);
                m_conns.put(name, ce);
              }
          }

        // With autoCreate false this returns the existing connection or null, and opens nothing.
        if (ce != null)
          {
            // Note we had a closed connection before calling getConnection
            boolean needsOpening = ce.m_conn == null;

            // Get the connection, creating it if requested
            NSConnection conn = ce.getConnection(autoCreate);

            // A new connection has been opened. Fire the event.
            if (needsOpening && ce.m_conn != null)
              {
                // Fire a connection opened event
                fireConnectionsEvent(new NSConnectionEvent(NSConnectionEvent.CONNECTION_OPENED,
                                                           ce.getName()), false);
              }

            // An opened event fires only when this call actually went from no connection to an
            // open one.
            return conn;
          }
        else
          return null;
      }

    /**
     * Closes the connection keyed to the given name.
     * If there is no current connection, no action is taken.
     * @param name The connection name.
     * @return Whether the connection was closed.
     */
    public boolean closeConnection(String name)
      {
        // Returns true when no entry exists, so a missing name counts as already closed.
        boolean result = false;
        ConnectionEntry ce = m_conns.get(name);
        if (ce != null)
          {
            result = closeConnection(ce);
            // Remove from tracked connections
            m_conns.remove(name);
          }
        else
          result = true;
        return result;
      }

    /**
     * Adds a listener.
     * @param l The listener.
     */
    public void addListener(NSConnectionsListener l)
      {
        m_listeners.add(l);
      }

    /**
     * Removes a previously added listener.
     * @param l The listener.
     */
    public void removeListener(NSConnectionsListener l)
      {
        m_listeners.remove(l);
      }

    // Adds the given connection infos to the storage.
    static void migrateConnections(Map<String, NSConnectionInfo> cis)
      {
        // Entries are added one at a time; a failure is logged and the rest still go in.
        if (cis.size() > 0)
          {

            @SuppressWarnings("rawtypes")
            oracle.dbtools.connections.Storage s = getStorage();
            for (Map.Entry<String, NSConnectionInfo> me : cis.entrySet())
              {
                try
                  {
                    s.addConnection(me.getKey(), me.getValue());
                  }
                catch (StorageException e)
                  {
                    Logger.severe(NSConnections.class, e);
                  }
              }
          }
      }

    // Fires a connection event.
    private void fireConnectionsEvent(final NSConnectionEvent event, boolean sync)
      {
        // The iterator is taken now; the list copies on write, so listeners added or removed
        // before r runs do not change who gets this event.
        final Iterator<NSConnectionsListener> iter = m_listeners.iterator();

        Runnable r = new Runnable()
          {
            public void run()
              {
                // The ids are 0 opened, 1 closed, 2 added, 3 removed, 4 modified, matching the
                // values passed at each call; an unknown id notifies no one.
                switch (event.getID())
                  {
                    case NSConnectionEvent.CONNECTION_OPENED: // opened
                      while (iter.hasNext())
                        iter.next().connectionOpened(event);
                      break;
                    case NSConnectionEvent.CONNECTION_CLOSED: // closed
                      while (iter.hasNext())
                        iter.next().connectionClosed(event);
                      break;
                    case NSConnectionEvent.CONNECTION_ADDED: // added
                      while (iter.hasNext())
                        iter.next().connectionAdded(event);
                      break;
                    case NSConnectionEvent.CONNECTION_REMOVED: // removed
                      while (iter.hasNext())
                        iter.next().connectionRemoved(event);
                      break;
                    case NSConnectionEvent.CONNECTION_MODIFIED: // modified
                      while (iter.hasNext())
                        iter.next().connectionModified(event);
                      break;
                    default:
                      break;
                  }
              }
          };

        // When sync is set, fire the events later on the Swing event thread; otherwise fire them now.
        if (sync)
          SwingUtilities.invokeLater(r);
        else
          r.run();
      }

  }
