package oracle.dbtools.raptor.cloud.connection;

/**
 * A {@link CConnectionsListener} that ignores every event; listeners override what they hear.
 */
public class CConnectionsAdapter implements CConnectionsListener {
  public void connectionAdded(CConnectionEvent connectionEvent) {
  }

  public void connectionRemoved(CConnectionEvent connectionEvent) {
  }

  public void connectionModified(CConnectionEvent connectionEvent) {
  }

  public void connectionOpened(CConnectionEvent connectionEvent) {
  }

  public void connectionClosed(CConnectionEvent connectionEvent) {
  }
}
