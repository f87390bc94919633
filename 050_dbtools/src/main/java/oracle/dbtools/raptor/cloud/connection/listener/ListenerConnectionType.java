package oracle.dbtools.raptor.cloud.connection.listener;

import oracle.dbtools.http.SessionType;

/**
 * Connections to the administration service of a REST data services server (the listener).
 */
public final class ListenerConnectionType extends SessionType {
  private static final ListenerConnectionType INSTANCE = new ListenerConnectionType();

  private ListenerConnectionType() {
    super("listener", "REST Data Services Administration");
  }

  public static ListenerConnectionType getInstance() {
    return INSTANCE;
  }
}
