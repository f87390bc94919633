/*
 * Gives every NSConnectionsListener callback an empty body, so a subclass overrides only the
 * events it needs.
 */
package oracle.dbtools.raptor.onsd.connection;

/**
 * Empty implementation of <code> NSConnectionsListener </code>.
 * 
 */
public class NSConnectionsAdapter implements NSConnectionsListener
  {

    public void connectionAdded(NSConnectionEvent event)
      {
      }

    public void connectionRemoved(NSConnectionEvent event)
      {
      }

    public void connectionModified(NSConnectionEvent event)
      {
      }

    /**
     * Runs on the caller's thread, not the Swing event thread.
     */
    public void connectionOpened(NSConnectionEvent event)
      {
      }

    public void connectionClosed(NSConnectionEvent event)
      {
      }

  }
