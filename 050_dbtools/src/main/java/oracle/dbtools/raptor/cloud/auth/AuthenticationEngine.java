package oracle.dbtools.raptor.cloud.auth;

import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;
import oracle.dbtools.raptor.cloud.connection.Client;

/**
 * Gets a connection's authentication from its cloud service: at first (asking the user for the
 * credentials) and again when the service no longer takes the one it has.
 */
public interface AuthenticationEngine {
  /** Called once with the client whose requests the engine sends. */
  void init(Client client);

  Authentication authenticate(CConnectionInfo conn) throws AuthenticationFailedException;

  Authentication reauthenticate(Authentication authentication, CConnectionInfo conn) throws AuthenticationFailedException;
}
