package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Told of database errors; a listener that handles one returns true (e.g. it reconnected).
 */
public interface SQLExceptionListener {
  boolean handleSQLError(Connection connection, SQLException exception);

  boolean handleSQLError(String connectionName, SQLException exception);
}
