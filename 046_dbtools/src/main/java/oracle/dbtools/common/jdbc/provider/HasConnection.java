/*
 * Supplies a JDBC connection on demand, reporting failures as SQLException.
 */
package oracle.dbtools.common.jdbc.provider;

import java.sql.Connection;
import java.sql.SQLException;

public interface HasConnection {
	
	Connection connection() throws SQLException;
}
