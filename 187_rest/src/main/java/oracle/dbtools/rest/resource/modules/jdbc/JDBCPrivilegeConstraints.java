/*
 * Looks up one privilege by name over an optional database connection and turns it into an
 * authorization constraint. privilege() binds the name into STMT, reads the first matching row,
 * drains that row's nested roles cursor into a list of role names, builds a Privilege annotation
 * through the injected Annotations builder and wraps it in an AnnotationPrivilegeConstraint. It
 * returns null when there is no connection, no matching row, or a syntax error on a non-Oracle
 * connection. Any other SQL error is turned into the exception from
 * JDBCServletResponseExceptions.handle.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.auth.privileges.AnnotationPrivilegeConstraint;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class JDBCPrivilegeConstraints {    
	private final Annotations annotations;
    private final Connection conn;

    /**
     * The roles column is a nested cursor, so each privilege row carries its role names as a
     * ResultSet of its own; the single bind parameter is the privilege name.
     */
    private static final String STMT = "select p.name, cursor(select r.name from user_ords_roles r, user_ords_privilege_roles pr where pr.privilege_id = p.id and r.id = pr.role_id) roles from user_ords_privileges p where p.name = ?"; 
 
 	@Inject
	JDBCPrivilegeConstraints(@Optional Connection conn, Annotations annotations) {
		this.conn = conn;
		this.annotations = annotations;
	}
   	
   	public AuthorizationConstraint privilege(String name){
        if (conn == null) {
            return null;
        }
         PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(STMT);
            ps.setString(1, name);
            
            rs = ps.executeQuery();
            // Only the first row is read; if several privileges share the name, the rest are
            // ignored.
            if (!rs.next()) {
                return null;
            }
            String privilegeName = rs.getString("name");
            List<String> roles = new ArrayList<>();
            ResultSet privilegeRoles = null;
            try {
                // The nested cursor is closed in its own finally before the outer result set, and
                // a null cursor just leaves the role list empty.
                privilegeRoles = (ResultSet)rs.getObject("roles");
                if (privilegeRoles != null) {
	                while (privilegeRoles.next()) {
	                    String roleName = privilegeRoles.getString("name");
	                    // Null role names are skipped, so the roles array never holds null.
	                    if (roleName != null) {
	                        roles.add(roleName);
	                    }
	                }
	            }
            }
            finally {
                Closeables.close(privilegeRoles);
            }
            Privilege privilege = annotations.create(Privilege.class).
                property("name", privilegeName).
                property("roles", roles.toArray(new String[roles.size()])).
                build();
            AuthorizationConstraint constraint = new AnnotationPrivilegeConstraint(privilege);
            return constraint;
        }
        catch (SQLException e) {
            // On a non-Oracle database a syntax error means no match is possible.
            if (e instanceof SQLSyntaxErrorException && !ConnectionType.ORACLE.matches(conn)) {
                return null;
            }
            throw JDBCServletResponseExceptions.handle(e);
        }
        finally {
            // Runs on every path, including the early null return when no row matches.
            Closeables.close(rs, ps);
        }
 	}
}
