/*
 * Binds a request mapper to a JDBC schema target and, in resolve, narrows a pool-level mapping to
 * a more specific one by reading the request path and the unified_pool_config table. A mapping
 * without a schema first tries a PDB match through the target, then treats the first path segment
 * as a schema alias to be looked up by base path. A mapping of unknown schema type tries an alias
 * only when its id names a container, then looks up its configured schema by workspace identifier.
 * Each narrowed mapping is built through modify(), and addServices registers the chosen target's
 * pool, privileges, modules and identifier for the request.
 */
package oracle.dbtools.jdbc.pools;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.ResolvableTarget;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.url.mapping.IncorrectURLMappingException;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.TargetNotAvailableException;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingIdentifier;
import oracle.dbtools.url.mapping.db.PoolInjector;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

public class JDBCPoolURLMapping extends URLMappingBase {
	private final transient Log log;
	private final JDBCSchemaTarget target;
	/**
	 * Finds a base-path row whose uri equals the alias taken from the request; the columns read
	 * from it are schema_type, workspace_identifier, uri, ENC_KEY, MAC_KEY and tenant_id.
	 */
	private static final String ORDS_MAPPING_STMT = "select * from ords_metadata.unified_pool_config where type = 'BASE_PATH' and uri = ?";
	/**
	 * Matches rows by workspace identifier and upper-cases the bound value before comparing, so
	 * 'hr' is compared as 'HR'.
	 */
	private static final String ORDS_SCHEMA_STMT = "select * from ords_metadata.unified_pool_config where workspace_identifier = upper(?)";
	
	public JDBCPoolURLMapping(Log log, RequestMapper mapper, DataSourceIdentifier id, JDBCPool pool) {
		this(mapper, JDBCSchemaTarget.schemaTarget(log, pool, id));
	}
	public JDBCPoolURLMapping(RequestMapper mapper, JDBCSchemaTarget target) {
		super(mapper);
		this.log = target.log();
		this.target = target;
	}

	public DataSourceIdentifier id() {
		return target.id();
	}

	@Override
	public Builder modify() {
		return new Builder().mapper(mapper()).target(target);
	}

	@Override
	public URLMapping refresh() {
		return super.refresh();
	}

	/**
	 * Returns this mapping when nothing narrower applies. For example, take a pool-only mapping
	 * with no PDB match and a modified request whose path info is '/hr/emp': 'hr' is looked up as
	 * a base path and, if a row is found, the result maps that schema with a mapper composed over
	 * 'hr'. The unknown-type branch can return null when resolveSchemaType finds that the pool
	 * does not exist.
	 */
	public URLMapping resolve(ServletRequest request) throws IncorrectURLMappingException, TargetNotAvailableException {
		JDBCPoolURLMapping chosen = this;
		RequestMapper mapper =mapper();
		if (isPoolOnlyMapping(chosen)) {
			JDBCPoolURLMapping pdbMapping = checkPDBMapping(mapper, target, request);
			if (pdbMapping == null) {
				// no PDB information, but perhaps we have an explicit schema?
				HttpServletRequest modified = mapper.modified(request);
				// A path with only one segment yields no alias, which leaves this mapping chosen.
				String maybeSchemaAlias = firstPathSegment(modified);
				JDBCPoolURLMapping schemaMapping = checkSchemaMapping(mapper, request, target, maybeSchemaAlias);
				if (schemaMapping != null) {
					chosen = schemaMapping;
				}
			} else {
				log.finest("mapped as PDB mapping");
				chosen = pdbMapping;
			}
		} else if (isUnknownSchemaType(chosen)) {
			JDBCPoolURLMapping userDefinedSchema = null;
			// CONTAINER mode... One more time to check for a schema for ORDS mode
			if (hasContainer(chosen)) {
				HttpServletRequest modified = mapper.modified(request);
				String maybeSchemaAlias = firstPathSegment(modified);
				JDBCSchemaTarget poolOnly = target.modify().schema(null).build();
				JDBCPoolURLMapping schemaMapping = checkSchemaMapping(mapper, request, poolOnly, maybeSchemaAlias);
			
				if (schemaMapping != null) {
				// user defined schema
				   userDefinedSchema = schemaMapping;
				}
			}
			// An alias match takes precedence over the configured schema. Otherwise the configured
			// schema's own row decides the type, the key material and the base path.
			if (userDefinedSchema == null) {
				// base path = schema (see if the schema might be the explicit configured schema)
				final JDBCPoolURLMapping resolved = resolveSchemaType(chosen);
				chosen = resolved;
			} else {
				chosen = userDefinedSchema;
			}
		}
		return chosen;
	}

