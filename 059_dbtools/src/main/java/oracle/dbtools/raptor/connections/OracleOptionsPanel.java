package oracle.dbtools.raptor.connections;

/**
 * A page of further options that an Oracle connection type's page ({@link OracleConnectionTypePanel})
 * offers beside its own fields.
 */
public interface OracleOptionsPanel {
}
