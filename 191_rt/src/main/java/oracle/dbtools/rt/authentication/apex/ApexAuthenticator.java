/*
 * Checks a username and password against an APEX workspace by running a stored SQL call over an
 * injected workspace connection. It then builds an AuthenticationResult from the verified name,
 * the roles the database returns, and configured role lists chosen by the returned user type. The
 * callback-based authenticate gathers name, password and identity domain, then delegates to the
 * package-private overload that does the database work. A missing connection or workspace id, null
 * credentials, a null verified name or an SQLException all yield an unknown result. main drives
 * the overload against a live database twice, once with the supplied password and once with a
 * wrong one.
 */
package oracle.dbtools.rt.authentication.apex;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.jdbc.JDBCArray;
import oracle.dbtools.common.jdbc.JDBCArrays;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaIdentifier;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.ucp.JDBCTypes;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.ApexWorkspaceId;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.NUMBER;

@Provides
public class ApexAuthenticator extends AuthenticatorBase implements Authenticator {

	/**
	 * Each role array is split from its comma-delimited setting once, in the constructor, and is
	 * added to results according to the user type.
	 */
	private final String[] adminRoles;
	/**
	 * Both the workspace id and the connection are optional injections, and if either is null
	 * every authentication returns unknown.
	 */
	private final SchemaIdentifier apexWorkspaceId;
	private final Connection apexWorkspaceSchema;
	private final String[] devRoles;
	private final Log log;
	private final String[] userRoles;

	@Inject
	ApexAuthenticator(Log log,
			@Optional
			@Named("apex")
			Connection apexWorkspaceSchema,
			@Optional
			@Named("apex")
			SchemaIdentifier apexWorkspaceId,
			@Named("apex.security.administrator.roles")
			String adminDefaultRoles,
			@Named("apex.security.developer.roles")
			String developerDefaultRoles,
			@Named("apex.security.user.roles")
			String userDefaultRoles) {
		this.log = log;
		this.apexWorkspaceSchema = apexWorkspaceSchema;
		this.apexWorkspaceId = apexWorkspaceId;
		adminRoles = Text.commaDelimited(adminDefaultRoles);
		devRoles = Text.commaDelimited(developerDefaultRoles);
		userRoles = Text.commaDelimited(userDefaultRoles);
	}

	@Override
	public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
		if (apexWorkspaceSchema == null || apexWorkspaceId == null) {
			return AuthenticationResult.unknown();
		}

		NameCallback nameCallback     = new NameCallback("username");
		PasswordCallback passwordCallback = new PasswordCallback("password", false);
		IdentityDomainCallback domainCallback = new IdentityDomainCallback();
		// The handler fills all three callbacks in one call; its checked exceptions go through
		// wrap and are thrown, since this method declares no checked exceptions.
		Callback[] callbacks = { nameCallback, passwordCallback, domainCallback };

		try {
			callbackHandler.handle(callbacks);
		} catch (IOException e) {
			throw wrap(e);
		} catch (UnsupportedCallbackException e) {
			throw wrap(e);
		}

