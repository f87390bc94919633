/*
 * Grants scope access by looking up a row in the account privileges table for the caller's tenant,
 * the scope's entity id and the user name. The query runs in a transaction opened as the
 * listener's JDBC principal found inside the compound principal. A matching row yields READ_WRITE,
 * while no row yields PRINCIPAL_UNKNOWN rather than NONE.
 */
package oracle.dbtools.rt.authorization.apex;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.jdbc.JDBCQuery;
import oracle.dbtools.common.jdbc.JDBCTransaction;
import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.authorization.BaseScopeAuthorizationPolicy;
import oracle.dbtools.rt.authorization.ScopeAuthorizationPolicy;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.resource.templates.jdbc.ApexListenerJDBCPrincipal;
import oracle.dbtools.rt.tenants.TenantPrincipal;

@Service(provides = ScopeAuthorizationPolicy.class)
public class ApexScopeAuthorization extends BaseScopeAuthorizationPolicy {
	@Reference
	private JDBCCallProvider jdbc;

	@Override
	protected Access authorize(CompoundPrincipal principal, MultiTenantEntityPK scopeId) {
		final JDBCPrincipal apexListener = ApexListenerJDBCPrincipal.apexListener(principal);
		// The tenant id comes from the tenant principal within the same compound principal and is
		// bound as security_group_id.
		final long tenantId = TenantPrincipal.id(TenantPrincipal.tenant(principal));

		JDBCQuery call = null;
		JDBCTransaction txn = null;
		Iterator<ResultRow> matches = null;
		try {
			txn = jdbc.transaction(apexListener);
			call = jdbc.query(txn, IS_USER_AUTHORIZED_STMT, true);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tenant_id", tenantId);
			params.put("scope_id", scopeId.entityId());
			// The user name is upper-cased in the SQL, so the stored user names must be upper case
			// to match; joe and JOE find the same row.
			params.put("user_id", principal.getName());

			call.bind(params);
			matches = call.execute();
			// One row is enough; its column value is never read.
			if (matches.hasNext()) {
				return Access.READ_WRITE;
			}
		} catch (SQLException e) {
			// SQLException is wrapped because authorize declares no checked exceptions.
			throw JDBCException.wrap(e);
		} finally {
			// The query is closed whether the lookup returns early, finds nothing or throws.
			Closeables.close(call);
		}

		return Access.PRINCIPAL_UNKNOWN;
	}

	private static final String IS_USER_AUTHORIZED = "select 1 is_authorized from wwv_flow_rt$apex_account_privs\n" +
			"where security_group_id = :tenant_id\n" + "  and privilege_id      = :scope_id\n" +
			"  and user_name         = upper(:user_id)\n";

	/**
	 * Built once per class; the declared types Long, Long and String must fit the values put in
	 * the parameter map.
	 */
	private static final Statement IS_USER_AUTHORIZED_STMT = StatementBuilder.query().append(IS_USER_AUTHORIZED)

			.parameter("tenant_id", Long.class, ParameterAccess.IN)

			.parameter("scope_id", Long.class, ParameterAccess.IN)

			.parameter("user_id", String.class, ParameterAccess.IN)

			.build();
}
