package oracle.dbtools.raptor.cloud.connection;

import java.util.EventListener;

/**
 * Hears of the connections of a connection type being added, removed, changed, opened and closed.
 */
public interface CConnectionsListener extends EventListener {
  void connectionAdded(CConnectionEvent connectionEvent);

  void connectionRemoved(CConnectionEvent connectionEvent);

  void connectionModified(CConnectionEvent connectionEvent);

  void connectionOpened(CConnectionEvent connectionEvent);

  void connectionClosed(CConnectionEvent connectionEvent);
}
