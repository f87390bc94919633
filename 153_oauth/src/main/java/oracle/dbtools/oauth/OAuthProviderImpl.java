/*
 * Stores and checks OAuth 2.0 clients, approvals, sessions and tokens over one JDBC Connection, by
 * calling functions in the OAUTH PL/SQL package and querying user_ords_* views. Client lookups
 * read one row, check its required columns, map the text columns onto enums and then load the
 * client's scopes and roles through setClientScopes. Approval lookups map the stored status text
 * onto Status and call removeInvalidApproval, which throws invalidGrant when the database reports
 * the approval's privileges as no longer valid. After consent, setBearerTokenAndRedirect stores a
 * session with fresh tokens and ends the request by throwing a RedirectException to the client's
 * redirect URI. accessGranted and sessionAndApprovalByToken later turn those tokens back into a
 * principal or a session.
 */
package oracle.dbtools.oauth;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Forms;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.Readers;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * Every method works on the single injected Connection. The writing methods commit on it, so any
 * other uncommitted work on that connection is committed at the same time.
 */
@Provides
public class OAuthProviderImpl implements OAuthProvider {

    /**
     * Shared by all calls. Each method closes its own statements and result sets, but the
     * connection itself is never closed in this class.
     */
    private final Connection conn;
    private final Log LOG;
    /**
     * Converts between a RoleBasedPrincipal and the text stored as session state.
     * createUserSession writes it with toString and accessGranted reads it back with fromString,
     * so both sides must use the same format.
     */
    private final RoleBasedPrincipals principals;
    /**
     * Factory that setClientScopes uses to build each Scope from a privilege row and its role
     * names.
     */
    private final Scopes scopes;
    /**
     * The well-known out-of-band redirect value for native OAuth 2.0 clients. redirectUri replaces
     * it with the relative path oauth2/native.
     */
    private static final String NATIVE_CLIENT_REDIRECT = "urn:ietf:wg:oauth:2.0:oob";

    @Inject
    public OAuthProviderImpl(Connection conn, Log log, RoleBasedPrincipals principals, Scopes scopes) {
        this.conn = conn;
        this.LOG = log;
        this.principals = principals;
        this.scopes = scopes;
    }

    /**
     * Validates the bearer token against a user's active remote session. The session state is used to construct
     * a RoleBasedPrincipal.
     * @param bearerToken
     * @return RoleBasedPrincipal if the bearer is mapped to an active remote session, null otherwise.
     */
    @Override
    public RoleBasedPrincipal accessGranted(final String bearerToken) {
        CallableStatement call = null;
        ClobReader reader = null;
        String sessionState = null;
        try {
            // A null token yields null rather than an error. An empty string is still sent to the
            // database.
            if (bearerToken == null) {
                return null;
            } else {
                // Runs before the state lookup and throws invalidClient if the approval behind
                // this token is no longer valid. A token whose approval has lapsed therefore fails
                // here instead of returning null.
                validateApprovalFromBearer(bearerToken);
                // The function returns the session state as a CLOB. A null CLOB leaves
                // sessionState null, and both that case and an empty string mean there is no
                // active session.
                call = conn.prepareCall("begin ? := OAUTH.STATE_FROM_BEARER(p_bearer_token => ?); end;");
                call.registerOutParameter(1, Types.CLOB);
                call.setString(2, bearerToken);
                call.execute();
                Clob clob = call.getClob(1);
                if (clob != null){
                    reader = new ClobReader(clob);
                    sessionState = StreamCopy.string(reader);
                }
                if (nullOrEmpty(sessionState)) {
                    return null;
                }
                // Parses the same text that createUserSession stored through principals.toString.
                RoleBasedPrincipal principal = principals.fromString(sessionState);
                return principal;
            }

        } catch (SQLException e) {
            // SQL and read failures both become an OAuth server error. The finally block still
            // closes the reader and the call.
            throw OAuthException.serverError(e);
        } catch (IOException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(reader, call);
        }
    }

