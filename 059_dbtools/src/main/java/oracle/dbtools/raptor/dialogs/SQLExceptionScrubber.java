package oracle.dbtools.raptor.dialogs;

import java.sql.SQLException;

/**
 * Turns a database error into the message shown for it (null leaves the error to the built-in
 * formatting); registered with SQLErrorDialog.registerScrubber.
 */
public interface SQLExceptionScrubber {
  String getMessage(String connName, SQLException e);
}
