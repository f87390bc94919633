/*
 * Checks a schema by opening a connection from its factory and running a SQL block loaded from
 * check_schema.sql, with the administrator role name as its one input. Three integer out
 * parameters become the ORDS-enabled, DBA-role and prohibited-user flags. Unless the user is
 * prohibited, a RoleBasedPrincipal for the schema is built from the first two flags. The result is
 * returned as a SchemaStatus of final fields.
 */
package oracle.dbtools.common.jdbc.auth;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.Text;

public class JDBCSchemaChecker {

    public static final String DEFAULT_NON_CONTAINER_ROLE = "DBA";
    public static final String DEFAULT_CONTAINER_ROLE = "PDB_DBA";

    public static class SchemaStatus {

        public final boolean hasDBARole;
        public final boolean ordsEnabled;
        public final RoleBasedPrincipal principal;
        public final boolean prohibitedUser;

        SchemaStatus(boolean ordsEnabled, boolean hasDBARole,
                boolean prohibitedUser, RoleBasedPrincipal principal) {
            this.ordsEnabled = ordsEnabled;
            this.hasDBARole = hasDBARole;
            this.prohibitedUser = prohibitedUser;
            this.principal = principal;
        }
    }

    private static final String CHECK_CONN_STMT = Text.load(
            JDBCSchemaChecker.class, "check_schema.sql");

    private final String administratorRoleName;
    private final RoleBasedPrincipals principals;
    private final SchemaConnectionFactory schema;

    public JDBCSchemaChecker(RoleBasedPrincipals principals, SchemaConnectionFactory schema,
            String administratorRoleName) {
        this.principals = principals;
        this.schema = schema;
        this.administratorRoleName = administratorRoleName;
    }

    public SchemaStatus check() throws SQLException {
        ConnectionDescriptor descriptor = schema.connectionDescriptor();
        // With no configured role, the connection descriptor's default DBA role is passed to the
        // query instead.
        String administratorRoleName =  this.administratorRoleName == null
                                      ? descriptor.defaultDBARole()
                                      : this.administratorRoleName;

        // The statement and the connection are closed when the block ends, after the out
        // parameters have been read.
        try (
                Connection conn = schema.getConnection();
                CallableStatement stmt = checkConnectionStatement(conn, administratorRoleName);
                ) {
            // Any positive value counts as true, e.g. 1 or 2 give true, while 0 or a negative
            // value give false.
            boolean ordsEnabled = 0 < stmt.getInt(2);
            boolean dba = 0 < stmt.getInt(3);
            boolean prohibitedUser = 0 < stmt.getInt(4);
            RoleBasedPrincipal principal = prohibitedUser ? null : principal(schema, ordsEnabled, dba);
            return new SchemaStatus(ordsEnabled, dba, prohibitedUser, principal);
        }
    }

    /**
     * The statement is executed before it is returned, so callers only read parameters 2 to 4 and
     * own closing it; protected so subclasses can swap the call.
     */
    protected CallableStatement checkConnectionStatement(Connection conn, String administratorRoleName) throws SQLException {
        CallableStatement stmt = conn.prepareCall(CHECK_CONN_STMT);

        stmt.setString(1, administratorRoleName);
        stmt.registerOutParameter(2, Types.INTEGER);
        stmt.registerOutParameter(3, Types.INTEGER);
        stmt.registerOutParameter(4, Types.INTEGER);
        stmt.execute();
        return stmt;
    }

    private RoleBasedPrincipal principal(SchemaConnectionFactory schema, boolean ordsEnabled, boolean hasDBARole) {
        RoleBasedPrincipal.Builder principal = principals.builder(schema.id().schema());
        // SQL Developer is granted only to ORDS-enabled schemas, and SQL Administrator only when
        // the schema is both ORDS-enabled and holds the DBA role; a DBA schema without ORDS gets a
        // principal with neither role.
        if (ordsEnabled) {
            principal.add("SQL Developer");
        if (hasDBARole) {
            principal.add("SQL Administrator");
        }
       }
        RoleBasedPrincipal schemaPrincipal = principal.build();
        return schemaPrincipal;
    }
}