	/**
	 * Privileges are registered under both the authorization-mapping and the privilege interfaces,
	 * and modules are registered only when present, so a pool built without them adds neither. The
	 * pool injector then runs with the schema type's constraints, and the target identifier is set
	 * last.
	 */
	protected void addServices(ServletRequest request, Services.Builder services) {
		PoolInjector poolInjector = new PoolInjector(log, target, services);
		if (target.pool().privileges() != null) {
			services.add(HasAuthorizationMappings.class, target.pool().privileges(),
					DependencyConstraints.NO_CONSTRAINTS);
			services.add(HasPrivileges.class, target.pool().privileges(), DependencyConstraints.NO_CONSTRAINTS);
		}
		if (target.pool().modules() != null) {
			services.set(JDBCPoolModules.class, target.pool().modules(), DependencyConstraints.NO_CONSTRAINTS);
		}
		poolInjector.inject(constraints(target));
		injectURLMappingTargetIdentifer(services);
	}

	/**
	 * Asks the target to resolve the modified request. On success, a mapper composed over the
	 * returned base path is used and the next path segment is tried as a schema alias inside that
	 * PDB. Without an alias match, the PDB target itself is mapped. A null result means no PDB was
	 * resolved.
	 */
	private JDBCPoolURLMapping checkPDBMapping(RequestMapper mapper, JDBCSchemaTarget pool,
			ServletRequest request) {
		ServletRequest modified = mapper.modified(request);
		ResolvableTarget.ResolvedTarget<JDBCSchemaTarget> resolved = pool.resolve(modified);
		JDBCPoolURLMapping chosen = null;
		if (resolved != null) {
			JDBCSchemaTarget pdbPool = resolved.target();
			RequestMapper pdbMapper = compose(mapper, request, resolved.basePath());
			ServletRequest modifiedRequest = pdbMapper.modified(request);
			String schemaAlias = firstPathSegment(modifiedRequest);
			JDBCPoolURLMapping schemaMapping = checkSchemaMapping(pdbMapper, request, pdbPool, schemaAlias);
			if (schemaMapping == null) {
				chosen = modify().mapper(pdbMapper).target(pdbPool).build();
			} else {
				chosen = schemaMapping;
			}
		}
		return chosen;
	}

