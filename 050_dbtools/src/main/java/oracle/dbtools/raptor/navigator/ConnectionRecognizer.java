package oracle.dbtools.raptor.navigator;

import java.sql.Connection;

/**
 * Tells whether a connection is one of the kinds an extension shows in its navigator: the
 * connection's info, or null when the recognizer does not know it.
 */
public interface ConnectionRecognizer {
    ConnectionInfo createConnectionInfo(String name, Connection conn);
}
