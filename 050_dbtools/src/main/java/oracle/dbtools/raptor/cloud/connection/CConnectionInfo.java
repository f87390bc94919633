package oracle.dbtools.raptor.cloud.connection;

import java.net.URI;

import oracle.dbtools.http.SessionInfo;

/**
 * A cloud service connection's details: its name, the server's root (where it authenticates), the
 * root of its service's requests and the user.
 */
public class CConnectionInfo extends SessionInfo {
  public CConnectionInfo(final SessionInfo info) {
    super(info.getName(), info.getRoot(), info.getServiceRoot() != null ? info.getServiceRoot() : info.getRoot(),
        info.getUser(), info.getPassword());
  }

  public URI getServerRoot() {
    return getRoot();
  }

  public String getUsername() {
    return getUser();
  }
}
