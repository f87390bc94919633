/*
 * Authenticates a database user against a pool's schema connection factory. The handler-based
 * entry first reuses a JDBCAuthenticatedSchema already held in the request's services scope.
 * Otherwise it asks the handler for a username and password, and canAuthenticateWith checks that
 * the pool's mode and schema permit that user. The credentials then go to a per-pool
 * PoolAuthenticatedSchemas cached by pool identifier, which derives a user-specific factory, runs
 * JDBCSchemaChecker and builds a proxy or direct schema. Refusals and failures after the
 * credentials callback yield null, with exceptions logged at finest level.
 */
package oracle.dbtools.common.jdbc.auth;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.data.common.Iterables;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class JDBCAuthenticatedSchemas {

    private final String administratorRoleName;
    private final Log log;
    /**
     * No size or expiry is configured, so one entry per pool identifier is created on first use
     * and kept for the life of this object.
     */
    private final Cache<DataSourceIdentifier, PoolAuthenticatedSchemas> poolAuthenticatedSchemas;
    private final RoleBasedPrincipals principals;

    @Inject
    JDBCAuthenticatedSchemas(Log log, RoleBasedPrincipals principals, @Optional @Named("jdbc.auth.admin.role") String administratorRoleName) {
        this.log = log;
        this.principals = principals;
        this.poolAuthenticatedSchemas = CacheBuilder.newBuilder().build();
        this.administratorRoleName = administratorRoleName;
    }

    /**
     * Returns null when the handler leaves the name or password unset; a handler that cannot
     * supply them, or that fails with IOException, raises IllegalStateException.
     */
    public JDBCAuthenticatedSchema authenticate(SchemaConnectionFactory target, CallbackHandler	handler) {
    	JDBCAuthenticatedSchema e = existing(handler);
    	if(e != null) {
    		return e;
    	}
        NameCallback n = new NameCallback("username");
        PasswordCallback p = new PasswordCallback("password",false);
        Callback  callbacks[] = new Callback[] {n,p};
        try {
			handler.handle(callbacks);
			String name = n.getName();
			char[] pwd = p.getPassword();
			if(name == null || pwd == null) {
				return null;
			}
			return authenticate(target, name, new String(pwd));
		} catch (UnsupportedCallbackException | IOException e1) {
			throw new IllegalStateException(e1);
		}
    }

    /**
     * Protected so a subclass can substitute the checker; PoolAuthenticatedSchemas calls it once
     * per authentication attempt.
     */
    protected JDBCSchemaChecker schemaChecker(
            RoleBasedPrincipals principals, SchemaConnectionFactory schema, String administratorRoleName) throws SQLException {
        return new JDBCSchemaChecker(principals, schema, administratorRoleName);
    }

    private class PoolAuthenticatedSchemas {

        private final SchemaConnectionFactory pool;

        PoolAuthenticatedSchemas(SchemaConnectionFactory pool) {
            this.pool = pool;
        }

        /**
         * Any exception while deriving the user's factory, checking the schema or authenticating
         * is logged at finest and turned into null, so callers get the same result for bad
         * credentials and database errors.
         */
        JDBCAuthenticatedSchema authenticate(String user, String password) {
            try {
                SchemaConnectionFactory schema = pool.modify().schema(user, password).build();
                JDBCAuthenticatedSchema authenticatedSchema = authenticatedSchema(schema);
                RoleBasedPrincipal principal = authenticatedSchema.authenticate(user, password);
                if (principal != null) {
                    return authenticatedSchema;
                }
                return null;
            } catch (Exception e) {
                log.finest(e);
                return null;
            }
        }

        private JDBCAuthenticatedSchema authenticatedSchema(SchemaConnectionFactory schema) throws SQLException {
            JDBCSchemaChecker checker = schemaChecker(principals, schema, administratorRoleName);

            JDBCSchemaChecker.SchemaStatus status = checker.check();
            if (status.prohibitedUser) {
                return null;
            }

            RoleBasedPrincipal schemaPrincipal = status.principal;
            String password = schema.id().password();
            JDBCAuthenticatedSchema.Builder authenticatedSchema = JDBCAuthenticatedSchema.builder(schema, password);
            // An ORDS-enabled schema gets a proxy connection; any other schema is allowed only
            // when the pool's mode is ANY_SCHEMA, and then gets a direct connection.
            if (status.ordsEnabled) {
                authenticatedSchema.proxyConnection(schemaPrincipal, password);
            } else {
                JDBCAuthenticationMode authenticationMode = pool.authenticationMode();
                if (JDBCAuthenticationMode.ANY_SCHEMA != authenticationMode) {
                    return null;
                }
                authenticatedSchema.directConnection(schemaPrincipal, password);
            }
            return authenticatedSchema.build();
        }

    }

    /**
     * Passed to the cache as its loader, so a PoolAuthenticatedSchemas is built only when the pool
     * identifier has no entry yet.
     */
    private class PoolAuthenticatedSchemasLoader implements Callable<PoolAuthenticatedSchemas> {

        private final SchemaConnectionFactory target;

        private PoolAuthenticatedSchemasLoader(SchemaConnectionFactory target) {
            this.target = target;
        }

        @Override
        public PoolAuthenticatedSchemas call() throws Exception {
            return new PoolAuthenticatedSchemas(target);
        }

    }

    JDBCAuthenticatedSchema authenticate(SchemaConnectionFactory target, String user, String password) {
        if (canAuthenticateWith(target, user)) {
            try {
                DataSourceIdentifier poolIdentifier = target.id().poolIdentifier();
                // Guava loads a missing key once even under concurrent calls, and wraps loader
                // failures in ExecutionException, which is logged and answered with null.
                PoolAuthenticatedSchemas poolAuthenticated = poolAuthenticatedSchemas.get(poolIdentifier, new PoolAuthenticatedSchemasLoader(target));
                return poolAuthenticated.authenticate(user, password);
            } catch (ExecutionException e) {
                log.finest(e);
                return null;
            }
        }
        return null;
    }
 
    //gets a JDBCAuth that is in the request
    private JDBCAuthenticatedSchema existing(CallbackHandler handler) {
    	HttpServletRequestCallback r = new HttpServletRequestCallback();
        Callback  callbacks[] = new Callback[] {r};
        try {
			handler.handle(callbacks);
			HttpServletRequest request = r.getRequest();
		 Services  scope = (Services)request.getAttribute(Services.SERVICES_ATTRIBUTE);
		 if(scope == null) {
			 return null;
		 }
		 JDBCAuthenticatedSchema existing = (JDBCAuthenticatedSchema)Iterables.first(scope.acquireAll(JDBCAuthenticatedSchema.class,DependencyConstraints.NO_CONSTRAINTS,true));
		 return existing;
		} catch (UnsupportedCallbackException | IOException e1) {
			return null;
		}
    }

    /**
     * A pool without a fixed schema accepts any user only in ANY_SCHEMA mode. A pool bound to a
     * schema accepts just that schema's own user, compared after upper-casing both, and only if
     * the schema type is ORDS or ORDS_AND_APEX and the mode is not DISABLED. For example, schema
     * hr of type ORDS accepts user HR but rejects SCOTT.
     */
    private static boolean canAuthenticateWith(SchemaConnectionFactory target, String user) {
        JDBCAuthenticationMode authenticationMode = target.authenticationMode();

        String schema = target.id().schema();
        if (schema == null) {
            return JDBCAuthenticationMode.ANY_SCHEMA == authenticationMode;
        }

        SchemaType schemaType = target.id().schemaType();
        return JDBCAuthenticationMode.DISABLED != authenticationMode
            && (SchemaType.ORDS == schemaType || SchemaType.ORDS_AND_APEX == schemaType)
            && schema.toUpperCase().equals(user.toUpperCase());
    }
}
