package oracle.dbtools.raptor.connections;

import java.util.Collections;
import java.util.List;

/**
 * How a connection to an Oracle database is described: its connection's
 * <code>OracleConnectionType</code> property holds the name of one of these.
 */
public enum OracleConnectionType {
    BASIC, TNS, LDAP, ADVANCED, BEQUEATH, CLOUD, SSH;

    /** The processor of the kinds that add nothing of their own (no kind here has one of its own). */
    private static final OracleConnectionProcessor PLAIN = new OracleConnectionProcessor();

    /** The processor of the connections of the named type (a connection naming none is BASIC). */
    public static OracleConnectionProcessor getConnectionProcessor(String name) {
        return PLAIN;
    }

    /** The processors of all the types. */
    public static List<OracleConnectionProcessor> getConnectionProcessors() {
        return Collections.singletonList(PLAIN);
    }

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
