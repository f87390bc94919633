/*
 * Describes the session behind a JDBC connection: its driver connection type, Oracle container
 * kind, container name and session user. From these it derives whether the connection may switch
 * containers, proxy to other schemas, look up schema metadata or resolve schemas. The static
 * descriptor method builds one by querying the session's userenv context, and falls back to a
 * non-container description when that query fails. The schema method derives a sibling descriptor
 * for another schema or container. All fields are final, and connections of type OTHER get one
 * shared non-Oracle descriptor without any query.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

public class ConnectionDescriptor {

    private final String container;
    private final boolean containerSwitchDisabled;
    private final OracleConnectionType oracleType;
    private final String schema;
    private final boolean supportsMetadataLookup;
    private final ConnectionType type;

    /**
     * @param type connection type
     * @param oracleType type of Oracle on the other end of the connection
     * @param container container name (if available)
     * @param schema schema associated with the connection
     */
    ConnectionDescriptor(ConnectionType type, OracleConnectionType oracleType, String container, String schema) {
        // Derives metadata lookup from the Oracle type and schema, and leaves container switching
        // enabled.
        this(type, oracleType, container, schema, supportsMetadataLookup(oracleType, schema), false);
    }

    ConnectionDescriptor(ConnectionType type, OracleConnectionType oracleType, String container, String schema,
            boolean containerSwitchDisabled) {
        this(type, oracleType, container, schema, supportsMetadataLookup(oracleType, schema), containerSwitchDisabled);
    }

    /**
     * Stores every value as given, so a caller passing supportsMetadataLookup directly bypasses
     * the derivation rule in supportsMetadataLookup(oracleType, schema).
     */
    ConnectionDescriptor(ConnectionType type, OracleConnectionType oracleType, String container, String schema,
            boolean supportsMetadataLookup, boolean containerSwitchDisabled) {
        this.type = type;
        this.oracleType = oracleType;
        this.container = container;
        this.schema = schema;
        this.supportsMetadataLookup = supportsMetadataLookup;
        this.containerSwitchDisabled = containerSwitchDisabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        ConnectionDescriptor other = (ConnectionDescriptor)obj;

        if (this.container == null) {
            if (other.container != null)
                return false;
        } else if (!this.container.equals(other.container))
            return false;

        if (this.oracleType != other.oracleType)
            return false;

        if (this.schema == null) {
            if (other.schema != null)
                return false;
        } else if (!this.schema.equals(other.schema))
            return false;

        if (this.type != other.type)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;

        result = prime * result + (this.container == null ? 0 : this.container.hashCode());
        result = prime * result + (this.oracleType == null ? 0 : this.oracleType.hashCode());
        result = prime * result + (this.schema == null ? 0 : this.schema.hashCode());
        result = prime * result + (this.type == null ? 0 : this.type.hashCode());

        return result;
    }

    /**
     * Create a connection descriptor for a new schema and/or container, keeping the current values where the
     * identifier does not specify them.
     *
     * @param id
     *            capable of identifying the new schema.
     * @return new connection descriptor
     */
    public ConnectionDescriptor schema(DataSourceIdentifier id) {
        final String container = id.container() == null
                ? this.container
                : id.container();
        final String schema = id.schema() == null
                ? this.schema
                : id.schema();
        // The Oracle type is recomputed from the merged container, so a current null container
        // with an identifier container of "SALES" becomes PDB. The metadata lookup flag is copied
        // unchanged rather than recomputed.
        final OracleConnectionType oracleType = OracleConnectionType.type(container);
        final boolean supportsMetadataLookup = this.supportsMetadataLookup;

        return new ConnectionDescriptor(type, oracleType, container, schema, supportsMetadataLookup,
                containerSwitchDisabled);
    }

    public String defaultDBARole() {
        return oracleType.defaultDBARole();
    }

    /**
     * @return true if the connection may be switched to a different container.
     */
    public boolean supportsContainerSwitch() {
        if (containerSwitchDisabled) {
            // container switch disabled by configuration
            return false;
        }
        // EMULATOR defers to the Oracle type alone, and OTHER never switches. Every other type
        // also needs the schema to equal "ORDS_PUBLIC_USER" exactly, including case, so the
        // database must be a CDB connected as that user.
        switch (type) {
            case EMULATOR:
                return oracleType.supportsContainerSwitch();
            case OTHER:
                // unsupported
                return false;
            default:
                return oracleType.supportsContainerSwitch() && ORDS_PUBLIC_USER.equals(schema);
        }
    }

    public boolean supportsMetadataLookup() {
        return supportsMetadataLookup;
    }

    /**
     * @return true if the connection can proxy to other schemas
     */
    public boolean supportsSchemaProxy() {
        // EMULATOR always qualifies. Other types need their own proxy support plus a schema
        // matching "ORDS_PUBLIC_USER" exactly, including case.
        return ConnectionType.EMULATOR == type || (type.supportsSchemaProxy() && ORDS_PUBLIC_USER.equals(schema));
    }

    /**
     * @return true if the user has proxy rights and can switch to other schemas.
     */
    public boolean supportsSchemaResolution() {
        // Matching here ignores case. APEX_LISTENER resolves on any Oracle type, CDB included,
        // while ORDS_PUBLIC_USER resolves only on a PDB or non-container database; every other
        // schema gets false.
        if (APEX_LISTENER.equalsIgnoreCase(schema)) {
            return OracleConnectionType.NON_ORACLE != oracleType;
        }
        if (ORDS_PUBLIC_USER.equalsIgnoreCase(schema)) {
            return OracleConnectionType.PDB == oracleType || OracleConnectionType.NON_CONTAINER == oracleType;
        }

        return false;
    }


    @Override
    public String toString() {
        // Null fields are omitted and the two flags never appear; with a null type, the text ends
        // with ", ]".
        final StringBuilder builder = new StringBuilder();

        builder.append("ConnectionDescriptor [");
        if (this.container != null) {
            builder.append("container=");
            builder.append(this.container);
            builder.append(", ");
        }
        if (this.oracleType != null) {
            builder.append("oracleType=");
            builder.append(this.oracleType);
            builder.append(", ");
        }
        if (this.schema != null) {
            builder.append("schema=");
            builder.append(this.schema);
            builder.append(", ");
        }
        if (this.type != null) {
            builder.append("type=");
            builder.append(this.type);
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * @param conn JDBC connection
     * @param conf configuration, may be null
     * @return new connection descriptor for the connection
     */
    public static ConnectionDescriptor descriptor(Connection conn, Configuration conf) {
        // Read before any query so that successful descriptors carry the configured flag; the
        // failure fallbacks below force switching off regardless.
        final boolean containerSwitchDisabled = isContainerSwitchDisabled(conf);
        final ConnectionType type = ConnectionType.type(conn);

        if (ConnectionType.OTHER == type) {
            return nonOracle();
        }

        // One round trip reads the container name and the session user. A null con_name maps to
        // NON_CONTAINER, "CDB$ROOT" maps to CDB, and any other name maps to PDB.
        final String userEnvSql = "select " + "sys_context('userenv', 'con_name') con_name, "
                + "sys_context('userenv', 'session_user') user_name from dual";
        try {
            try (final PreparedStatement stmt = conn.prepareStatement(userEnvSql)) {
                try (final ResultSet rs = stmt.executeQuery()) {
                    rs.next();

                    final String container = rs.getString(1);
                    final String schema = rs.getString(2);
                    final OracleConnectionType oracleType = OracleConnectionType.type(container);
                    final boolean supportsMetadataLookup = supportsMetadataLookup(oracleType, schema);

                    return new ConnectionDescriptor(type, oracleType, container, schema, supportsMetadataLookup,
                            containerSwitchDisabled);
                }
            }
        } catch (final SQLException e) {
            // Only this specific error code triggers a retry that omits con_name; any other SQL
            // error goes straight to the final fallback.
            if (INVALID_USERENV_PARAMETER == e.getErrorCode()) {
                // con_name is not available, treat as a non container database
                try {
                    final String sessionUserSql = "select sys_context('userenv', 'session_user') user_name from dual";

                    try (final PreparedStatement stmt = conn.prepareStatement(sessionUserSql)) {
                        try (final ResultSet rs = stmt.executeQuery()) {
                            rs.next();

                            final String schema = rs.getString(1);
                            final boolean supportsSchemaMetadataLookup = supportsMetadataLookup(
                                    OracleConnectionType.NON_CONTAINER, schema);

                            return new ConnectionDescriptor(type, OracleConnectionType.NON_CONTAINER, null, schema,
                                    supportsSchemaMetadataLookup, containerSwitchDisabled);
                        }
                    }
                } catch (final SQLException unexpected) {
                    // If the retry also fails, the result is non-container with no schema, no
                    // metadata lookup and switching disabled; the exception is dropped.
                    return new ConnectionDescriptor(type, OracleConnectionType.NON_CONTAINER, null, null, false, true);
                }
            }

            // Any other SQL error gives the same degraded descriptor rather than propagating, so
            // callers always receive a descriptor.
            return new ConnectionDescriptor(type, OracleConnectionType.NON_CONTAINER, null, null, false, true);
        }
    }
    private static boolean supportsMetadataLookup(OracleConnectionType oracleType, String schema) {
        // Both conditions must hold and the schema check ignores case. For example,
        // "ords_public_user" gives true on a PDB but false on a CDB.
        return oracleType.supportsSchemaLookup() && ORDS_PUBLIC_USER.equalsIgnoreCase(schema);
    }

    private static boolean isContainerSwitchDisabled(Configuration conf) {
        // Any value for db.serviceNameSuffix disables switching, because targets are then
        // addressed by service name instead. A null configuration leaves switching enabled.
        return conf == null ? false : conf.get("db.serviceNameSuffix") != null;
    }
    /**
     * @return a descriptor for an unknown, not Oracle connection
     */
    public static ConnectionDescriptor nonOracle() {
        return NON_ORACLE;
    }
    /**
     * One shared instance with type OTHER, a null container and schema, no metadata lookup and
     * switching disabled. It is safe to share because all fields are final.
     */
    private static final ConnectionDescriptor NON_ORACLE = new ConnectionDescriptor(ConnectionType.OTHER,
            OracleConnectionType.NON_ORACLE, null, null, false, true);

    /**
     * Kind of Oracle database the session is attached to, derived from the container name by
     * type(String).
     */
    public static enum OracleConnectionType {
        /**
         * Container database
         */
        CDB,

        /**
         * Standalone database
         */
        NON_CONTAINER,

        /**
         * Non-Oracle connection
         */
        NON_ORACLE,

        /**
         * Pluggable database
         */
        PDB;


        /**
         * @return true if the connection can switch to a different container (external to the current session).
         */
        public boolean supportsContainerSwitch() {
            // Only the root container can move a session to another container.
            return CDB == this;
        }

        /**
         * @return true if the underlying database supports looking up for schemas
         */
        public boolean supportsSchemaLookup() {
            // Schema lookup is possible on a standalone database or inside a PDB, not from the
            // root.
            return NON_CONTAINER == this || PDB == this;
        }

        public String defaultDBARole() {
            // Returns the DBA role name for this database kind; NON_CONTAINER and NON_ORACLE both
            // get "DBA".
            switch (this) {
            case PDB:
                return "PDB_DBA";
            case CDB:
                return "CDB_DBA";
            default:
                return "DBA";
            }
        }

        static OracleConnectionType type(String containerName) {
            // Checked before the null test; equalsIgnoreCase returns false for null, so null still
            // reaches NON_CONTAINER. For example, "cdb$root" gives CDB and "HR_PDB" gives PDB.
            if ("CDB$ROOT".equalsIgnoreCase(containerName)) {
                return CDB;
            }
            if (containerName == null) {
                return NON_CONTAINER;
            }
            return PDB;
        }
    }

    /**
     * Schema names used by the capability checks; some checks compare them exactly and others
     * ignore case.
     */
    static final String ORDS_PUBLIC_USER = "ORDS_PUBLIC_USER";
    static final String APEX_LISTENER = "APEX_LISTENER";
    /**
     * Driver error code that selects the retry without con_name in descriptor(Connection,
     * Configuration).
     */
    private static final int INVALID_USERENV_PARAMETER = 2003;
}