	/**
	 * Needs both an alias and a pool that supports schema proxying; otherwise it returns null
	 * without connecting. Only the first matching row is used. The result set, statement and
	 * connection are closed in reverse order by try-with-resources.
	 */
	private JDBCPoolURLMapping checkSchemaMapping(RequestMapper mapper, ServletRequest request, JDBCSchemaTarget pool,
			String schemaAlias) {
		try {
			JDBCPoolURLMapping mapping = null;
			if (schemaAlias != null && pool.pool().supportsSchemaProxy()) {
				try (Connection conn = pool.getConnection()) {
					try (PreparedStatement ps = mappingStatement(conn, schemaAlias)) {
						try (ResultSet rs = ps.executeQuery()) {
							if (rs.next()) {
								JDBCSchemaTarget.Builder schema = pool.modify();
								SchemaType schemaType = schemaType(rs);
								String schemaName = rs.getString("workspace_identifier");
								schema.schemaType(schemaType);
								// The schema name comes from the row's workspace identifier, not
								// from the alias.
								schema.schema(schemaName);
								String basePath = rs.getString("uri");
								schema.basePath(basePath);

								if (schemaType.requiresCryptoKeys()) {
									byte[] encryptionKey = rs.getBytes("ENC_KEY");
									byte[] macKey = rs.getBytes("MAC_KEY");
									CryptoKeys.Builder crypto = CryptoKeys.builder();
									crypto.encryptionKey(encryptionKey);
									crypto.macKey(macKey);
									CryptoKeys cryptoKeys = crypto.build();
									schema.cryptoKeys(cryptoKeys);
								}

								if (schemaType.hasTenantIdentifier()) {
									BigInteger tenantId = rs.getBigDecimal("tenant_id").toBigInteger();
									schema.apexWorkspaceIdentifier(tenantId);
								}

								// The mapper is composed over the alias as it appeared in the
								// path, while the row's uri is kept separately as the target's
								// base path.
								RequestMapper schemaMapper = compose(mapper, request, schemaAlias);
								JDBCSchemaTarget schemaTarget = schema.build();
								JDBCPoolURLMapping schemaMapping = modify().mapper(schemaMapper).target(schemaTarget).build();
								mapping = schemaMapping;
							}
						}
					}
				}
			}
			return mapping;
		} catch (SQLException e) {
			log.warning(e);
		} catch (ConnectionPoolException e) {
			ServiceUnavailableError error = e.error();
			if (error.isDoesNotExist()) {
				log.finest(e);
				return null;
			}
			throw new TargetNotAvailableException(e);
		}
		return null;
	}

	private RequestMapper compose(RequestMapper mapper, ServletRequest request, String basePath) {
		return mapper.modify().compose(request, basePath).build();
	}

	/**
	 * Falls back to a single NO_CONSTRAINTS entry when the schema type supplies none, so the
	 * injector always receives a non-empty set.
	 */
	private Set<DependencyConstraints> constraints(JDBCSchemaTarget target) {
		SchemaType schemaType = target.id().schemaType();
		Set<DependencyConstraints> constraints = schemaType.injectionConstraints();
		if (constraints.isEmpty()) {
			return Arrays.asSet(DependencyConstraints.NO_CONSTRAINTS);
		}
		return constraints;
	}

	/**
	 * A non-HTTP request has no path info, so it never yields an alias.
	 */
	private String firstPathSegment(ServletRequest request) {
		if (request instanceof HttpServletRequest) {
			String path = ((HttpServletRequest) request).getPathInfo();
			return nextPathSegment(path);
		}
		return null;
	}

	private boolean hasContainer(JDBCPoolURLMapping mapping) {
		return null != mapping.target.id().container();
	}

	private void injectURLMappingTargetIdentifer(Services.Builder services) {
		services.set(URLMappingTargetIdentifier.class, new DatabaseURLMappingIdentifier(target.id()),
				DependencyConstraints.NO_CONSTRAINTS);
	}

	private boolean isPoolOnlyMapping(JDBCPoolURLMapping mapping) {
		return null == mapping.id().schema();
	}

	private boolean isUnknownSchemaType(JDBCPoolURLMapping mapping) {
		return SchemaType.UNKNOWN == mapping.target.id().schemaType();
	}

	private PreparedStatement mappingStatement(Connection conn, String schemaAlias) throws SQLException {
		return prepareStatement(conn, ORDS_MAPPING_STMT, schemaAlias);
	}

	/**
	 * Takes the text between the leading slash and the next one: "/hr/emp" gives "hr". A path with
	 * no second slash, such as "/hr", gives null, so a lone segment is not treated as an alias. A
	 * null path gives null.
	 */
	private String nextPathSegment(String path) {
		int slash = path == null ? -1 : path.indexOf('/', 1);
		if (slash == -1) {
			return null;
		}
		return path.substring(1, slash);
	}

