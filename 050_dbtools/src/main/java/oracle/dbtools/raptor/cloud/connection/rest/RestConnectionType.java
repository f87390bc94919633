package oracle.dbtools.raptor.cloud.connection.rest;

import oracle.dbtools.http.SessionType;

/**
 * Connections to the REST development service of a REST data services server.
 */
public final class RestConnectionType extends SessionType {
  private static final RestConnectionType INSTANCE = new RestConnectionType();

  private RestConnectionType() {
    super("rest", "REST Development");
  }

  public static RestConnectionType getInstance() {
    return INSTANCE;
  }
}
