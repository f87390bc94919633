package oracle.dbtools.raptor.connections;

/**
 * How a connection to an Oracle database is described: its connection's
 * <code>OracleConnectionType</code> property holds the name of one of these.
 */
public enum OracleConnectionType {
    BASIC, TNS, LDAP, ADVANCED, BEQUEATH, CLOUD;

    /** The type of that name, or null. */
    public static OracleConnectionType findType(String name) {
        for (OracleConnectionType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
