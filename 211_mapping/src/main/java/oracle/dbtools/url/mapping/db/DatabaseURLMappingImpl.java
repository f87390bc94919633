package oracle.dbtools.url.mapping.db;

import java.lang.annotation.Annotation;
import java.math.BigInteger;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainConstraint;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.ResolvableTarget;
import oracle.dbtools.common.pools.SchemaIdentifier;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.dispatch.db.NamedConnections;
import oracle.dbtools.http.auth.IdentityDomains;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.plsql.PLSQLRequests;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.url.mapping.IncorrectURLMappingException;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.TargetNotAvailableException;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingBase;
import oracle.dbtools.url.mapping.db.targets.ApexWorkspaceId;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.dbtools.url.mapping.db.targets.SchemaTargets;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Immutable mapping of a request to a pool and optional schema; resolve narrows pool only or
 * unknown type mappings per request.
 */
class DatabaseURLMappingImpl extends URLMappingBase implements DatabaseURLMapping {
	DatabaseURLMappingImpl(Log log, SchemaTargets schemas, RequestMappers requestMappers, RequestMapper mapper,
			DataSourceTarget target, SchemaTarget schema) {
		super(mapper);
		this.log = log;
		this.schemas = schemas;
		this.requestMappers = requestMappers;
		this.target = target;
		this.schema = schema;

	}

	@Override
	public DatabaseURLMappingImpl.Builder modify() {
		// Target is set before schema because a non null schema replaces the target with its own.
		return new Builder(log, schemas, requestMappers).mapper(mapper()).target(target).schema(schema);
	}

	@Override
	public URLMapping refresh() {
		SchemaTarget schema = this.schema;
		if (schema != null) {
			// Clears the type, id and crypto keys so the next resolve looks up the schema metadata
			// again.
			schema = schema.modify().schemaType(SchemaType.UNKNOWN).id(null).cryptoKeys(null).build();
			DatabaseURLMapping refreshed = modify().schema(schema).build();
			return refreshed;
		}
		return super.refresh();
	}

