package oracle.dbtools.raptor.dialogs;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Turns a database error into the message shown for it (null leaves the error to the built-in
 * formatting); registered with SQLErrorDialog.registerScrubber.
 */
public interface SQLExceptionScrubber {
  String getMessage(String connName, SQLException e);

  /** The message for an error met running the given SQL; by default as without it. */
  default String getMessage(String connName, String sql, SQLException e) {
    return getMessage(connName, e);
  }

  /** The message for an error met on the given connection; by default that of its name. */
  default String getMessage(Connection conn, String connName, SQLException e) {
    return getMessage(connName, e);
  }
}
