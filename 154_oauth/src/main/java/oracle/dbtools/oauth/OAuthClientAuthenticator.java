package oracle.dbtools.oauth;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * Implements an {@link Authenticator} which gets the principal roles
 * from a remote OAUTH DB repository.
 *
 */
@Provides
public class OAuthClientAuthenticator extends OAuthClientAuthenticatorBase implements Authenticator {

    /**
     * The database connection to use for authorising the client credentials against.
     */
    private final Connection conn;

    /**
     * Instantiates a new {@code OAuthClientAuthenticator}.
     *
     * @param conn    the JDBC database connection to be used
     * @param principals a repository of role based principals
     */
    @Inject
    OAuthClientAuthenticator(Connection conn, RoleBasedPrincipals principals) {
        super(principals);
        this.conn = conn;
    }

    /**
     * Verifies the user's credential.
     *
     * @param username the name of the user
     * @param password the password of the user
     * @return {@code AuthenticationResult.valid(RoleBasedPrincipal)} if the credentials are valid
     * or {@code unknown()} otherwise.
     */
    @Override
    protected AuthenticationResult verify(String username, char[] password) {
    	
        // The statement and cursor are closed together in the finally block, so both start as null
        // for the paths that fail before they are assigned.
        CallableStatement stmt = null;
        ResultSet rs = null;

        boolean valid = false;
        try {
            // The PL/SQL block returns a cursor of role rows for the client; the identifier and
            // secret are bound as parameters, not concatenated into the call text.
            stmt = conn.prepareCall("begin ? := oauth.verify_client(p_client_identifier => ?, p_client_secret => ?); end;");

            stmt.registerOutParameter(1, OracleTypes.CURSOR);

            stmt.setString(2, username);
            // The char array becomes a String here because the JDBC setter takes a String.
            stmt.setString(3, new String(password));

            stmt.execute();

            // The OUT cursor is read through the Oracle interface because the standard
            // CallableStatement has no cursor getter.
            rs = ((OracleCallableStatement) stmt).getCursor(1);

            // A null cursor means the client was not verified; a non-null cursor with no rows
            // still counts as valid, with an empty role list.
            valid = rs != null;

            if (valid) {
                //create principal roles from the resulting resultset
                List<String> roles = new ArrayList<String>();

                while (rs.next()) {
                    // Each row must carry a "name" column; a missing column fails with
                    // SQLException and becomes a server error.
                    roles.add(rs.getString("name"));
                }

                //now create the corresponding couple 'user', 'roles'
                String[] clientRoles = roles.toArray(new String[0]);
                RoleBasedPrincipal clientPrincipal = this.clientPrincipal(username, clientRoles);

                return AuthenticationResult.valid(clientPrincipal);
            } else {
                // Unverified credentials return unknown() rather than an error, so the caller
                // decides how to respond.
                return unknown();
            }
        } catch (SQLException e) {
            // Database failures surface as an HTTP 500 server_error, not as a failed
            // authentication.
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(stmt, rs);
        }
    }

}