    private void validateApprovalFromBearer(final String bearerToken) {
        CallableStatement call = null;
        try {
            // The function answers with text, not a SQL boolean, so the result is read as VARCHAR
            // and parsed below.
            call = conn.prepareCall("begin ? := OAUTH.BEARER_APPROVAL_VALID(?); end;");
            call.registerOutParameter(1, Types.VARCHAR);
            call.setString(2, bearerToken);
            call.execute();

            String rawBool = call.getString(1);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Approval still valid: " + rawBool);
            }
            // Boolean.parseBoolean is true only for "true", ignoring case. A null result, "Y" or
            // "1" all count as invalid and end in invalidClient.
            Boolean stillValid = Boolean.parseBoolean(rawBool);
            if (!stillValid) {
                throw OAuthException.invalidClient(true);
            }
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(call);
        }
    }

    /**
     * Called at the end of a successful OAuth flow. Creates a user session, and either redirect to the client with
     * an authorization code, or redirect with the bearer token.
     * @param req
     * @param ar
     * @param dbClient
     * @param principal
     */
    @Override
    public void setBearerTokenAndRedirect(HttpServletRequest req, OAuthApproval ar, OAuthClient dbClient, RoleBasedPrincipal principal) {
        AccessTokens accessTokens = null;
        // Clients registered for the TOKEN response type receive the access token directly. Any
        // other response type, including UNKNOWN, is given an authorization code.
        if (dbClient.responseType.equals(ResponseType.TOKEN)) {
            accessTokens = AccessTokens.accessTokenOnly();
        } else {
            accessTokens = AccessTokens.authorizationCode();
        }
        // The session and its tokens are stored and committed before the redirect. This lets the
        // code or token resolve as soon as the client uses it.
        BigDecimal sessionId = createUserSession(ar, accessTokens, principal);
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("Created OAuth2 user session: " + sessionId + " for approval request: " + ar);
        }
        // The client's own state request parameter is echoed back unchanged, so the client can
        // match the response to its request.
        redirectToClient(accessTokens, req.getParameter("state"), dbClient);
    }

    /**
     * Called as the last step of a successful OAuth 2.0 flow.
     * If the accessTokens have a separate authorization code token, redirection to the client contains the auth code
     * and state.
     * The bearer token, refresh token, their expiry time and state are returned in the redirected client URI in the
     * case where an auth code token is not generated.
     *
     * @param accessTokens
     * @param state
     * @param client
     */
    private void redirectToClient(AccessTokens accessTokens, String state, final OAuthClient client) {

        // A List keeps the parameters in insertion order: code or token fields first, then state
        // last.
        List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        // In the code flow only the code is sent, and the tokens stay in the session until the
        // code is exchanged. Otherwise the token, its type, lifetime and optional refresh token go
        // straight to the client.
        if (accessTokens.isAuthorizationCode()) {
            parameters.add(Pair.pair("code", accessTokens.authCodeToken()));
        } else {
            parameters.add(Pair.pair("token_type", "bearer"));
            parameters.add(Pair.pair("access_token", accessTokens.accessToken()));
            // expires_in is accessDuration written as a decimal string, for example 3600 becomes
            // "3600".
            parameters.add(Pair.pair("expires_in", Long.toString(accessTokens.accessDuration())));

            // If the client did not request a refresh token, it should not be returned.
            if (accessTokens.hasRefreshToken()) {
                parameters.add(Pair.pair("refresh_token", accessTokens.refreshToken()));
            }
        }
        // The state parameter is omitted when the client sent none or an empty value.
        if (!nullOrEmpty(state)) {
            parameters.add(Pair.pair("state", state));
        }
        String redirectUri = redirectUri(client);
        try {
            // isIndirectToken chooses the hash fragment instead of the query string for the
            // parameters.
            redirect(accessTokens.isIndirectToken(), redirectUri, parameters);
        } catch (IOException e) {
            LOG.warning(e);
            // A write failure is logged and turned into a server error that is itself redirected.
            // Here the fragment choice is based on the client's response type rather than on the
            // token kind.
            throw OAuthException.serverError(null)
                    .redirect(client.responseType == ResponseType.TOKEN,
                            redirectUri,
                            state
                    );
        }
    }

    /**
     * Redirect to any external client (web application) or to native client with OOB redirect uri.
     *
     * @param useFragment   true causes the parameters to be added to the hash fragment; false to the
     *                      query component.
     * @param redirectUri   Redirect URI of the client
     * @param parameters A list of parameters to be added. Values are included exactly as specified
     *                      (no further encoding is performed). N.B. some servers add parameters to the
     *                      end of the existing parameters and hence position is important, so use a
     *                      List rather than a Map to ensure consistent ordering.
     * 
     * @throws IOException If there is a problem writing to the redirection stream
     */  
    private void redirect(final boolean useFragment,
                                 final String redirectUri,
                                 final List<Pair<String, String>> parameters)
            throws IOException {
        // A null URI fails at once with a NullPointerException, before any encoding or string
        // building.
        if (redirectUri == null) {
            throw new NullPointerException();
        }

        // All parameters are joined into one encoded form string in list order.
        final String encodedParameters = Forms.encode( parameters.iterator() );

        final StringBuilder uri = new StringBuilder();        
        uri.append(redirectUri);
        String delimiter = "?";
        if (useFragment) {
            delimiter = "#";
        }
        // The separator is added only if the chosen delimiter is not already present. For example,
        // query mode on "cb?x=1" gives "cb?x=1&code=abc", while fragment mode on the same URI
        // gives "cb?x=1#code=abc".
        if (uri.indexOf(delimiter) == -1) {
            uri.append(delimiter);
        } else {
            uri.append('&');
        }

        uri.append(encodedParameters);
        // redirect to client
        throw RedirectException.temporaryRedirect(uri.toString());
    }

    /**
     * Uses custom extension URI for native clients
     * @return
     */

    public static String redirectUri(OAuthClient client) {
        // For example, "urn:ietf:wg:oauth:2.0:oob" becomes "oauth2/native". Any other value,
        // including null, is returned as it is.
        String redirectUri = client.redirectUri;
        if (NATIVE_CLIENT_REDIRECT.equals(redirectUri)) {
            return "oauth2/native";
        }
        return redirectUri;
    }
    /**
     * Creates a user session by making a call to OAUTH.CREATE_SESSION.
     *
     * @param ar
     * @param accessTokens
     * @param principal
     * @return The ID of the session just created.
     */
    @Override
    public BigDecimal createUserSession(OAuthApproval ar, AccessTokens accessTokens, RoleBasedPrincipal principal) {
        CallableStatement call = null;
        // Every SQLException is rethrown, so this start value is returned only if the call
        // succeeds. Even then it is overwritten by the function's result, which may be null.
        BigDecimal sessionId = BigDecimal.valueOf(-1);
        // The principal's roles, as text, become the session state bound below as a CLOB.
        // accessGranted later reads this state back.
        String roles = principals.toString(principal);
        try {
            call = conn.prepareCall(
                    "begin ? := OAUTH.CREATE_SESSION(p_editing_user => ?, p_bearer_token => ?, p_state => ?, p_approval_id => ?, p_refresh_token => ?, p_token_duration => ?, p_refresh_duration => ?, p_first_party_token => ?, p_first_party_duration => ?, p_auth_code_token => ?, p_auth_code_duration => ?); end;");
            // The positional indexes follow the named arguments in the call text. Reordering
            // either one without the other binds tokens to the wrong parameters.
            call.registerOutParameter(1, Types.NUMERIC);
            call.setString(2, ar.getUsername());
            call.setString(3, accessTokens.accessToken());
            call.setClob(4, Readers.reader(roles));
            call.setBigDecimal(5, ar.getId());
            call.setString(6, accessTokens.refreshToken());
            call.setLong(7, accessTokens.accessDuration());
            call.setLong(8, accessTokens.refreshDuration());
            call.setString(9, accessTokens.firstPartyToken());
            call.setLong(10, accessTokens.firstPartyDuration());
            call.setString(11, accessTokens.authCodeToken());
            call.setLong(12, accessTokens.authCodeDuration());
            call.execute();
            sessionId = call.getBigDecimal(1);
            // The commit makes the session visible to the later token and state lookups.
            conn.commit();
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(call);
        }
        return sessionId;
    }

    /**
     * Deletes a user session.
     * @param sessionId
     */
    @Override
    public void deleteUserSession(BigDecimal sessionId) {
        CallableStatement call = null;
        try {
            // The call uses a named bind, so the value is set by the name session_id rather than
            // by position.
            call = conn.prepareCall("begin OAUTH.DELETE_SESSION(p_session_id => :session_id); end;");
            call.setBigDecimal("session_id", sessionId);
            call.execute();
            conn.commit();
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(call);
        }
    }

    /**
     * Returns a Pair<Session, OAuthApproval> from an authorization code or refresh token.
     * Either returns a pair or throws one of OAuthException.accessDenied or a server error.
     * Callers should not expect to see a null return.
     * @param token
     * @param type
     * @return
     */
    @Override
    public Pair<Session, OAuthApproval> sessionAndApprovalByToken(String token, AccessTokens.TokenType type) {

        Pair<Session, OAuthApproval> sessionAndApproval = null;
        BigDecimal approvalId = null;
        BigDecimal sessionId = null;
        String sessionState = null;

        CallableStatement approvalCall = null;
        CallableStatement sessionCall = null;
        CallableStatement stateCall = null;
        PreparedStatement approvalStmt = null;
        ResultSet approvalRs = null;
        ClobReader reader = null;

        try {
            // Finds the approval for an authorization code or refresh token, depending on type. A
            // null id or an id below 1 means no match and gives accessDenied.
            approvalCall = conn.prepareCall("begin ? := OAUTH.APPROVAL_BY_TOKEN(p_token => ?, p_token_type => ?); end;");
            approvalCall.registerOutParameter(1, Types.NUMERIC);
            approvalCall.setString(2, token);
            approvalCall.setString(3, type.name());
            approvalCall.execute();
            approvalId = approvalCall.getBigDecimal(1);
            if (approvalId == null || approvalId.compareTo(BigDecimal.valueOf(1)) < 0) {
                throw OAuthException.accessDenied();
            }

            // By this point approvalId is at least 1, so the privilege check always runs. It
            // throws invalidGrant when the approval's privileges are no longer valid.
            if (approvalId != null && approvalId.compareTo(BigDecimal.valueOf(0)) > 0) {
                removeInvalidApproval(approvalId, ApprovalType.REGULAR);
            }

            // the token may be an authorization code or a refresh token
            sessionCall = conn.prepareCall("begin ? := OAUTH.SESSION_BY_TOKEN(p_token => ?, p_token_type => ?); end;");
            sessionCall.registerOutParameter(1, Types.NUMERIC);
            sessionCall.setString(2, token);
            sessionCall.setString(3, type.name());
            sessionCall.execute();
            sessionId = sessionCall.getBigDecimal(1);

            // A missing or non-positive session id gives accessDenied, just like a missing
            // approval.
            if (sessionId == null || sessionId.compareTo(BigDecimal.ONE) < 0) {
                throw OAuthException.accessDenied();
            }

            // finally circle back to fetch the approval with this session's approval id
            approvalStmt = conn.prepareStatement("select * from user_ords_approvals where approval_id = ?");
            approvalStmt.setBigDecimal(1, approvalId);
            approvalRs = approvalStmt.executeQuery();
            boolean hasNext = approvalRs.next();
            Status approvalStatus = null;
            String user = hasNext ? approvalRs.getString("user_name") : null;

            if (hasNext) {
                String rawStatus = approvalRs.getString("status");
                // A status text outside APPROVED, DENIED and PENDING leaves approvalStatus null.
                if (Status.APPROVED.name().equals(rawStatus)) {
                    approvalStatus = Status.APPROVED;
                } else if (Status.DENIED.name().equals(rawStatus)) {
                    approvalStatus = Status.DENIED;
                } else if (Status.PENDING.name().equals(rawStatus)) {
                    approvalStatus = Status.PENDING;
                }
            }

            // circle back to fetch the session state, for constructing the principal on client requests
            stateCall = conn.prepareCall("begin ? := OAUTH.SESSION_STATE(p_session_id => ?); end;");
            stateCall.registerOutParameter(1, Types.CLOB);
            stateCall.setBigDecimal(2, sessionId);
            stateCall.execute();
            // The state read here is the same text written by createUserSession, and callers later
            // turn it into the principal.
            reader = new ClobReader(stateCall.getClob(1));
            sessionState = StreamCopy.string(reader);

            sessionAndApproval = Pair.pair(new Session(sessionId, sessionState), new OAuthApproval(approvalStatus, approvalId, user));

        } catch (SQLException e) {
            // Unlike most methods here, SQL errors are mapped by JDBCServletResponseExceptions and
            // read errors become InternalServerException, not OAuthException.
            throw JDBCServletResponseExceptions.handle(e);
        } catch (IOException e) {
            throw new InternalServerException(e);
        } finally {
            // Closes the reader, the three calls, the statement and the result set on every path.
            Closeables.close(reader, approvalCall, sessionCall, approvalStmt, approvalRs, stateCall);
        }
        return sessionAndApproval;
    }

    /**
     * Stores an approval pending a ConsentPage user's input.
     * Most of the process of validating an approval request and authenticating the user is necessary before this
     * method is called.
     *
     * @param state
     * @param user
     * @param approvalId
     * @return The pending id, or -1 if the call to create the new pending approval fails.
     */
    @Override
    public BigDecimal createPendingApproval(String state, String user, BigDecimal approvalId) {
        CallableStatement call = null;
        BigDecimal pendingId = BigDecimal.valueOf(-1);
        try {
            String clientState = state;
            // With a null state no row is created, and the method returns -1. No commit is issued
            // here.
            if (clientState != null){
                call = conn.prepareCall(
                "begin ? := OAUTH.CREATE_PENDING_APPROVAL(p_state => ?, p_editing_user => ?, p_approval_id => ?); end;");
                call.registerOutParameter(1, Types.NUMERIC);
                call.setString(2, clientState);
                call.setString(3, user);
                call.setBigDecimal(4, approvalId);
                call.execute();
                pendingId = call.getBigDecimal(1);
            }
        } catch (SQLException e) {
            /*
              An integrity constraint violation means a pending approval with the combination of
              user and request state already exists.
            */
            if (e instanceof SQLIntegrityConstraintViolationException) {
                return pendingId;
            } else {
                throw OAuthException.serverError(e);
            }
        } finally {
            Closeables.close(call);
        }
        return pendingId;
    }

    /**
     * Called to create an approval.
     * @param state
     * @param user
     * @param client
     * @param status
     * @return
     */
    @Override
    public OAuthApproval createApproval(String state, String user, OAuthClient client, Status status) {
        CallableStatement approvalCall = null;
        CallableStatement scopesCall = null;
        BigDecimal approvalId = BigDecimal.valueOf(-1);
        BigDecimal pendingId = BigDecimal.valueOf(-1);
        try {
            approvalCall = conn.prepareCall(
                    "begin ? := OAUTH.CREATE_APPROVAL(:tenant, :status, :client_db_id); end;");
            approvalCall.registerOutParameter(1, Types.NUMERIC);
            approvalCall.setString(2, user);
            approvalCall.setString(3, status.name());
            approvalCall.setBigDecimal(4, client.dbId);
            approvalCall.execute();
            approvalId = approvalCall.getBigDecimal(1);

            // Any -1 from createPendingApproval, from a null or duplicate state, leaves pendingId
            // at -1.
            if (state != null) {
                pendingId = createPendingApproval(state, user, approvalId);
            }

            // Builds one anonymous block per scope in a single statement, with three placeholders
            // each. For example, two scopes give six parameters, bound as user, approvalId and
            // scope id, then user, approvalId and scope id again.
            StringBuilder statement = new StringBuilder("");
            for (int i = 0; i < client.scopes.size() ; i++) {
                statement.append("begin OAUTH.CREATE_APPROVAL_PRIVILEGE(p_editing_user => ?, p_approval_id => ?, p_privilege_id => ?); end;");
            }
            // The privilege rows are inserted and committed only when the client has scopes. With
            // no scopes, this method issues no commit.
            if (!client.scopes.isEmpty()) {
                scopesCall = conn.prepareCall(statement.toString());
                int paramCount = 1;
                for (Scope scope : client.scopes){
                    scopesCall.setString(paramCount++, user);
                    scopesCall.setBigDecimal(paramCount++, approvalId);
                    scopesCall.setBigDecimal(paramCount++, scope.id());
                }
                scopesCall.execute();
                conn.commit();
            }
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        }
        finally {
            Closeables.close(approvalCall, scopesCall);
        }
        OAuthApproval approval = new OAuthApproval(status, approvalId, user);
        // The pending id is attached only when it is positive. The -1 left by a null or duplicate
        // state leaves the approval without one.
        if (pendingId.compareTo(BigDecimal.ZERO) > 0) {
            approval.setPendingId(pendingId);
        }
        return approval;
    }

    /**
     * Updates a pending approval (possibly of an existing approval).
     * @param client
     * @param pendingId
     * @param user
     * @param newStatus
     * @param expectedStatus
     * @return
     */
    @Override
    public OAuthApproval updatePendingApproval(OAuthClient client, BigDecimal pendingId, String user, Status newStatus, Status expectedStatus){
        CallableStatement call = null;
        OAuthApproval approval = null;
        try {
            call = conn.prepareCall(
                    "begin ? := OAUTH.UPDATE_APPROVAL( p_editing_user => ?, p_pending_id => ?, p_status => ?); end;");
            call.registerOutParameter(1, Types.NUMERIC);
            call.setString(2, user);
            call.setBigDecimal(3, pendingId);
            call.setString(4, newStatus.name());
            call.execute();
            BigDecimal approvalId = call.getBigDecimal(1);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Updated approval with id: " + approvalId);
            }
            // The result is re-read from user_ords_approvals for this user and client, instead of
            // being built from the update. Its privileges are therefore checked again as well.
            approval = checkForExistingApproval(user, client);
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(call);
        }
        return approval;
    }

    /**
     * Checks for an existing approval given a user and an OAuthClient instance (a registered client of the DB tenant).
     * @param user
     * @param dbClient
     * @return
     */
    @Override
    public OAuthApproval checkForExistingApproval(String user, OAuthClient dbClient) {
        Status approvalStatus = null;
        BigDecimal approvalId = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The client is matched through icon_id against the client's database id. Only the
            // first matching row is used.
            stmt = conn.prepareStatement("select * from user_ords_approvals where user_name = ? and icon_id = ?");
            stmt.setString(1, user);
            stmt.setBigDecimal(2, dbClient.dbId);
            rs = stmt.executeQuery();
            boolean hasNext = rs.next();

            if (hasNext) {
                String rawStatus = rs.getString("status");
                approvalId = rs.getBigDecimal("approval_id");
                // The privilege check runs before the status is mapped and may throw invalidGrant,
                // so a stale approval is never returned.
                if (approvalId != null && approvalId.compareTo(BigDecimal.ZERO) > 0) {
                    removeInvalidApproval(approvalId, ApprovalType.REGULAR);
                }

                if (Status.APPROVED.name().equals(rawStatus)) {
                    approvalStatus = Status.APPROVED;
                } else if (Status.DENIED.name().equals(rawStatus)) {
                    approvalStatus = Status.DENIED;
                } else if (Status.PENDING.name().equals(rawStatus)) {
                    approvalStatus = Status.PENDING;
                }
            }
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        } finally {
            Closeables.close(rs, stmt);
        }
        // An approval object is always returned. With no matching row, its status and id are null,
        // which callers must treat as "no approval".
        return new OAuthApproval(approvalStatus, approvalId, user);
    }

    /**
     * Returns the ID of a pending approval for a given state and user.
     * @param state
     * @param user
     * @return
     */
    @Override
    public BigDecimal checkForExistingPendingApproval(String state, String user) {
        BigDecimal pendingId = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Matches on the OAuth state and the user who created the pending approval. Only the
            // first row is read.
            stmt = conn.prepareStatement("select * from user_ords_pending_approvals where state = ? and pending_created_by = ?");
            stmt.setString(1, state);
            stmt.setString(2, user);
            rs = stmt.executeQuery();

            boolean hasNext = rs.next();
            if (hasNext) {
                pendingId = rs.getBigDecimal("pending_id");
                // A non-positive pending id counts as no match, so the method returns null, as it
                // does when there is no row.
                if (pendingId.compareTo(BigDecimal.ONE) < 0) {
                    pendingId = null;
                }

                if (pendingId != null) {
                    // Throws invalidGrant when the pending approval's privileges are no longer
                    // valid, instead of returning its id.
                    removeInvalidApproval(pendingId, ApprovalType.PENDING);
                }
            }
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(rs, stmt);
        }
        return pendingId;
    }

    /**
     * Asks the database whether the privileges of a regular or pending approval are still valid,
     * and throws invalidGrant if they are not. The method deletes nothing itself.
     */
    private void removeInvalidApproval(BigDecimal id, ApprovalType pending) {
        CallableStatement call = null;
        String statement = null;
        if (pending == ApprovalType.PENDING) {
            statement = "begin ? := OAUTH.PENDING_APPROVAL_PRIVS_VALID(?); end;";
        } else if (pending == ApprovalType.REGULAR){
            statement = "begin ? := OAUTH.APPROVAL_PRIVS_VALID(?); end;";
        } else {
            // Reached only when the type is null, which yields accessDenied.
            throw OAuthException.accessDenied();
        }
        try {
            call = conn.prepareCall(statement);
            call.registerOutParameter(1, Types.VARCHAR);
            call.setBigDecimal(2, id);
            call.execute();
            String rawBool = call.getString(1);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Approval still valid: " + rawBool);
            }
            // As in validateApprovalFromBearer, only "true", ignoring case, counts as valid.
            Boolean stillValid = Boolean.parseBoolean(rawBool);
            if (!stillValid) {
                throw OAuthException.invalidGrant();
            }
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(call);
        }
    }
    
    /**
     * Chooses which validity function removeInvalidApproval calls: the pending one or the regular
     * one.
     */
    public enum ApprovalType {PENDING, REGULAR}

    /**
     * Calls the OAUTH.REVOKE_TOKEN PL/SQL method to invalidate a client-provided token.
     * @param tokenRequest
     * @param tokenToInvalidate
     * @param tokenHint
     * @param revokePolicy
     */
    @Override 
    public void revokeToken(OAuthTokenResetEndpoint.TokenRequest tokenRequest, String tokenToInvalidate,
            OAuthTokenResetEndpoint.TokenHint tokenHint, OAuthTokenResetEndpoint.RevokePolicy revokePolicy) {
        OAuthClient client = tokenRequest.client;
        String clientId = client.clientId;
        String clientSecret = client.secret;
        
        CallableStatement call = null;
        // Arguments are bound in this order: client id, client secret, token, hint name and policy
        // text.
        String statement = "begin ? := OAUTH.REVOKE_TOKEN(?, ?, ?, ?, ?); end;";
        try {
            call = conn.prepareCall(statement);
            call.registerOutParameter(1, Types.VARCHAR);
            call.setString(2, clientId);
            call.setString(3, clientSecret);
            call.setString(4, tokenToInvalidate);
            call.setString(5, tokenHint.name());
            // The policy is sent through toString, while the hint is sent through name(). The
            // PL/SQL side must accept exactly these texts.
            call.setString(6, revokePolicy.toString());
            call.execute();
            String rawBool = call.getString(1);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("REVOKE RESULT: " + rawBool);
            }
            Boolean revoked = Boolean.parseBoolean(rawBool);
            // A result other than "true" is only logged at fine level. The caller sees no error
            // either way.
            if (!revoked) {
                // a failed revocation is only logged
                LOG.fine("The token was not revoked");
            }
        } catch (SQLException e) {
            // Any database error during revocation is reported as unauthorizedClient, not as a
            // server error.
            throw OAuthException.unauthorizedClient();
        } finally {
            Closeables.close(call);
        }
    }

    /**
     * Retrieves a client from the database, given their client id and the response_type they request.
     * @param responseType
     * @param clientId
     * @return
     */
    @Override
    public OAuthClient verifyAndGetClient(String responseType, String clientId) {    
        
        OAuthClient expected = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Only CODE or TOKEN, ignoring case, gets past this check. For example, "code" passes and
        // is upper-cased to "CODE" for the query below.
        if (!(ResponseType.TOKEN.name().equalsIgnoreCase(responseType)) && !(ResponseType.CODE.name().equalsIgnoreCase(responseType))) {
            LOG.fine("Response Type unsupported");
            throw OAuthException.invalidRequest("response_type");
        }
        try {
            stmt = conn.prepareStatement("select * from user_ords_clients where client_id = ? and response_type = ?");
            stmt.setString(1, clientId);
            stmt.setString(2, responseType.toUpperCase());
            rs = stmt.executeQuery();
            // An unknown client id or response type pair returns null here, without an exception.
            if (!rs.next()) {
                return null;
            }
            String clientName = rs.getString("name");
            String redirectURI = rs.getString("redirect_uri");
            String dbResponseType = rs.getString("response_type");
            String supportURI = rs.getString("support_uri");
            String supportEmail = rs.getString("support_email");
            // A client counts as having a logo whenever its logo content type is set.
            Boolean containsLogo = ! nullOrEmpty(rs.getString("logo_content_type"));
            BigDecimal clientDBId = rs.getBigDecimal("id");
            
            Closeables.close(rs, stmt);
            // Name, redirect URI, response type, support URI and support email must all be
            // non-empty, and the database id must be positive. Otherwise expected stays null and
            // the code below rejects the client_id.
            if (!nullOrEmpty(clientName) && !nullOrEmpty(redirectURI)
                    && !nullOrEmpty(dbResponseType)
                    && !nullOrEmpty(supportURI)
                    && !nullOrEmpty(supportEmail)
                    && clientDBId.compareTo(BigDecimal.ZERO) > 0) {
                expected = new OAuthClient();
                expected.name = clientName;
                expected.redirectUri = redirectURI;
                expected.supportUri = supportURI;
                expected.email = supportEmail;
                expected.dbId = clientDBId;
                expected.hasLogo = containsLogo;
                if (ResponseType.TOKEN.name().equals(dbResponseType)) {
                    expected.responseType = ResponseType.TOKEN;
                } else if (ResponseType.CODE.name().equals(dbResponseType)) {
                    expected.responseType = ResponseType.CODE;
                } else {
                    // A stored response type other than TOKEN or CODE fails the whole lookup with
                    // invalidRequest.
                    expected.responseType = ResponseType.UNKNOWN;
                    LOG.fine("Response Type unsupported");
                    throw OAuthException.invalidRequest("response_type");
                }
                setClientScopes(expected);
            }
            
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
            
        } finally {
            Closeables.close(rs, stmt);
        }
        
        if (expected == null) {
            LOG.fine("Client name, redirect URI, support URI, response type or support email are empty for"); 
            throw OAuthException.invalidRequest("client_id");
            
        } else if (!(expected.responseType.name()).equals(responseType.toUpperCase())) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Attempting to use incorrect response type");
            }
            throw OAuthException.invalidRequest("response_type");
            
        } else if (validateRedirect(expected)) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Client lacks a redirect URI");
            }
            throw OAuthException.accessDenied();
        }
        return expected;
    }

    /**
     * Retrieves a client from the database by its client identifier; a redirect URI is not required for
     * client credentials clients.
     * @param clientIdentifier
     * @param req
     * @return
     */
    @Override
    public OAuthClient getClientFromIdentifier(String clientIdentifier, HttpServletRequest req) {
        OAuthClient client = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String secret;

        try {
            stmt = conn.prepareStatement("select * from user_ords_clients where client_id = ?");
            stmt.setString(1, clientIdentifier);
            rs = stmt.executeQuery();
            // Unlike verifyAndGetClient, an unknown client id throws invalidRequest instead of
            // returning null.
            if (!rs.next()) {
                throw OAuthException.invalidRequest("client_id");
            }
            String clientName = rs.getString("name");
            String redirectURI = rs.getString("redirect_uri");
            String dbResponseType = rs.getString("response_type");
            String authFlow = rs.getString("auth_flow");
            BigDecimal clientDBId = rs.getBigDecimal("id");
            secret = rs.getString("client_secret");
            Closeables.close(rs, stmt);
            // A client whose auth_flow is CLIENT_CRED may have no redirect URI. For example, such
            // a row with a null redirect_uri passes, while an AUTH_CODE row without one fails
            // here.
            if (!nullOrEmpty(clientName) &&
                    (AuthFlow.CLIENT_CRED.name().equalsIgnoreCase(authFlow) || !nullOrEmpty(redirectURI)) &&
                    !nullOrEmpty(dbResponseType) && clientDBId.compareTo(BigDecimal.ZERO) > 0) {
                client = new OAuthClient();
                client.name = clientName;
                client.redirectUri = redirectURI;
                client.dbId = clientDBId;
                client.clientId = clientIdentifier;
                client.secret = secret;
                // An auth_flow text matching no AuthFlow name exactly leaves authFlow null.
                // validateRedirect then treats the client as not needing a redirect.
                if (AuthFlow.CLIENT_CRED.name().equals(authFlow)) {
                    client.authFlow = AuthFlow.CLIENT_CRED;
                } else if (AuthFlow.AUTH_CODE.name().equals(authFlow)) {
                    client.authFlow = AuthFlow.AUTH_CODE;
                } else if (AuthFlow.PASSWORD.name().equals(authFlow)) {
                    client.authFlow = AuthFlow.PASSWORD;
                } else if (AuthFlow.EXCHANGE.name().equals(authFlow)) {
                    client.authFlow = AuthFlow.EXCHANGE;
                } else if (AuthFlow.IMPLICIT.name().equals(authFlow)){
                    client.authFlow = AuthFlow.IMPLICIT;
                }
                if (ResponseType.TOKEN.name().equals(dbResponseType)) {
                    client.responseType = ResponseType.TOKEN;
                } else if (ResponseType.CODE.name().equals(dbResponseType)) {
                    client.responseType = ResponseType.CODE;
                } else {
                    client.responseType = ResponseType.UNKNOWN;
                    LOG.fine("Response Type unsupported");
                    // Unlike the other lookups, an unknown stored response type is reported
                    // against client_id.
                    throw OAuthException.invalidRequest("client_id");
                }
                setClientScopes(client);
            }
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(rs, stmt);
        }

        if (client == null) {
            LOG.fine("Empty client name, redirect URI, response type or authflow is not client credentials");
            throw OAuthException.invalidRequest("client_id");

        } else if (validateRedirect(client)) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Client lacks a redirect URI");
            }
            throw OAuthException.accessDenied();
        }
        return client;
    }

    /**
     * Loads the client behind a pending approval owned by remoteUser. In this view, client_name is
     * the client's name and client_id holds its database id.
     */
    @Override
    public OAuthClient getClientFromPending(BigDecimal pendingId, String remoteUser) {
        OAuthClient client = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BigDecimal id = pendingId;
                
        try {
            stmt = conn.prepareStatement("select * from user_ords_pending_approvals where pending_id = ? and approval_user = ?");
            stmt.setBigDecimal(1, id);
            stmt.setString(2, remoteUser);
            rs = stmt.executeQuery();
            rs.next();
            String clientName = rs.getString("client_name");
            String redirectURI = rs.getString("redirect_uri");
            String dbResponseType = rs.getString("response_type");
            BigDecimal clientDBId = rs.getBigDecimal("client_id");
            Closeables.close(rs, stmt);
            // Name, redirect URI and response type must be present and the id must be positive.
            // Otherwise the code below rejects the pending_id.
            if (!nullOrEmpty(clientName) && !nullOrEmpty(redirectURI) && !nullOrEmpty(dbResponseType) && clientDBId.compareTo(BigDecimal.ZERO) > 0){
                client = new OAuthClient();
                client.name = clientName;
                client.redirectUri = redirectURI;
                client.dbId = clientDBId;
                if (ResponseType.TOKEN.name().equals(dbResponseType)) {
                    client.responseType = ResponseType.TOKEN;
                } else if (ResponseType.CODE.name().equals(dbResponseType)) {
                    client.responseType = ResponseType.CODE;
                } else {
                    client.responseType = ResponseType.UNKNOWN;
                    LOG.fine("Response Type unsupported for client related to approval pending id: " + pendingId);
                    throw OAuthException.invalidRequest("pending_id");
                }
                setClientScopes(client);
            }
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
            
        } finally {
            Closeables.close(rs, stmt);
        }
        if (client == null) {
            LOG.fine("client name, redirect uri or response type are empty for related approval pedning id: " + pendingId);
            throw OAuthException.invalidRequest("pending_id");
        
        } else if (validateRedirect(client)) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Client lacks a redirect URI");
            }
            throw OAuthException.accessDenied();
        }
        
        return client;
    }

    /**
     * Assigns a registered client a set containing their approved scopes and their roles. If a Scope does not have
     * an associated roles cursor, an empty role list is used.
     * @param client
     */
    private void setClientScopes(OAuthClient client) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Set<Scope> scopes = new HashSet<Scope>();
        try {
            // For each privilege of the client, a nested cursor returns the names of its roles.
            // Each row therefore carries the scope fields plus a result set of role names.
            stmt = conn.prepareStatement("select p.name, p.label, p.description, p.priv_id, cursor(select r.name from " +
                    "user_ords_roles r, user_ords_privilege_roles pr where pr.privilege_id = p.priv_id and r.id = pr.role_id ) roles " +
                    "from user_ords_client_privileges p where p.client_priv_client_id = ?");
            stmt.setBigDecimal(1, client.dbId);            
            rs = stmt.executeQuery();
            boolean hasNext = rs.next();
            while (hasNext) {
                String scopeLabel = rs.getString("label");
                String scopeDescription = rs.getString("description");
                String scopeName = rs.getString("name");
                BigDecimal privId = rs.getBigDecimal("priv_id");
                // A privilege with no name makes the whole client lookup fail with invalidGrant.
                if (nullOrEmpty(scopeName)) {
                    throw OAuthException.invalidGrant();
                }
                ResultSet privilegeRoles = null;
                try {
                    List<String> roles = new ArrayList<String>();
                    // The cursor column comes back as a ResultSet. A null cursor gives the scope
                    // an empty role list.
                    privilegeRoles = (ResultSet) rs.getObject("roles");
                    if (privilegeRoles != null) {
                        while (privilegeRoles.next()){
                            String roleName = privilegeRoles.getString("name");
                            roles.add(roleName);
                        }
                    }
                    // A scope that the Set already holds, by Scope equality, fails the lookup with
                    // invalidGrant.
                    boolean added = scopes.add(this.scopes.scope(privId, scopeName, roles, scopeLabel, scopeDescription));
                    if (!added) {
                        throw OAuthException.invalidGrant();
                    }
                } finally {
                    // Each nested cursor is closed before moving to the next privilege row, even
                    // when building the scope throws.
                    Closeables.close(privilegeRoles);
                }
                hasNext = rs.next();
            }
        } catch (SQLException e) {
            throw OAuthException.serverError(e);
        } finally {
            Closeables.close(rs, stmt);
        }
        // Scopes are assigned only after every row has been read. On any failure the client keeps
        // whatever scopes it had before.
        client.scopes = scopes;
    }
    
    private Privilege privilege(String scopeName, List<String> roles) {
        return Annotations.INSTANCE.create(Privilege.class).
            property("name", scopeName).
            property("roles", roles.toArray(new String[roles.size()])).
        build();
    }
    
    private boolean validateRedirect(OAuthClient expected) {
        // A redirect URI is required only for AUTH_CODE and IMPLICIT clients. Every other flow,
        // including a null one, returns false.
        if (AuthFlow.AUTH_CODE == expected.authFlow || AuthFlow.IMPLICIT == expected.authFlow) {
            return nullOrEmpty(expected.redirectUri);
        }
        return false;
    }    
    
    /**
     * Matched exactly, by name, against the status text stored in the approval views. Unmatched
     * text maps to null.
     */
    public static enum Status {APPROVED, DENIED, PENDING};

    /**
     * UNKNOWN is set only just before a lookup throws invalidRequest, so a returned client never
     * carries it.
     */
    public static enum ResponseType { CODE, TOKEN, UNKNOWN }

    /**
     * Matched exactly, by name, against the client's auth_flow column in getClientFromIdentifier.
     */
    public static enum AuthFlow {CLIENT_CRED, IMPLICIT, PASSWORD, EXCHANGE, AUTH_CODE}
}