	/**
	 * If binding the parameter fails, the statement is closed before the exception is rethrown,
	 * because the caller's try-with-resources only covers a statement that was actually returned.
	 */
	private PreparedStatement prepareStatement(Connection conn, String stmt, String parameter) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(stmt);
		try {
			ps.setString(1, parameter);
			return ps;
		} catch (SQLException e) {
			Closeables.close(ps);
			throw e;
		}
	}

	/**
	 * Looks up only an unknown-type mapping on a pool that supports schema proxying; any other
	 * mapping comes back unchanged. The configured schema name is matched against
	 * workspace_identifier over a connection whose target has its schema cleared, and the first
	 * row fills in the type, keys, base path and tenant. When no row is found the mapping comes
	 * back unchanged, and a missing pool gives null. A SQL failure becomes an
	 * IllegalStateException, whereas checkSchemaMapping only logs it.
	 */
	private JDBCPoolURLMapping resolveSchemaType(JDBCPoolURLMapping mapping) {
		if ((SchemaType.UNKNOWN == mapping.id().schemaType()) && mapping.target.pool().supportsSchemaProxy()) {
			// we don't have explicit user for it, only pool, so first we need to
			// go to a non-ORDS/ORDS entry. To do this we need to connect to the
			// APEX schema proxy *without* specifying a ORDS schema proxy.
			JDBCSchemaTarget poolOnly = mapping.target.modify().schema(null).build();
			try {
				try (Connection conn = poolOnly.getConnection()) {
					try (PreparedStatement ps = schemaStatement(conn, mapping.id().schema())) {
						try (ResultSet rs = ps.executeQuery()) {
							if (rs.next()) {
								JDBCSchemaTarget.Builder schema = mapping.target.modify();
								SchemaType schemaType = schemaType(rs);
								schema.schemaType(schemaType);

								if (schemaType.requiresCryptoKeys()) {
									byte[] encryptionKey = rs.getBytes("ENC_KEY");
									byte[] macKey = rs.getBytes("MAC_KEY");
									CryptoKeys.Builder crypto = CryptoKeys.builder();
									crypto.encryptionKey(encryptionKey);
									crypto.macKey(macKey);
									CryptoKeys cryptoKeys = crypto.build();
									schema.cryptoKeys(cryptoKeys);
								}

								String basePath = rs.getString("uri");
								schema.basePath(basePath);

								if (schemaType.hasTenantIdentifier()) {
									BigInteger tenantId = rs.getBigDecimal("tenant_id").toBigInteger();
									schema.apexWorkspaceIdentifier(tenantId);
								}

								JDBCSchemaTarget schemaTarget = schema.build();
								// Only the target is replaced, so the mapper stays as it was.
								JDBCPoolURLMapping schemaMapping = modify().target(schemaTarget).build();
								return schemaMapping;
							}
						}
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			} catch (ConnectionPoolException e) {
				ServiceUnavailableError error = e.error();
				if (error.isDoesNotExist()) {
					log.finest(e);
					return null;
				}
				throw new TargetNotAvailableException(e);
			}
		}
		return mapping;
	}

	private PreparedStatement schemaStatement(Connection conn, String schema) throws SQLException {
		return prepareStatement(conn, ORDS_SCHEMA_STMT, schema);
	}

	private SchemaType schemaType(ResultSet rs) throws SQLException {
		String text = rs.getString("schema_type");
		SchemaType type = SchemaType.value(text);
		return type;
	}

	/**
	 * modify() fills both the mapper and the target, so build() gives a copy of this mapping in
	 * which only the replaced parts differ.
	 */
	static class Builder extends URLMappingBase.BuilderBase {

		private JDBCSchemaTarget target;

		@Override
		public JDBCPoolURLMapping build() {
			return new JDBCPoolURLMapping(super.mapper(), target);
		}

		@Override
		public Builder mapper(RequestMapper mapper) {
			super.mapper(mapper);
			return this;
		}

		Builder target(JDBCSchemaTarget target) {
			this.target = target;
			return this;
		}

	}

}