		IdentityDomain identityDomain = domainCallback.getIdentityDomain();
		String username = nameCallback.getName();
		char[] password = passwordCallback.getPassword();
		return authenticate(identityDomain, username, password);
	}

	/**
	 * Package-private so main can call it directly with credentials, bypassing the callback
	 * handler.
	 */
	AuthenticationResult authenticate(IdentityDomain identityDomain, String username, char[] password) {
		if (username == null || password == null) {
			return AuthenticationResult.unknown();
		}

		// AUTH_STMT binds username, password and workspace id as inputs 1 to 3, and returns the
		// verified name, user type and a WWV_FLOW_T_VARCHAR2 role array as outputs 4 to 6.
		try (CallableStatement stmt = apexWorkspaceSchema.prepareCall(AUTH_STMT)) {
			stmt.registerOutParameter(4, Types.VARCHAR);
			stmt.registerOutParameter(5, Types.INTEGER);
			stmt.registerOutParameter(6, Types.ARRAY, "WWV_FLOW_T_VARCHAR2");

			// Upper-casing means "scott" and "SCOTT" bind the same value.
			stmt.setString(1, username.toUpperCase());
			stmt.setString(2, new String(password));

			// The cast requires the workspace id to hold a BigInteger; any other type throws
			// ClassCastException, which the SQLException handler below does not catch.
			@SuppressWarnings("unchecked")
			BigInteger id = (BigInteger)apexWorkspaceId.id();
			NUMBER number = new NUMBER(id);

			stmt.setObject(3, number, Types.NUMERIC);

			stmt.execute();

			String verifiedUserName = stmt.getString(4);

			// A null verified name means the call rejected the credentials, and the result is
			// unknown rather than an exception.
			if (verifiedUserName == null) {
				return AuthenticationResult.unknown();
			}

			AuthenticationResult.Builder builder = AuthenticationResult.valid(verifiedUserName).identityDomain(identityDomain);

			// getInt returns 0 for SQL NULL, which matches neither user-type constant and so takes
			// the default branch.
			int userType = stmt.getInt(5);

			// The array is closed by try-with-resources once its elements are copied into the
			// builder.
			try (JDBCArray<String> roles = JDBCArrays.getArray(stmt, 6, String.class)) {
				builder.add(roles);
			}

			// administrators fall through and also receive the developer roles
			switch (userType) {
			// For example, type 1 adds admin, developer and user roles; type 2 adds developer and
			// user roles; any other value adds only the user roles below.
			case APEX_ADMINISTRATOR:
				builder.add(adminRoles);
			case APEX_DEVELOPER:
				builder.add(devRoles);
			default:
			}

			builder.add(userRoles);

			// Removal runs after every add, so the prohibited role is stripped whether it came
			// from the database array or from a configured list.
			for (String prohibited : PROHIBITED_ROLES) {
				builder.remove(prohibited);
			}

			return builder.build();
		} catch (SQLException e) {
			// A database failure is logged and falls through to unknown, so callers see it the
			// same way as a rejected login.
			log.warning(e);
		}

		return AuthenticationResult.unknown();
	}

	/**
	 * Expects args url, ords_public_user password, schema, user and user password. It opens a
	 * proxy session as the schema on each of two connections, resolves the workspace id,
	 * authenticates, and prints each result.
	 */
	public static void main(String... args) throws Exception {
		Log log = FallbackLog.log();

		String              url = args[0];
		String         password = args[1];
		String           schema = args[2];
		String             user = args[3];
		char[] userPassword = args[4].toCharArray();

		OracleDataSource ds = new OracleDataSource();
		ds.setURL(url);
		ds.setUser("ords_public_user");
		ds.setPassword(password);

		try (Connection conn = ds.getConnection()) {
			OracleConnection ora = JDBCTypes.downcast(conn, OracleConnection.class);
			ora.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, new SortedProperties("PROXY_USER_NAME", schema));

			SchemaIdentifier apexWorkspaceId = apexWorkspaceId(conn, schema);
			ApexAuthenticator authenticator = new ApexAuthenticator(log, conn, apexWorkspaceId, "", "", "");
			AuthenticationResult result = authenticator.authenticate(IdentityDomain.none(), user, userPassword);
			OUT.append(result.toString());
		}

		try (Connection conn = ds.getConnection()) {
			OracleConnection ora = JDBCTypes.downcast(conn, OracleConnection.class);
			ora.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, new SortedProperties("PROXY_USER_NAME", schema));

			SchemaIdentifier apexWorkspaceId = apexWorkspaceId(conn, schema);
			ApexAuthenticator authenticator = new ApexAuthenticator(log, conn, apexWorkspaceId, "", "", "");
			AuthenticationResult result = authenticator.authenticate(IdentityDomain.none(), user, "NotCorrect".toCharArray());
			OUT.append(result.toString());
		}
	}

	/**
	 * Resolves the workspace id with apex_util.find_security_group_id on the upper-cased schema.
	 * If no row comes back, it throws IllegalArgumentException carrying the schema name.
	 */
	private static SchemaIdentifier apexWorkspaceId(Connection conn, String schema) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("select apex_util.find_security_group_id(?) from dual")) {
			stmt.setString(1, schema.toUpperCase());

			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					BigInteger tenantId = rs.getBigDecimal(1).toBigInteger();
					DataSourceIdentifier dataSourceId = DataSourceIdentifier.builder("apex").poolType(PoolType.ORDS_PUBLIC_USER).schema(schema).schemaType(SchemaType.ORDS_AND_APEX).build();
					return new ApexWorkspaceId(dataSourceId, tenantId);
				}

				throw new IllegalArgumentException(schema);
			}
		}
	}

	/**
	 * The user-type codes are compared with output parameter 5 of AUTH_STMT.
	 */
	private static final int APEX_ADMINISTRATOR = 1;

	private static final int APEX_DEVELOPER = 2;

	/**
	 * The SQL text is loaded once, when the class is initialised, from the apex_auth.sql resource
	 * next to this class.
	 */
	private static final String AUTH_STMT = Text.load(ApexAuthenticator.class, "apex_auth.sql");

	private static final PrintStream OUT = System.out;

	private static final Set<String> PROHIBITED_ROLES = Arrays.asSet("Listener Administrator");
}
