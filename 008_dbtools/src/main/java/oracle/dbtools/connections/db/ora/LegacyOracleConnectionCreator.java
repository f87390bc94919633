package oracle.dbtools.connections.db.ora;

import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.raptor.connections.OracleConnectionType;

/**
 * The Oracle connection creator of the older creator API, the one the IDE's database providers
 * keep by subtype (oracle.jdeveloper.db.adapter.DatabaseProvider): its URL from the connection's
 * properties (as its Oracle connection type's processor resolves it), its JDBC properties, its
 * choice of what is stored encrypted.
 */
public class LegacyOracleConnectionCreator extends oracle.jdeveloper.db.adapter.OracleConnectionCreator {
  @Override
  public String getConnectionURL(Properties props) throws SQLException {
    return OracleConnectionType.getConnectionProcessor(props.getProperty("OracleConnectionType")) //$NON-NLS-1$
        .getConnectionURL(super.getConnectionURL(props), props);
  }
}