	/**
	 * Resolves a partially qualified (pool only or unknown schema type) mapping
	 * to a more specific PDB or schema mapping, based on the first path
	 * segments of the request.
	 * <p>
	 * Pool only mappings that do not resolve to a schema are switched to the
	 * PL/SQL gateway mapper when the request matches it, otherwise no mapping
	 * is returned.
	 */
	@Override
	public URLMapping resolve(ServletRequest request) throws IncorrectURLMappingException, TargetNotAvailableException {
		DatabaseURLMapping chosen = this;
		RequestMapper mapper = mapper();
		// Pool only means the target id has no schema; the first path segment is tried as a PDB,
		// then as a schema alias.
		if (isPoolOnlyMapping(this)) {
			// check PDB
			DatabaseURLMapping pdbMapping = checkPDBMapping(mapper, target, request);						
			if (pdbMapping == null) {
				ServletRequest modified = modified(mapper, request);
				// last chance that this is a schema
				// apex has it's own logic to discover schema alias
				// We support a simple default Oracle Cloud provisioning
				// pattern of /schema alias
				String schemaAlias = firstPathSegment(modified);				
				// TODO cater for schemaAlias with APEX suffix

				DatabaseURLMapping schemaMapping = checkSchemaMapping(mapper, request, target, schemaAlias);
				if (schemaMapping != null) {
					chosen = schemaMapping;
				} 
			} else {
				log.finest("mapped as PDB mapping");
				chosen = pdbMapping;
			}
		} else if (SchemaType.UNKNOWN == this.schemaType()) {
			DataSourceIdentifier id = id();
			String container = id.container();
			if (container == null) {
				// No container, look up the schema type directly
				chosen = resolveSchemaType(this);				
			} else {
				// PDB schema
				// check the container
				// Most importantly we need to extract the schema from here prior to tenant checking
				ServletRequest modified = modified(mapper, request);
				// The schema is dropped so the alias is looked up against the container pool, not
				// the current schema.
				DataSourceTarget poolOnly = target.modify().schema(null).build();
				// apex has it's own logic to discover schema alias
				// We support a simple default Oracle Cloud provisioning
				// pattern of /schema alias
				String schemaAlias = firstPathSegment(modified);
				DatabaseURLMapping schemaMapping = checkSchemaMapping(mapper, request, poolOnly, schemaAlias);
				if (schemaMapping != null) {
					chosen = schemaMapping;
				} else {
					// could be some other type of schema e.g. plsql gateway
					chosen = resolveSchemaType(this);
				}
			}			
		} else if (id().container() != null) {
			// check the container
			// Most importantly we need to extract the schema from here prior to tenant checking
			ServletRequest modified = modified(mapper, request);
			DataSourceTarget poolOnly = target.modify().schema(null).build();
			// apex has it's own logic to discover schema alias
			// We support a simple default Oracle Cloud provisioning
			// pattern of /schema alias
			String schemaAlias = firstPathSegment(modified);
			DatabaseURLMapping schemaMapping = checkSchemaMapping(mapper, request, poolOnly, schemaAlias);
			if (schemaMapping != null) {
				chosen = schemaMapping;
			}
		}
		// A pool only result is only kept when it can serve PL/SQL gateway requests; otherwise
		// resolve returns null.
		if (chosen != null) {
			if (isPoolOnlyMapping(chosen)) {
				// The request might be for a gateway. If so try and add the mapping for that if it's a pool only mapping. There should be a schema if it's a pl/sql gateway chosen mapping. 
				RequestMapper chosenMapper = chosen.mapper();
				if (! requestMappers.isPLSQLMapper(chosenMapper)) {
					RequestMapper plsqlMapper = requestMappers.plsql(chosenMapper);
					// When the gateway mapper does not match, the mapping is discarded even though
					// a pool was found.
					if (plsqlMapper.matches(request)) {
						// Set the mapping to add the Connection plsql for pl/sql requests
						DatabaseURLMapping plsqlMapping = chosen.modify().mapper(plsqlMapper).build();
						chosen = plsqlMapping;
					} else {
						chosen = null;
					}
				}
			}
		}
		// Compared by identity; the log line records only that resolution changed the mapping.
		if (chosen != this) {
			log.finest("Resolved partial url mapping: " + this + " to: " + chosen);
		}
		return chosen;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(target);
		if (schema != null) {
			CryptoKeys keys = schema.cryptoKeys();
			if (keys != null) {
				b.append(", cryptoKeys=*****");
			}
			BigInteger id = schema.id();
			if (id != null) {
				b.append(", id=");
				b.append(id);
			}
			IdentityDomain identityDomain = schema.identityDomain();
			if (identityDomain != null) {
				b.append(", identityDomain=");
				b.append(identityDomain);
			}
		}
		return b.toString();
	}

	DataSourceIdentifier id() {
		return target.id();
	}

	/**
	 * The connection is added to the list before it is published, so the closer registered in
	 * addServices releases it.
	 */
	void injectPool(Services.Builder services, DataSourceTarget pool, DependencyConstraints constraints, List<Connection> injectedConnections) {
        Connection conn = null;
        try {
            conn = pool.getConnection();
            injectedConnections.add(conn);           
            services.set(Connection.class, conn, constraints);            
        } catch (ConnectionPoolException e) {
            Closeables.close(conn);
            switch (e.error()) {
            // A missing pool configuration is tolerated; no connection is injected and the request
            // carries on.
            case CONFIGURATION_DOES_NOT_EXIST:
                break;
            default:
                // TODO this should be an SQLFailure
                log.warning(e);
                throw e;
            }
        } catch (Throwable t) {
            Closeables.close(conn);
            // Any other failure closes the connection and surfaces as an internal server error.
            throw new InternalServerException(t);
        }
	}
	                

