/*
 * Implements the OAuth provider against a database: it loads registered clients and their scopes,
 * records approvals and pending approvals, creates and deletes token sessions, revokes tokens and
 * turns bearer tokens back into principals. Each method runs SQL queries or blocks calling
 * functions of the OAUTH database package on the one injected connection, closes its statements in
 * a finally block, and turns SQLException into an OAuthException or an HTTP error exception. Most
 * lookups of an existing approval first run a privilege validity check that throws invalid_grant
 * when the database reports the approval as no longer valid. The client loaders fill scopes
 * through setClientScopes and check redirects through validateRedirect. setBearerTokenAndRedirect
 * later uses such a client to create a session, and then ends by throwing a redirect that carries
 * the tokens.
 */
package oracle.dbtools.oauth;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;
import static oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions.handle;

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
import javax.inject.Named;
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
import oracle.dbtools.oauth.AccessTokens.TokenType;
import oracle.dbtools.oauth.OAuthTokenResetEndpoint.RevokePolicy;
import oracle.dbtools.oauth.OAuthTokenResetEndpoint.TokenHint;
import oracle.dbtools.oauth.OAuthTokenResetEndpoint.TokenRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class OAuthProviderImpl implements OAuthProvider {

	private final AccessTokensFactory accessTokensFactory;
	/**
	 * The connection injected under the name "ords". Methods close only their own statements and
	 * result sets, never the connection itself.
	 */
	private final Connection conn;
	private final Log LOG;
	/**
	 * Turns a principal into the string kept as session state in createUserSession, and turns that
	 * string back into a principal in accessGranted.
	 */
	private final RoleBasedPrincipals principals;
	/**
	 * Builds Scope objects from privilege rows in setClientScopes.
	 */
	private final Scopes scopes;

	/**
	 * Database response_type values are matched to these names exactly. UNKNOWN is set just before
	 * the client loaders reject a value that is neither TOKEN nor CODE.
	 */
	public static enum ResponseType {
		CODE, TOKEN, UNKNOWN
	};

	/**
	 * Parsed from the auth_flow column. validateRedirect demands a redirect URI only for AUTH_CODE
	 * and IMPLICIT.
	 */
	public static enum AuthFlow {
		AUTH_CODE, CLIENT_CRED, EXCHANGE, IMPLICIT, PASSWORD
	}

	/**
	 * Approval status is stored as the enum name in text columns and compared by exact name. An
	 * unmatched value gives a null status.
	 */
	public static enum Status {
		APPROVED, DENIED, PENDING
	}

	/**
	 * Chooses which validity function removeInvalidApproval calls: the one for pending approvals
	 * or the one for regular approvals.
	 */
	public static enum ApprovalType {
		PENDING, REGULAR
	}

	/**
	 * The out-of-band redirect value. redirectUri maps it to the relative path "oauth2/native".
	 */
	private static final String NATIVE_CLIENT_REDIRECT = "urn:ietf:wg:oauth:2.0:oob";
	
	@Inject
	public OAuthProviderImpl(@Named("ords") Connection conn, Log log, RoleBasedPrincipals principals, Scopes scopes, AccessTokensFactory accessTokensFactory) {
		this.conn = conn;
		this.LOG = log;
		this.principals = principals;
		this.scopes = scopes;
		this.accessTokensFactory = accessTokensFactory;
	}

	/**
	 * Returns null for a null token, or when the stored session state is null or empty. Before
	 * reading state it checks that the token's approval is still valid, and throws invalid_client
	 * if it is not. So an expired approval fails loudly, while a token with no session quietly
	 * returns null.
	 */
	@Override
	public RoleBasedPrincipal accessGranted(final String bearerToken) {
		CallableStatement call = null;
		ClobReader reader = null;
		String sessionState = null;
		try {
			if (bearerToken == null) {
				return null;
			}
			// Are our approvals still valid?
			validateApprovalFromBearer(bearerToken);

			call = conn.prepareCall("begin ? := OAUTH.STATE_FROM_BEARER(p_bearer_token => ?); end;");
			call.registerOutParameter(1, Types.CLOB);
			call.setString(2, bearerToken);
			call.execute();
			// STATE_FROM_BEARER can return a null CLOB. In that case sessionState stays null and
			// the method returns null below.
			final Clob clob = call.getClob(1);
			if (clob != null) {
				reader = new ClobReader(clob);
				sessionState = StreamCopy.string(reader);
			}

			if (nullOrEmpty(sessionState)) {
				return null;
			}
			// The state is the string written by createUserSession from principals.toString, so
			// this rebuilds the same roles.
			final RoleBasedPrincipal principal = principals.fromString(sessionState);
			return principal;
		} catch (SQLException e) {
			// SQL and read failures both become server_error. The reader and call are closed in
			// finally whichever path is taken.
			throw OAuthException.serverError(e);
		} catch (IOException e) {
			throw OAuthException.serverError(e);
		} finally {
			Closeables.close(reader, call);
		}
	}

	/**
	 * Always returns an OAuthApproval. When the user has no row for this client, its status and id
	 * are null. Only the first matching row is read.
	 */
	@Override
	public OAuthApproval checkForExistingApproval(final String user, final OAuthClient dbClient) {
		Status approvalStatus = null;
		BigDecimal approvalId = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement("select * from user_ords_approvals where user_name = ? and icon_id = ?");
			stmt.setString(1, user);
			stmt.setBigDecimal(2, dbClient.dbId);

			rs = stmt.executeQuery();
			final boolean hasNext = rs.next();
			if (hasNext) {
				String rawStatus = rs.getString("status");
				approvalId = rs.getBigDecimal("approval_id");
				// Only positive ids are checked. If the approval's privileges are no longer valid,
				// removeInvalidApproval throws invalid_grant, so a stale approval aborts the
				// request instead of being returned.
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
			// Unlike most methods here, SQL errors go through the JDBC response exception mapping
			// instead of server_error.
			throw handle(e);
		} finally {
			Closeables.close(rs, stmt);
		}
		return new OAuthApproval(approvalStatus, approvalId, user);
	}

	/**
	 * Looks up the pending approval that this user created for an OAuth state value. Returns null
	 * when there is no row. A returned id has already passed the pending-privilege validity check.
	 */
	@Override
	public BigDecimal checkForExistingPendingApproval(final String state, final String user) {
		BigDecimal pendingId = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement("select * from user_ords_pending_approvals where state = ? and pending_created_by = ?");
			stmt.setString(1, state);
			stmt.setString(2, user);

			rs = stmt.executeQuery();
			final boolean hasNext = rs.next();
			if (hasNext) {
				pendingId = rs.getBigDecimal("pending_id");
				// Ids below one count as no pending approval. For example, a pending_id of 0
				// becomes null and no validity check runs.
				if (pendingId.compareTo(BigDecimal.ONE) < 0) {
					pendingId = null;
				}
				if (pendingId != null) {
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
	 * Runs three steps in order. CREATE_APPROVAL returns the new approval id. If a state is given,
	 * a pending approval is linked to that id. Then one privilege row is added per client scope.
	 * The approval id must exist before the later steps, because both take it as input.
	 */
	@Override
	public OAuthApproval createApproval(final String state, final String user, final OAuthClient client, final Status status) {
		CallableStatement approvalCall = null;
		CallableStatement scopesCall = null;
		BigDecimal approvalId = BigDecimal.valueOf(-1l);
		BigDecimal pendingId = BigDecimal.valueOf(-1l);

		try {
			// The :tenant, :status and :client_db_id markers are bound by position below, as
			// parameters 2 to 4. Parameter 1 is the returned id.
			approvalCall = conn.prepareCall("begin ? := OAUTH.CREATE_APPROVAL(:tenant, :status, :client_db_id); end;");
			approvalCall.registerOutParameter(1, Types.NUMERIC);
			approvalCall.setString(2, user);
			approvalCall.setString(3, status.name());
			approvalCall.setBigDecimal(4, client.dbId);

			approvalCall.execute();

			approvalId = approvalCall.getBigDecimal(1);
			if (state != null) {
				pendingId = createPendingApproval(state, user, approvalId);
			}

			// Builds one anonymous block per scope into a single call. For example, two scopes
			// give two concatenated blocks with six markers in total.
			StringBuilder statement = new StringBuilder("");
			for (int i = 0; i < client.scopes.size(); i++) {
				statement.append("begin OAUTH.CREATE_APPROVAL_PRIVILEGE(p_editing_user => ?, p_approval_id => ?, p_privilege_id => ?); end;");
			}
			if (!client.scopes.isEmpty()) {
				scopesCall = conn.prepareCall(statement.toString());

				int paramCount = 1;

				// Each scope binds exactly three markers in block order (user, approval id,
				// privilege id), so the order in which the set is walked does not matter.
				for (final Scope scope : client.scopes) {
					scopesCall.setString(paramCount++, user);
					scopesCall.setBigDecimal(paramCount++, approvalId);
					scopesCall.setBigDecimal(paramCount++, scope.id());
					
				}
				// All privilege rows are inserted in one execute and committed together with the
				// approval.
				scopesCall.execute();
				conn.commit();
			}
		} catch (SQLException e) {
			throw OAuthException.serverError(e);
		} finally {
			Closeables.close(approvalCall, scopesCall);
		}
		OAuthApproval approval = new OAuthApproval(status, approvalId, user);
		// pendingId stays -1 when no state was given, or when createPendingApproval hit an
		// existing entry. Only a positive id is attached to the result.
		if (pendingId.compareTo(BigDecimal.ZERO) > 0) {
			approval.setPendingId(pendingId);
		}

		return approval;
	}

	/**
	 * Returns the new pending id. It returns -1 when state is null, or when the insert breaks an
	 * integrity constraint. Any other SQL failure becomes server_error.
	 */
	@Override
	public BigDecimal createPendingApproval(final String state, final String user, final BigDecimal approvalId) {
		CallableStatement call = null;
		BigDecimal pendingId = BigDecimal.valueOf(-1l);
		try {
			String clientState = state;
			if (clientState != null) {
				call = conn.prepareCall("begin ? := OAUTH.CREATE_PENDING_APPROVAL(p_state => ?, p_editing_user => ?, p_approval_id => ?); end;");
				call.registerOutParameter(1, Types.NUMERIC);
				call.setString(2, clientState);
				call.setString(3, user);
				call.setBigDecimal(4, approvalId);
				call.execute();
				pendingId = call.getBigDecimal(1);
			}
		} catch (SQLException e) {
			// Callers see the -1 sentinel. createApproval then leaves the approval without a
			// pending id.
			if (e instanceof SQLIntegrityConstraintViolationException) {
				//pending id already exists
				return pendingId;
			}
			throw OAuthException.serverError(e);
		} finally {
			Closeables.close(call);
		}
		return pendingId;
	}

	/**
	 * Stores all tokens and their lifetimes in one CREATE_SESSION call and commits. Returns the
	 * session id produced by the database.
	 */
	@Override
	public BigDecimal createUserSession(final OAuthApproval ar, final AccessTokens accessTokens, final RoleBasedPrincipal principal) {
		CallableStatement call = null;
		BigDecimal sessionId = BigDecimal.valueOf(-1l);
		// The serialized principal is computed before the call. It is what accessGranted and
		// sessionAndApprovalByToken later read back as session state.
		final String roles = principals.toString(principal);
		try {
			call = conn.prepareCall("begin ? := OAUTH.CREATE_SESSION(p_editing_user => ?, p_bearer_token => ?, p_state => ?, p_approval_id => ?, p_refresh_token => ?, p_token_duration => ?, p_refresh_duration => ?,"
					+ " p_first_party_token => ?, p_first_party_duration => ?,"
					+ " p_auth_code_token => ?, p_auth_code_duration => ?); end;");
			call.registerOutParameter(1, Types.NUMERIC);
			call.setString(2, ar.getUsername());
			call.setString(3, accessTokens.accessToken());
			// The p_state parameter receives the roles string as a CLOB stream, not the OAuth
			// state parameter.
			call.setClob(4, Readers.reader(roles));
			call.setBigDecimal(5, ar.getId());
			call.setString(6, accessTokens.refreshToken());
			call.setLong(7, accessTokens.accessDurationInSeconds());
			call.setLong(8, accessTokens.refreshDurationInSeconds());
			call.setString(9, accessTokens.firstPartyToken());
			call.setLong(10, accessTokens.firstPartyDurationInSeconds());
			call.setString(11, accessTokens.authCodeToken());
			call.setLong(12, accessTokens.authCodeDurationInSeconds());

			call.execute();
			sessionId = call.getBigDecimal(1);
			conn.commit();
		} catch (SQLException e) {
			throw OAuthException.serverError(e);
		} finally {
			Closeables.close(call);
		}
		return sessionId;
	}

	@Override
	public void deleteUserSession(final BigDecimal sessionId) {
		CallableStatement call = null;
		try {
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
	 * Loads a client by its public identifier, including its secret and auth flow. It throws
	 * invalid_request when there is no row or the row fails validation. It throws access_denied
	 * when a code or implicit client has no redirect URI. The returned client's scopes are filled
	 * in.
	 */
	@Override
	public OAuthClient getClientFromIdentifier(final String clientIdentifier, final HttpServletRequest req) {

		OAuthClient client = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement("select * from user_ords_clients where client_id = ?");
			stmt.setString(1, clientIdentifier);

			rs = stmt.executeQuery();

			// An unknown client_id has no row and is reported as invalid_request.
			if (!rs.next()) {
				throw OAuthException.invalidRequest("client_id");
			}

			String clientName = rs.getString("name");
			String redirectURI = rs.getString("redirect_uri");
			String dbResponseType = rs.getString("response_type");
			String authFlow = rs.getString("auth_flow");
			BigDecimal clientDBId = rs.getBigDecimal("id");
			String secret = rs.getString("client_secret");

			// The row is closed before setClientScopes opens another query. Setting the fields to
			// null keeps the finally block from closing them a second time.
			Closeables.close(rs, stmt);
			rs = null;
			stmt = null;

			// Needs a name, a response type and a positive id, plus either a redirect URI or the
			// client credentials flow, matched case-insensitively. For example, a CLIENT_CRED
			// client with no redirect passes, but an AUTH_CODE client with an empty redirect fails
			// here.
			if (nullOrEmpty(clientName) || !(AuthFlow.CLIENT_CRED.name().equalsIgnoreCase(authFlow) || !nullOrEmpty(redirectURI)) || nullOrEmpty(dbResponseType) || clientDBId.compareTo(BigDecimal.ZERO) <= 0) {
				LOG.fine("Empty client name, redirect URI, response type or authflow is not client credentials");
				client = null;
				throw OAuthException.invalidRequest("client_id");
			} else {
				client = new OAuthClient();
				client.name = clientName;
				client.redirectUri = redirectURI;
				client.dbId = clientDBId;
				client.clientId = clientIdentifier;
				client.secret = secret;
				// Flow matching here is case-sensitive. A value matching no name leaves authFlow
				// unset, and validateRedirect treats that as not needing a redirect.
				if (AuthFlow.CLIENT_CRED.name().equals(authFlow)) {
					client.authFlow = AuthFlow.CLIENT_CRED;
				} else if (AuthFlow.AUTH_CODE.name().equals(authFlow)) {
					client.authFlow = AuthFlow.AUTH_CODE;
				} else if (AuthFlow.PASSWORD.name().equals(authFlow)) {
					client.authFlow = AuthFlow.PASSWORD;
				} else if (AuthFlow.EXCHANGE.name().equals(authFlow)) {
					client.authFlow = AuthFlow.EXCHANGE;
				} else if (AuthFlow.IMPLICIT.name().equals(authFlow)) {
					client.authFlow = AuthFlow.IMPLICIT;
				}

				// Only the exact names TOKEN and CODE are accepted. Anything else is rejected as
				// invalid_request on client_id.
				if (ResponseType.TOKEN.name().equals(dbResponseType)) {
					client.responseType = ResponseType.TOKEN;
				} else if (ResponseType.CODE.name().equals(dbResponseType)){
					client.responseType = ResponseType.CODE;
				} else {
					client.responseType = ResponseType.UNKNOWN;
					LOG.fine("Response Type unsupported");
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
		}
		// validateRedirect returns true when the redirect URI is missing for a flow that needs
		// one. That case becomes access_denied.
		if (validateRedirect(client)) {
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Client lacks a redirect URI");
			}
			throw OAuthException.accessDenied();
		}
		return client;
	}

	/**
	 * Rebuilds a client from a pending approval row matched by pending id and approving user. It
	 * sets only the name, redirect, database id, response type and scopes. The redirect URI is
	 * required without regard to flow.
	 */
	@Override
	public OAuthClient getClientFromPending(final BigDecimal pendingId, final String remoteUser) {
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
			// In this view the client_id column holds the client's numeric database id, not its
			// public identifier.
			BigDecimal clientDBId = rs.getBigDecimal("client_id");

			Closeables.close(rs, stmt);
			rs = null;
			stmt = null;

			if (nullOrEmpty(clientName) || nullOrEmpty(redirectURI) || nullOrEmpty(dbResponseType) || clientDBId.compareTo(BigDecimal.ZERO) <= 0) {
				client = null;
				LOG.fine("client name, redirect uri or response type are empty for related approval pedning id: " + pendingId);
				throw OAuthException.invalidRequest("pending_id");
			} else {
				client = new OAuthClient();
				client.name = clientName;
				client.redirectUri = redirectURI;
				client.dbId = clientDBId;

				if (ResponseType.TOKEN.name().equals(dbResponseType)) {
					client.responseType = ResponseType.TOKEN;
				} else if (ResponseType.CODE.name().equals(dbResponseType)){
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
		}
		// authFlow is never set by this method, so the redirect requirement rests on the empty
		// check above.
		if (validateRedirect(client)) {
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Client lacks a redirect URI");
			}
			throw OAuthException.accessDenied();
		}
		return client;
	}

	/**
	 * Sends the client's id and secret with the token, hint and policy to REVOKE_TOKEN. The result
	 * is parsed with Boolean.parseBoolean, so any result other than "true" (ignoring case) counts
	 * as not revoked, and that outcome is only logged.
	 */
	@Override
	public void revokeToken(TokenRequest tokenRequest, String tokenToInvalidate, TokenHint tokenHint,
			RevokePolicy revokePolicy) {
		OAuthClient client = tokenRequest.client;
		String clientId = client.clientId;
		String clientSecret = client.secret;
		CallableStatement call = null;
		String statement = "begin ? := OAUTH.REVOKE_TOKEN(?, ?, ?, ?, ?); end;";
		try {
			call = conn.prepareCall("begin ? := OAUTH.REVOKE_TOKEN(?, ?, ?, ?, ?); end;");
			call.registerOutParameter(1, java.sql.Types.VARCHAR);
			call.setString(2, clientId);
			call.setString(3, clientSecret);
			call.setString(4, tokenToInvalidate);
			call.setString(5, tokenHint.name());
			call.setString(6, revokePolicy.toString());
			call.execute();
			
			final String rawBool = call.getString(1);
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("REVOKE RESULT: " + rawBool);
			}
			Boolean revoked = Boolean.parseBoolean(rawBool);
			
			if (!revoked) {
				LOG.fine("The token was not revoked");
			}
			
		} catch (SQLException e) {
			// Every SQL failure is reported as unauthorized_client, not as a server error.
			throw OAuthException.unauthorizedClient();			
		} finally {
			Closeables.close(call);
		}
	}
	
	/**
	 * Resolves a token of the given type in steps. It gets the approval id (access_denied if
	 * missing or below one) and checks that the approval's privileges are still valid. It then
	 * gets the session id (access_denied if below one), reads the approval row for status and
	 * user, and reads the session state CLOB. The result pairs the session with the approval.
	 */
	@Override
	public Pair<Session, OAuthApproval> sessionAndApprovalByToken(final String token, final TokenType type) {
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
			//Get approval id from token
			approvalCall = conn.prepareCall("begin ? := OAUTH.APPROVAL_BY_TOKEN(p_token => ?, p_token_type => ?); end;");
			approvalCall.registerOutParameter(1, Types.NUMERIC);
			approvalCall.setString(2, token);
			approvalCall.setString(3, type.name());
			approvalCall.execute();

			approvalId = approvalCall.getBigDecimal(1);
			if (approvalId == null || approvalId.compareTo(BigDecimal.valueOf(1l)) < 0) {
				throw OAuthException.accessDenied();
			}

			if (approvalId != null && approvalId.compareTo(BigDecimal.valueOf(0l)) > 0) {
				removeInvalidApproval(approvalId, ApprovalType.REGULAR);
			}
			sessionCall = conn.prepareCall("begin ? := OAUTH.SESSION_BY_TOKEN(p_token => ?, p_token_type => ?); end;");
			sessionCall.registerOutParameter(1, Types.NUMERIC);
			sessionCall.setString(2, token);
			sessionCall.setString(3, type.name());
			
			sessionCall.execute();
			
			sessionId = sessionCall.getBigDecimal(1);

			if (sessionId == null || sessionId.compareTo(BigDecimal.ONE) < 0) {
				throw OAuthException.accessDenied();
			}

			//Get approval
			approvalStmt = conn.prepareStatement("select * from user_ords_approvals where approval_id = ?");
			approvalStmt.setBigDecimal(1, approvalId);

			approvalRs = approvalStmt.executeQuery();
			final boolean hasNext = approvalRs.next();
			Status approvalStatus = null;
			// A missing approval row gives no user.
			String user = hasNext ? approvalRs.getString("user_name") : null;
			// With no approval row, status stays null as well as the user. A stored status that
			// matches no enum name also gives null.
			if (hasNext) {
				String rawStatus = approvalRs.getString("status");
				if (Status.APPROVED.name().equals(rawStatus)) {
					approvalStatus = Status.APPROVED;
				} else if (Status.DENIED.name().equals(rawStatus)) {
					approvalStatus = Status.DENIED;
				} else if (Status.PENDING.name().equals(rawStatus)) {
					approvalStatus = Status.PENDING;
				}
			}
			//Get session state
			stateCall = conn.prepareCall("begin ? := OAUTH.SESSION_STATE(p_session_id => ?); end;");
			stateCall.registerOutParameter(1, java.sql.Types.CLOB);
			stateCall.setBigDecimal(2, sessionId);
			stateCall.execute();
			// The state CLOB is read fully into a string. The reader is closed in finally with all
			// the statements.
			reader = new ClobReader(stateCall.getClob(1));
			sessionState = StreamCopy.string(reader);

			sessionAndApproval = Pair.pair(new Session(sessionId, sessionState), new OAuthApproval(approvalStatus, approvalId, user));

		} catch (SQLException e) {
			// SQL errors are mapped to HTTP responses, and read errors become a 500
			// InternalServerException.
			throw handle(e);
		} catch (IOException e) {
			throw new InternalServerException(e);
		} finally {
			Closeables.close(reader, approvalCall, sessionCall, approvalStmt, approvalRs, stateCall);
		}

		return sessionAndApproval;
	}

	/**
	 * A client whose response type is TOKEN gets an access token directly. Any other response type
	 * gets an authorization code. The session is stored before redirecting, so the issued token or
	 * code already resolves when the client uses it. This method never returns normally, because
	 * redirectToClient always throws.
	 */
	@Override
	public void setBearerTokenAndRedirect(HttpServletRequest req, OAuthApproval ar, OAuthClient dbClient, RoleBasedPrincipal principal) {
		final AccessTokens accessTokens;
		if (dbClient.responseType.equals(ResponseType.TOKEN)) {
			accessTokens = accessTokensFactory.accessTokenOnly();
		} else {
			accessTokens = accessTokensFactory.authorizationCode();
		}
		final BigDecimal sessionId = createUserSession(ar, accessTokens, principal);
		
		if (LOG.isLoggable(Level.FINE)) {
			LOG.fine("Created OAuth2 user session: " + sessionId + " for approval request: " + ar);
		}
		// The request's own state parameter is echoed back to the client unchanged.
		redirectToClient(accessTokens, req.getParameter("state"), dbClient);
	}

	/**
	 * Sets the pending approval's status through UPDATE_APPROVAL, then re-reads the user's
	 * approval for this client through checkForExistingApproval. That re-read also reruns the
	 * privilege validity check and can throw invalid_grant.
	 */
	@Override
	public OAuthApproval updatePendingApproval(final OAuthClient client, final BigDecimal pendingId, final String user, final Status newStatus, final Status expectedStatus) {
		CallableStatement call = null;
		OAuthApproval approval = null;

		try {
			call = conn.prepareCall("begin ? := OAUTH.UPDATE_APPROVAL( p_editing_user => ?, p_pending_id => ?, p_status => ?); end;");

			call.registerOutParameter(1, Types.NUMERIC);
			call.setString(2, user);
			call.setBigDecimal(3, pendingId);
			call.setString(4, newStatus.name());

			call.execute();
			final BigDecimal approvalId = call.getBigDecimal(1);
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Updated approval with id: " + approvalId);
			}

			approval = checkForExistingApproval(user, client);

		} catch (SQLException e) {
			throw OAuthException.serverError(e);
		} finally {
			Closeables.close(call);
		}

		return approval;
	}

	@Override
	public OAuthClient verifyAndGetClient(final String responseType, final String clientId) {
		OAuthClient expected = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		if (!ResponseType.TOKEN.name().equalsIgnoreCase(responseType) && !ResponseType.CODE.name().equalsIgnoreCase(responseType)) {
			LOG.fine("Response Type unsupported");
			throw OAuthException.invalidRequest("response_type");
		}

		try {
			stmt = conn.prepareStatement("select * from user_ords_clients where client_id = ? and response_type = ?");
			stmt.setString(1, clientId);
			stmt.setString(2, responseType.toUpperCase());

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return null;
			}

			String clientName = rs.getString("name");
			String redirectURI = rs.getString("redirect_uri");
			String dbResponseType = rs.getString("response_type");
			String supportURI = rs.getString("support_uri");
			String supportEmail = rs.getString("support_email");
			// hasLogo is true whenever a logo content type is stored. The logo content itself is
			// not read here.
			Boolean containsLogo = !nullOrEmpty(rs.getString("logo_content_type"));
			BigDecimal clientDBId = rs.getBigDecimal("id");

			Closeables.close(rs, stmt);
			rs = null;
			stmt = null;

			if (nullOrEmpty(clientName) || nullOrEmpty(redirectURI) || nullOrEmpty(dbResponseType) || nullOrEmpty(supportURI) || nullOrEmpty(supportEmail) || clientDBId.compareTo(BigDecimal.ZERO) <= 0) {
				LOG.fine("Client name, redirect URI, support URI, response type or support email are empty for");
				expected = null;
				throw OAuthException.invalidRequest("client_id");
			} else {
				expected = new OAuthClient();
				expected.name = clientName;
				expected.redirectUri = redirectURI;
				expected.supportUri = supportURI;
				expected.email = supportEmail;
				expected.dbId = clientDBId;
				expected.hasLogo = containsLogo;

				if (ResponseType.TOKEN.name().equals(dbResponseType)) {
					expected.responseType = ResponseType.TOKEN;
				} else if (ResponseType.CODE.name().equals(dbResponseType)){
					expected.responseType = ResponseType.CODE;
				} else {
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
		}
		// The stored type is compared with the upper-cased request value. For example, "code"
		// matches a stored CODE.
		if (!expected.responseType.name().equals(responseType.toUpperCase())) {
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Attempting to use incorrect response type");
			}
			throw OAuthException.invalidRequest("response_type");
		}

		if (validateRedirect(expected)) {
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Client lacks a redirect URI");
			}
			throw OAuthException.accessDenied();
		}
		return expected;
	}

	/**
	 * Never returns normally. A null URI throws NullPointerException, and otherwise a temporary
	 * RedirectException is thrown. Parameters go after '#' for indirect tokens and after '?'
	 * otherwise. When the URI already holds that delimiter, '&' is used instead: "/cb?x=1" with a
	 * code becomes "/cb?x=1&code=...", and "/cb" with a token becomes "/cb#access_token=...".
	 */
	private void redirect(final boolean useFragment, final String redirectUri, final List<Pair<String, String>> parameters) throws IOException {
		if (redirectUri == null) {
			throw new NullPointerException();
		}
		final String encodedParameters = Forms.encode(parameters.iterator());
		final StringBuilder uri = new StringBuilder();
		uri.append(redirectUri);
		String delimiter = "?";
		if (useFragment) {
			// indirect tokens are passed in the URI fragment
			delimiter = "#";
		}
		if (uri.indexOf(delimiter) == -1) {
			uri.append(delimiter);
		} else {
			uri.append('&');
		}
		uri.append(encodedParameters);
		throw RedirectException.temporaryRedirect(uri.toString());
	}

	/**
	 * Builds the redirect parameters. An authorization code sends only "code". A direct token
	 * sends token_type "bearer", access_token and expires_in in seconds, plus refresh_token when
	 * one exists. A non-empty state is appended in both cases.
	 */
	private void redirectToClient(final AccessTokens accessTokens, final String state, final OAuthClient client) {
		final List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		if (accessTokens.isAuthorizationCode()) {
			parameters.add(Pair.pair("code", accessTokens.authCodeToken()));
		} else {
			parameters.add(Pair.pair("token_type", "bearer"));
			parameters.add(Pair.pair("access_token", accessTokens.accessToken()));
			parameters.add(Pair.pair("expires_in", Long.toString(accessTokens.accessDurationInSeconds())));
			if (accessTokens.hasRefreshToken()) {
				parameters.add(Pair.pair("refresh_token", accessTokens.refreshToken()));
			}
		}
		if (!nullOrEmpty(state)) {
			parameters.add(Pair.pair("state", state));
		}
		String redirectUri = redirectUri(client);
		try {
			redirect(accessTokens.isIndirectToken(), redirectUri, parameters);
		} catch (IOException e) {
			LOG.warning(e);
			// If building the redirect fails, the server_error is itself sent to the client's
			// redirect URI. It uses the fragment form when the client's response type is TOKEN.
			throw OAuthException.serverError(null).redirect(client.responseType == ResponseType.TOKEN, redirectUri, state);
		}
	}

	/**
	 * Returns the client's redirect URI unchanged, except that the out-of-band value is replaced
	 * by the relative "oauth2/native". It is static so it can be called without a provider.
	 */
	public static String redirectUri(OAuthClient client) {
		String redirectUri = client.redirectUri;
		if (NATIVE_CLIENT_REDIRECT.equals(redirectUri)) {
			redirectUri = "oauth2/native";
		}
		return redirectUri;
	}
	
	/**
	 * Despite its name, this deletes nothing. It asks the database whether the approval's
	 * privileges are still valid and throws invalid_grant unless the answer parses as true. A null
	 * type is rejected with access_denied before any SQL runs.
	 */
	private void removeInvalidApproval(final BigDecimal id, final ApprovalType pending) {
		CallableStatement call = null;
		String statement = null;

		if (pending == ApprovalType.PENDING) {
			statement = "begin ? := OAUTH.PENDING_APPROVAL_PRIVS_VALID(?); end;";
		} else if (pending == ApprovalType.REGULAR) {
			statement = "begin ? := OAUTH.APPROVAL_PRIVS_VALID(?); end;";
		} else {
			throw OAuthException.accessDenied();
		}
		try {
			call = conn.prepareCall(statement);
			call.registerOutParameter(1, Types.VARCHAR);
			call.setBigDecimal(2, id);
			call.execute();

			final String rawBool = call.getString(1);
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Approval still valid: " + rawBool);
			}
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
	 * Replaces client.scopes with a new set built from the client's privilege rows. Each row
	 * carries a nested cursor that lists the role names granted that privilege. A client with no
	 * privileges ends up with an empty set, not null.
	 */
	private void setClientScopes(final OAuthClient client) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Set<Scope> scopes = new HashSet<Scope>();

		try {
			stmt = conn.prepareStatement("select p.name, p.label, p.description, p.priv_id, cursor(select r.name from user_ords_roles r, user_ords_privilege_roles pr where pr.privilege_id = p.priv_id and r.id = pr.role_id ) roles from user_ords_client_privileges p where p.client_priv_client_id = ?");
			stmt.setBigDecimal(1, client.dbId);

			rs = stmt.executeQuery();

			boolean hasNext  = rs.next();

			while (hasNext) {
				String scopeLabel = rs.getString("label");
				String scopeDescription = rs.getString("description");
				String scopeName = rs.getString("name");
				BigDecimal privId = rs.getBigDecimal("priv_id");

				// A privilege without a name stops the whole load with invalid_grant.
				if(nullOrEmpty(scopeName)) {
					throw OAuthException.invalidGrant();
				}
				ResultSet privilegeRoles = null;
				try {
					List<String> roles = new ArrayList<String>();
					// The roles column is a cursor, so it comes back as its own ResultSet. It is
					// closed after each row whether or not building the scope throws.
					privilegeRoles = (ResultSet) rs.getObject("roles");
					if(privilegeRoles != null) {
						while(privilegeRoles.next()) {
							String roleName = privilegeRoles.getString("name");
							roles.add(roleName);
						}
					}
					boolean added = scopes.add(this.scopes.scope(privId, scopeName, roles, scopeLabel, scopeDescription));
					// A scope equal to one already in the set, by Scope.equals, is treated as a
					// duplicate and rejected with invalid_grant.
					if (!added) {
						throw OAuthException.invalidGrant();
					}
				} finally {
					Closeables.close(privilegeRoles);
				}
				hasNext = rs.next();
			}

		} catch (SQLException e) {
			throw OAuthException.serverError(e);
		} finally {
			Closeables.close(rs, stmt);
		}
		client.scopes = scopes;
	}

	/**
	 * Asks BEARER_APPROVAL_VALID whether the token's approval still holds. Any answer other than a
	 * parsed true throws invalid_client, and SQL errors become server_error.
	 */
	private void validateApprovalFromBearer(final String bearerToken) {
		CallableStatement call = null;
		try {
			call = conn.prepareCall("begin ? := OAUTH.BEARER_APPROVAL_VALID(?); end;");
			call.registerOutParameter(1, Types.VARCHAR);
			call.setString(2, bearerToken);
			call.execute();

			final String rawBool = call.getString(1);
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Approval still valid: " + rawBool);
			}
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
	 * Returns true only when the redirect is invalid, that is, when an AUTH_CODE or IMPLICIT
	 * client has a null or empty redirect URI. Every other flow, including an unset one, returns
	 * false, so a CLIENT_CRED client with no redirect passes.
	 */
	private boolean validateRedirect(final OAuthClient expected) {
		if(AuthFlow.AUTH_CODE != expected.authFlow && AuthFlow.IMPLICIT != expected.authFlow) {
			return false;
		}
		return nullOrEmpty(expected.redirectUri);
	}
}
