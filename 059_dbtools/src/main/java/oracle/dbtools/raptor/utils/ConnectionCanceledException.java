/*
 * A SQLException with a localized message, marked as a cancel through CancelExceptionType.
 */
package oracle.dbtools.raptor.utils;

import java.sql.SQLException;

public class ConnectionCanceledException extends SQLException
  implements CancelExceptionType {
  public ConnectionCanceledException() {
    super(ConnectionMessages.getString("CONNECTION_CANCELED_BY_USER"));
  }
}
