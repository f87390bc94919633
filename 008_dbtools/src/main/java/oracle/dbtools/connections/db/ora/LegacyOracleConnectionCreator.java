package oracle.dbtools.connections.db.ora;

/**
 * The Oracle connection creator of the older creator API, the one the IDE's database providers
 * keep by subtype (oracle.jdeveloper.db.adapter.DatabaseProvider): its URL from the connection's
 * properties, its JDBC properties, its choice of what is stored encrypted.
 */
public class LegacyOracleConnectionCreator extends oracle.jdeveloper.db.adapter.OracleConnectionCreator {
}
