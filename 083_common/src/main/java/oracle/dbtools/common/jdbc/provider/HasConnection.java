/*
 * Exposes one way to obtain a JDBC connection, which may fail with SQLException.
 */
package oracle.dbtools.common.jdbc.provider;

import java.sql.Connection;
import java.sql.SQLException;

public interface HasConnection {

	Connection getConnection() throws SQLException;
}