	@Override
	protected void addServices(ServletRequest request, Services.Builder services) {
		SchemaTarget schema = this.schema;
		SchemaType type = schemaType();
		DataSourceTarget pool = target;
		List<Connection> injectedConnections = new ArrayList<> ();
		try {
			// A null type means a pool only mapping, so no schema connection is injected.
			if (type != null) {
				// allow connection to be injcted if required
				if (type.injectsConnection()) {
					injectPool(services, pool, DependencyConstraints.NO_CONSTRAINTS, injectedConnections);				
				}
			}
			// actually this is an unfortunate special case and we should defer connection acquisition for pl/sql gateways until later. For now we prioritize that over apex workspace id lookups
			if (this.matchesPLSQLRequest(request)) {			
				injectPLSQLGatewayConnection(services, injectedConnections);
			}
		} catch (RuntimeException | Error e) {
			// the closer is not registered yet, so release what was acquired so far
			new InjectedConnectionsCloser(injectedConnections).run();
			throw e;
		}
		//		 TODO prewarm datasource (EE) etc
		Configuration conf = pool.conf();
		services.set(Configuration.class, conf, DependencyConstraints.NO_CONSTRAINTS);
		// When the type has no crypto keys, CryptoKeys is ignored rather than left unbound.
		if (type != null && type.hasCryptoKeys()) {
			services.set(CryptoKeys.class, schema.cryptoKeys(), DependencyConstraints.NO_CONSTRAINTS);
		} else {
			services.ignore(CryptoKeys.class);
		}
		if (type != null && type.hasTenantIdentifier()) {
			// TODO lookup all schema identifiers e.g. apex workspace id etc
			// TODO inject after looking up the apex workspace ID
			injectApexWorkspaceIdentifier(services);
		}
		injectIdentityDomainConstraint(services);
		injectURLMappingTargetIdentifer(services);
		// close last 
		services.onClose(new InjectedConnectionsCloser(injectedConnections));
	}

	private boolean matchesPLSQLRequest(ServletRequest request) {		
		// filter out request that is not a pl/sql request (based on the request path prefix) 
		ServletRequest modified = mapper().modified(request);
		return PLSQLRequests.matches(modified);
	}

	protected void injectIdentityDomainConstraint(Services.Builder builder) {
		IdentityDomain identityDomain = identityDomain();
		builder.set(IdentityDomain.class, identityDomain, DependencyConstraints.NO_CONSTRAINTS);
		// A constraint is added only when a domain is actually set; IdentityDomain.none() adds
		// none.
		if (identityDomain.hasIdentityDomain()) {
			IdentityDomainConstraint constraint = new IdentityDomainConstraint(identityDomain);
			builder.add(AuthorizationConstraint.class, constraint, DependencyConstraints.NO_CONSTRAINTS);
		}
	}

	@Override
	protected ServletRequest modify(ServletRequest request) {
		// Wrap the request so that it carries the identity domain
		IdentityDomain identityDomain = identityDomain();
		return IdentityDomains.instance().injectIdentityDomain(request, identityDomain);
	}

	/**
	 * Treats the first path segment as a PDB identifier; returns null when the pool cannot resolve
	 * it.
	 */
	private DatabaseURLMapping checkPDBMapping(RequestMapper mapper, DataSourceTarget pool, ServletRequest request) {
		// Check container first. Non native applications can go for this when the tenant not provided.
		ServletRequest modified = modified(mapper, request);
		// apex has it's own logic to discover schema alias
		// We support a simple default Oracle Cloud provisioning
		// pattern of /schema alias
		String maybePDBIdentifier = firstPathSegment(modified);
		ResolvableTarget.ResolvedTarget<DataSourceTarget> resolved = pool.resolve(modified);
		DataSourceTarget pdbPool = resolved == null ? null : resolved.target();
		DatabaseURLMapping chosen = null;
		if (pdbPool != null) {
			// TODO consider extending the pool target here.
			RequestMapper pdbMapper = compose(mapper, request, maybePDBIdentifier);
			ServletRequest modifiedRequest = modified(pdbMapper, request);
			// apex has its own logic to discover schema alias
			// We support a simple default Oracle Cloud provisioning
			// pattern of /schema alias
			String schemaAlias = firstPathSegment(modifiedRequest);
			DatabaseURLMapping schemaMapping = checkSchemaMapping(pdbMapper, request, pdbPool, schemaAlias);
			if (schemaMapping == null) {
				// A PDB without a matching schema alias still maps, as a PDB level pool mapping.
				chosen = modify().mapper(pdbMapper).target(pdbPool).build();
			} else {
				chosen = schemaMapping;
			}
		}
		return chosen;
	}

	private boolean checkProxyPlSql(Configuration conf) {
		// Proxying is enabled only by db.proxyPlSqlGateway set to true; a missing config or value
		// reads as false.
		return (conf != null) && PrimitiveTypes.valueOf(conf.get("db.proxyPlSqlGateway", "false"),
				Boolean.class);
	}

