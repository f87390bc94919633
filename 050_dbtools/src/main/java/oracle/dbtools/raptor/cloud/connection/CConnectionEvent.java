package oracle.dbtools.raptor.cloud.connection;

import java.util.EventObject;

/**
 * A change to one named connection of a connection type.
 */
public class CConnectionEvent extends EventObject {
  private final String connectionName;

  public CConnectionEvent(Object source, String connectionName) {
    super(source);
    this.connectionName = connectionName;
  }

  public String getConnectionName() {
    return connectionName;
  }
}
