/*
 * Validates an existing APEX session named by the Apex-Session header, whose value has the form
 * "applicationId,sessionId". The callback-based verify collects that header, the servlet request
 * and the identity domain. It passes the session pair and the request's OWA headers to the private
 * verify, which runs apex_session_verify.sql on the workspace connection and returns a lower-cased
 * user or null. For a user, roles fetches a comma-delimited role list over a separate
 * APEX_LISTENER connection and keeps the entries the identity domain accepts. Missing
 * dependencies, a malformed header, session "0", an unknown user or an SQLException all yield
 * unknown.
 */
package oracle.dbtools.rt.authentication.apex;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.apex.OWA;
import oracle.dbtools.apex.OWAHeaders;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.HeaderCallback;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.SessionAuthenticatorBase;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaIdentifier;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.CustomHttpHeader;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class ApexSessionVerifier extends SessionAuthenticatorBase implements Authenticator {

	@Inject
	ApexSessionVerifier(Log log,
			@Optional
			@Named("apex")
			Connection apexWorkspaceSchema,
			@Optional
			@Named("apex")
			SchemaIdentifier apexWorkspaceId,
			@Optional
			@Named("apex")
			SchemaConnectionFactory connectionFactory,
			@Optional
			JDBCStatements stmts) {
		this.log = log;
		this.apexWorkspaceSchema = apexWorkspaceSchema;
		this.apexWorkspaceId = apexWorkspaceId;
		// The listener factory is derived from the optional connection factory; a null factory
		// leaves it null, which makes verify return unknown.
		this.apexListenerFactory = apexListenerSchema(connectionFactory);
		this.stmts = stmts;
	}

	@Override
	public AuthenticationResult verify(CallbackHandler callbackHandler) {
		if (apexWorkspaceSchema == null || apexWorkspaceId == null || apexListenerFactory == null) {
			return AuthenticationResult.unknown();
		}

		HeaderCallback sessionCallback = new HeaderCallback(CustomHttpHeader.APEX_SESSION);
		HttpServletRequestCallback requestCallback = new HttpServletRequestCallback();
		IdentityDomainCallback domainCallback = new IdentityDomainCallback();
		callback(callbackHandler, new Callback[] { sessionCallback, requestCallback, domainCallback });

		String explicit = sessionCallback.getValue();
		HttpServletRequest request = requestCallback.getRequest();
		IdentityDomain identityDomain = domainCallback.getIdentityDomain();
		OWA.Headers headers = getHeaders(request);
		String[] segments = EMPTY;

		// For example, "100,12345" gives application "100" and session "12345", and any further
		// segments are ignored. A lone "100" fails the length check and ends as unknown.
		if (!NullOrEmpty.nullOrEmpty(explicit)) {
			segments = Text.commaDelimited(explicit);

			if (!NullOrEmpty.nullOrEmpty(segments) && segments.length > 1) {
				String applicationId = segments[0];
				String sessionId = segments[1];

				try {
					String user = verify(applicationId, sessionId, headers);
					String[] roles = EMPTY;

					// A null user falls through to the unknown result at the end of the method.
					if (user != null) {
						roles = roles(identityDomain, user);
						AuthenticationResult apexUser = AuthenticationResult.valid(user).add(roles).identityDomain(identityDomain).build();
						return apexUser;
					}
				} catch (SQLException e) {
					log.warning(e);
				}
			}
		}

		return AuthenticationResult.unknown();
	}

	/**
	 * Builds a factory with the pool type replaced by APEX_LISTENER, and roles() draws its
	 * connections from it.
	 */
	private SchemaConnectionFactory apexListenerSchema(SchemaConnectionFactory connectionFactory) {
		if (connectionFactory == null) {
			return null;
		}

		SchemaConnectionFactory apexListenerFactory = connectionFactory.modify().poolType(PoolType.APEX_LISTENER).build();
		return apexListenerFactory;
	}

	/**
	 * The header size, names and values built here are bound into VERIFY_STMT.
	 */
	private OWA.Headers getHeaders(HttpServletRequest request) {
		OWAHeaders owaHeaders = new OWAHeaders(apexWorkspaceId.schema(), null);
		OWA.Headers headers = owaHeaders.getHeaders(request);
		return headers;
	}

	/**
	 * A new listener connection is opened on each call and closed together with the statement. The
	 * parameter keys must match the names declared on GET_ROLES_STMT, and the result is read by
	 * the ROLES key.
	 */
	private String[] roles(IdentityDomain identityDomain, String user) throws SQLException {
		try (Connection conn = apexListenerFactory.getConnection();
			 BindableCall stmt = stmts.call(conn, GET_ROLES_STMT)) {
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("tenant_id", apexWorkspaceId.id());
			parameters.put("user_id", user.toUpperCase());
			stmt.bind(parameters);

			Map<String,Object> results = stmt.execute();
			String result = (String)results.get(ROLES);

			if (result == null) {
				return EMPTY;
			}

			// For example, "admin, ,dev" yields admin and dev if the identity domain accepts both;
			// the blank entry is dropped.
			String[] roles =Text.commaDelimited(result);
			List<String> validated = new ArrayList<>(roles.length);

			for (String role : roles) {
				if (!role.trim().isEmpty() && identityDomain.isValidRole(role)) {
					validated.add(role);
				}
			}

			return validated.toArray(new String[validated.size()]);
		}
	}

	private String verify(String applicationId, String sessionId, OWA.Headers hdrs) throws SQLException {
		// Session "0" is never checked against the database and always yields null.
		if (!"0".equals(sessionId)) {
			try (BindableCall stmt = stmts.call(apexWorkspaceSchema, VERIFY_STMT)) {
				Map<String, Object> parameters = new HashMap<>();
				parameters.put("session_id", sessionId);
				parameters.put("application_id", applicationId);
				parameters.put("num_headers", hdrs.getSize());
				parameters.put("header_names", hdrs.getNames());
				parameters.put("header_values", hdrs.getValues());

				stmt.bind(parameters);

				Map<String, Object> results = stmt.execute();
				String user = (String)results.get(USER);

				// For example, "SCOTT" becomes "scott", while an empty value or "nobody" yields
				// null; roles() upper-cases the name again when binding it.
				if (!NullOrEmpty.nullOrEmpty(user) && !UNKNOWN.equals(user)) {
					return user.toLowerCase();
				}
			}
		}

		return null;
	}

	private static final String[] EMPTY = new String[0];

	private static final String ROLES = "roles";

	private static final String GET_ROLES = Text.load(ApexSessionVerifier.class, "apex_get_user_roles.sql");

	/**
	 * The declared parameter names must equal the map keys used in roles(), and "roles" is the OUT
	 * value read back.
	 */
	private static final Statement GET_ROLES_STMT = StatementBuilder.call().append(GET_ROLES)
		.parameter("user_id", String.class)
		.parameter("roles", String.class, ParameterAccess.OUT)
		.build();

	private static final String UNKNOWN = "nobody";

	private static final String USER = "user";

	private static final String VERIFY_SESSION = Text.load(ApexSessionVerifier.class, "apex_session_verify.sql");

	/**
	 * The declared names must equal the keys bound in verify, and "user" is the OUT value read
	 * back.
	 */
	private static final Statement VERIFY_STMT = StatementBuilder.call().append(VERIFY_SESSION)
		.parameter("num_headers", Integer.class)
		.parameter("header_names", String[].class)
		.parameter("header_values", String[].class)
		.parameter("session_id")
		.parameter("application_id")
		.parameter("user", String.class, ParameterAccess.OUT)
		.build();

	private final SchemaConnectionFactory apexListenerFactory;

	private final SchemaIdentifier apexWorkspaceId;

	private final Connection apexWorkspaceSchema;

	private final Log log;

	private final JDBCStatements stmts;
}
