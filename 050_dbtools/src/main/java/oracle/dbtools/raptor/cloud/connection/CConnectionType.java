package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;

import org.apache.http.HttpRequest;

/**
 * A kind of cloud service connection: its connections are kept apart under its id, and it adds
 * what its service asks of each authentication request.
 */
public abstract class CConnectionType extends SessionType {
  protected CConnectionType(final String id, final String name) {
    super(id, name);
  }

  /** Adds the type's headers to an authentication request; none by default. */
  public void signRequest(final HttpRequest request) throws AuthenticationFailedException {
  }
}