	private DatabaseURLMapping checkSchemaMapping(RequestMapper mapper, ServletRequest request, DataSourceTarget pool,
			String schemaAlias) {
		try {
			DatabaseURLMapping mapping = null;
			if (schemaAlias != null) {
				// check schema
				SchemaTarget schema = schemas.schemaTarget(pool.id(), schemaAlias);
				if (schema != null) {
					RequestMapper schemaMapper = compose(mapper, request, schemaAlias);
					SchemaTarget merged = merge(this.schema, schema);
					mapping = this.modify().mapper(schemaMapper).schema(merged).build();
				}
			}
			return mapping;
		} catch (ConnectionPoolException e) {
			ServiceUnavailableError error = e.error();
			// A target that does not exist yields no mapping instead of an error.
			if (error.isDoesNotExist()) {
				// this might be ok if this is an apex mapping for a workspace that does not yet
				// exist
				// typically apex workspaces exists and this only fails if something is badly
				// broken in the db
				// TODO consider how we can trigger provsioning here for a brand new apex
				// workspace... only a problem for external apps. Also whether to just do name
				// rather than instance lookup too?
				log.finest(e);
				return null;
			}
			// TODO map to correct
			throw new TargetNotAvailableException(error, e.getTranslatableMessage(), e);
		}
	}

	private RequestMapper compose(RequestMapper mapper, ServletRequest request, String basePath) {
		return mapper.modify().compose(request, basePath).build();
	}

	private String firstPathSegment(ServletRequest request) {
		if (request instanceof HttpServletRequest) {
			String path = ((HttpServletRequest) request).getPathInfo();
			return nextPathSegment(path);
		} else {
			return null;
		}
	}

	private IdentityDomain identityDomain() {
		if (schema == null) {
			return IdentityDomain.none();
		} else {
			return schema.identityDomain();
		}
	}

	private void injectApexWorkspaceIdentifier(Services.Builder extendedScope) {
		// Called only for types with a tenant identifier; schema must be non null here or this
		// throws.
		SchemaIdentifier schemaId = new ApexWorkspaceId(target.id(), schema.id());
		extendedScope.set(SchemaIdentifier.class, schemaId, NAMED_APEX_CONSTRAINT);
	}

	private void injectPLSQLGatewayConnection(Services.Builder services, List<Connection> injectedConnections) {
		// provide additional lookups of pl/sql gateway user connection for schema type
		// of null (must not have a schema id) or null or those type that have explicit
		// gateway users
		SchemaType schemaType = schemaType();
		// A null schema type, meaning pool only, always tries the gateway pool.
		if (schemaType == null || schemaType.hasPLSQLGateway()) {
			DataSourceTarget poolOnly = target.modify().schema(null).build();
			DataSourceTarget plsqlPool = poolOnly.modify().poolType(PoolType.PLSQL).build();
			DataSourceTarget proxyPool = poolOnly.modify().poolType(PoolType.APEX_REST_PUBLIC_USER).build();
			boolean proxyConnection = false;
			// The proxy setting is read only when the public user pool is valid and a schema is
			// mapped.
			if (proxyPool.isValid() && this.schema != null) {
				// check to see if the schema mapping should use
				// the schema user
				Configuration conf = proxyPool.conf();
				proxyConnection = checkProxyPlSql(conf);
			}
			if (proxyConnection) {
				// With proxying on, the gateway connection comes from the mapped schema's own
				// target.
				injectPool(services, target, NamedConnections.NAMED_PLSQL_CONSTRAINT, injectedConnections);
			} else {
				if (plsqlPool.isValid()) {
					injectPool(services, plsqlPool, NamedConnections.NAMED_PLSQL_CONSTRAINT, injectedConnections);
				}
			}
		}
	}

	private void injectURLMappingTargetIdentifer(Services.Builder services) {
		services.set(URLMappingTargetIdentifier.class, new DatabaseURLMappingIdentifier(target.id()), DependencyConstraints.NO_CONSTRAINTS);
	}

	private boolean isPoolOnlyMapping(DatabaseURLMapping mapping) {
		// Casts unchecked; only mappings built by this class may be passed.
		return null == ((DatabaseURLMappingImpl) mapping).target.id().schema();
	}

