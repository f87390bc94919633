package oracle.dbtools.rt.authentication.apex;

import java.io.Closeable;
import java.io.IOException;
import java.security.Principal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.common.jdbc.JDBCCall;
import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.jdbc.JDBCTransaction;
import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.rt.authentication.Authenticator;
import oracle.dbtools.rt.authentication.AuthenticatorBase;
import oracle.dbtools.rt.authentication.Principals;
import oracle.dbtools.rt.oauth.CompoundPrincipalCallback;
import oracle.dbtools.rt.resource.templates.jdbc.ApexListenerJDBCPrincipal;
import oracle.dbtools.rt.tenants.TenantPrincipal;

/**
 * An authenticator which delegates authentication to a backing JDBC data source.
 * <p/>
 * A transaction is obtained using the APEX listener database principal of the request, and the supplied credentials
 * are verified against the tenant's workspace users. On success the user's workspace groups become its roles.
 */
@Service(provides = { Authenticator.class })
public class ApexAuthenticator extends AuthenticatorBase {

  // Asks the handler for a user name, a password and the request's compound principal. Returns
  // null when any of the three is missing or the database reports no roles. Handler failures and
  // SQL errors are rethrown as unchecked exceptions.
  @Override
  public Iterable<Principal> authenticate(final CallbackHandler callbackHandler) {
    // perform the challenge
    final NameCallback nameCallback = new NameCallback("username");
    final PasswordCallback passwordCallback = new PasswordCallback("password", false);
    final CompoundPrincipalCallback compoundCallback = new CompoundPrincipalCallback();
    final Callback[] callbacks = new Callback[] { nameCallback, passwordCallback, compoundCallback };
    try {
      callbackHandler.handle(callbacks);
    } catch (final IOException exc) {
      throw wrap(exc);
    } catch (final UnsupportedCallbackException exc) {
      throw wrap(exc);
    }
    // ensure that the complete set of credentials have been returned
    final String name = nameCallback.getName();
    final CompoundPrincipal requestPrincipal = compoundCallback.getPrincipal();
    final char[] pwd = passwordCallback.getPassword();
    // A handler may leave any callback unset, so a null here means the credentials are incomplete
    // and no user is authenticated.
    if (name == null || requestPrincipal == null || pwd == null) {
      return null;
    }
    final String password = new String(pwd);
    final TenantPrincipal tenant = TenantPrincipal.tenant(requestPrincipal);
    final long tenantId = TenantPrincipal.id(tenant);
    final JDBCPrincipal apexListener = ApexListenerJDBCPrincipal.apexListener(requestPrincipal);
    JDBCTransaction txn = null;
    JDBCCall call = null;
    try {
      final Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("tenant_id", tenantId);
      // The user id is upper-cased before binding, so matching by user name ignores case. The
      // returned principal still carries the name as it was entered.
      parameters.put("user_id", name.toUpperCase());
      parameters.put("password", password);
      // The transaction runs as the APEX listener database principal taken from the request, not
      // as the user being checked.
      txn = jdbc().transaction(apexListener);
      call = jdbc().call(txn, VERIFY_STMT);
      call.bind(parameters);
      final Map<String, Object> results = call.execute();
      final String result = (String) results.get("roles");
      // The block sets roles to null only when authentication fails. A valid user with no groups
      // gets a single leading comma, which still counts as a successful login with no roles.
      if (result != null) {
        // The block starts with "," then joins groups with ", " and leaves a trailing separator. For
        // groups A and B, ",A, B, " loses its leading comma and "A, B, " is split into the roles here.
        final String[] roles = Text.commaDelimited(result.substring(1));
        return principals(Principals.principals(name, roles));
      }
    } catch (SQLException exc) {
      throw JDBCException.wrap(exc);
    } finally {
      // The call is closed before the transaction that owns it. This also runs on the early
      // return.
      Closeables.close(new Closeable[] { call, txn });
    }
    return null;
  }

  private JDBCCallProvider jdbc() {
    return ServiceLocator.acquire(JDBCCallProvider.class);
  }

  // The anonymous PL/SQL block binds tenant_id and user_id twice, once to authenticate and once to
  // list the groups. Its only output is :roles.
  private static final String VERIFY = "declare\ntype        t_roles_array is table of varchar2(4000);\nroles_array t_roles_array;\nroles varchar2(32767) := ',';\nbegin\n "
      + "if wwv_flow_listener.authenticate(:tenant_id,:user_id,:password) then \n  select column_value\n   bulk collect into roles_array\n"
      + "   from table(wwv_flow_listener.get_workspace_user_groups(:tenant_id,:user_id));\n  for role in 1 .. roles_array.count loop\n   "
      + "roles := roles || roles_array(role) || ', ';\n  end loop;\n else\n  roles := null;\n end if;\n :roles := roles;\n"
      + "end;\n";
  // Parameter names and types must match the keys put into the map in authenticate and the bind
  // variables in VERIFY.
  private static final Statement VERIFY_STMT = StatementBuilder.call().append(VERIFY)
      .parameter("tenant_id", Long.class, ParameterAccess.IN).parameter("user_id", String.class, ParameterAccess.IN)
      .parameter("password", String.class, ParameterAccess.IN).parameter("roles", String.class, ParameterAccess.OUT)
      .build();
}