	/**
	 * Keeps the existing mapping's identity domain over the looked up metadata, since the loaded
	 * metadata carries none from the mapping.
	 */
	private SchemaTarget merge(SchemaTarget existing, SchemaTarget metadata) {
		IdentityDomain identityDomain = existing == null ? null : existing.identityDomain();
		if (identityDomain == null) {
			return metadata;
		} else {
			return metadata.modify().identityDomain(identityDomain).build();
		}
	}

	private ServletRequest modified(RequestMapper mapper, ServletRequest request) {
		return mapper.modified(request);
	}

	/**
	 * Returns the text between the leading slash and the next one; "/hr/emp" gives "hr", while
	 * "/hr" with no second slash gives null.
	 */
	private String nextPathSegment(String path) {
		if (path == null) {
			return null;
		}
		int slash = path.indexOf('/', 1);
		if (slash == -1) {
			return null;
		} else {
			return path.substring(1, slash);
		}
	}

	private DatabaseURLMapping resolveSchemaType(DatabaseURLMappingImpl mapping) {
		try {
			DatabaseURLMapping chosen = null;
			SchemaTarget schemaTarget = schemas.schemaTarget(mapping.id());
			// A lookup that still reports UNKNOWN is treated as no match and returns null.
			if (schemaTarget != null && SchemaType.UNKNOWN != schemaTarget.target().id().schemaType()) {
				SchemaTarget merged = merge(mapping.schema, schemaTarget);
				chosen = mapping.modify().schema(merged).build();
			} else {
				// we might be in apex land
				// TODO What about standard APEX apps? Should we check for UrlPICMapping's?
				// Probably only for the full URL in the PDB case? That would need the workspace
				// lookup and the IP address too.

				log.finest("Could not find a specific mapping for: " + this);
			}
			return chosen;
		} catch (ConnectionPoolException e) {
			ServiceUnavailableError error = e.error();
			throw new TargetNotAvailableException(error, e.getTranslatableMessage(), e);
		}
	}
	
	/**
	 * A pool only target reports null here, never UNKNOWN.
	 */
	private SchemaType schemaType() {
		if (target.id().schema() == null) {
			return null;
		}
		return target.id().schemaType();
	}

	private final transient Log log;
	private final RequestMappers requestMappers;
	private final SchemaTarget schema;
	private final transient SchemaTargets schemas;
	private final DataSourceTarget target;

	private static final Named NAMED_APEX = Annotations.INSTANCE.literal(Named.class, "apex");

	private static final DependencyConstraints NAMED_APEX_CONSTRAINT = DependencyConstraints.constraints(new Annotation[]{NAMED_APEX});

	static class Builder extends URLMappingBase.BuilderBase implements DatabaseURLMapping.Builder {
		Builder(Log log, SchemaTargets schemas, RequestMappers requestMappers) {
			this.log = log;
			this.schemas = schemas;
			this.requestMappers = requestMappers;
			super.mapper(requestMappers.anyPath());
		}

		@Override
		public DatabaseURLMapping build() {
			return new DatabaseURLMappingImpl(log, schemas, requestMappers, mapper(), target, schema);
		}

		@Override
		public Builder mapper(RequestMapper mapper) {
			super.mapper(mapper);
			return this;
		}

		@Override
		public Builder schema(SchemaTarget schema) {
			// Clearing the schema also strips the schema from the target, keeping the two
			// consistent.
			if (schema == null) {
				this.target = this.target.modify().schema(null).build();
			} else {
				// A schema's own target replaces any target set earlier.
				target(schema.target());
			}
			this.schema = schema;
			return this;
		}

		@Override
		public Builder target(DataSourceTarget target) {
			this.target = target;
			return this;
		}

		private SchemaTarget schema = null;
		private final SchemaTargets schemas;
		private DataSourceTarget target = null;
		private final Log log;
		private final RequestMappers requestMappers;
	}

    private static final class InjectedConnectionsCloser implements Runnable {
        private final List<Connection> injectedConnections;

        private InjectedConnectionsCloser(List<Connection> injectedConnections) {
            this.injectedConnections = injectedConnections;
        }

        @Override
        public void run() {
            // release every connection injected for this request
            for (Connection conn : injectedConnections) {
                Closeables.close(conn);
            }
        }
    }
    
}
