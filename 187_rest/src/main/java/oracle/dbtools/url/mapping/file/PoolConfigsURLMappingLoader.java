package oracle.dbtools.url.mapping.file;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletRequest;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.jdbc.pools.JDBCPoolCache;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCPoolURLMapper;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingLoader;

/**
 * Maps requests to the pools of the configuration folder ({@code conf/<pool>.xml}) by the routing
 * rules of the pool configuration file ({@code url-mapping.xml}, which the configuration service
 * stores): a {@code <pool name=".."/>} entry's {@code base-path}, {@code base-url} or
 * {@code uri-pattern} takes the requests it matches to the named pool, the first entry first; the
 * default pool ({@code conf/apex.xml}) takes the requests no entry maps.
 */
@Provides
public class PoolConfigsURLMappingLoader implements URLMappingLoader {
	@Inject
	PoolConfigsURLMappingLoader(final Log log, final PoolConfigs poolConfigs, final RequestMappers mappers,
			final JDBCPoolCache poolCache, final DataSourceConfigurations confs) {
		this.log = log;
		this.poolConfigs = poolConfigs;
		this.mappers = mappers;
		this.poolCache = poolCache;
		this.confs = confs;
	}

	@Override
	public JDBCDataSource jdbcDataSource() {
		return null; // each entry names its own pool
	}

	@Override
	public URLMapping load(final ServletRequest request) {
		if (!poolConfigs.exists()) {
			return defaultPool(request);
		}
		try (Reader content = Files.newBufferedReader(poolConfigs.file(), StandardCharsets.UTF_8)) {
			for (final PoolMapping pool : poolConfigs.read(content)) {
				final Map<String, String> rule = pool.attributes();
				final RequestMapper mapper;
				try {
					mapper = rule.containsKey("base-path") ? mappers.basePath(rule.get("base-path"))
							: rule.containsKey("base-url") ? mappers.baseUrl(URI.create(rule.get("base-url")))
									: rule.containsKey("uri-pattern") ? mappers.regex(rule.get("uri-pattern")) : null;
				} catch (final IllegalArgumentException e) {
					log.warning(e); // an entry that is no URL or pattern maps nothing; the others still do
					continue;
				}
				final URLMapping mapping = mapper == null || rule.get("name") == null ? null
						: new JDBCPoolURLMapper(log, poolCache, mapper, locator(rule.get("name"))).map(request);
				if (mapping != null) {
					return mapping;
				}
			}
		} catch (final IOException | IllegalArgumentException e) {
			log.warning(e); // an unreadable file maps nothing
		}
		return defaultPool(request);
	}

	/**
	 * The default configuration's pool ({@code conf/apex.xml}) takes any path that no entry maps,
	 * as the last resort (the catch-all mapping).
	 */
	private URLMapping defaultPool(final ServletRequest request) {
		final JDBCPoolLocator locator = locator(Configurations.DEFAULT_CONFIGURATION);
		return locator.conf() == null ? null : new JDBCPoolURLMapper(log, poolCache, mappers.anyPath(), locator).map(request);
	}

	/** The pool of conf/<name>.xml over the defaults. */
	private JDBCPoolLocator locator(final String name) {
		final DataSourceIdentifier id = DataSourceIdentifier.builder(PoolType.basePoolName(name)).poolType(PoolType.poolType(name)).build();
		return new JDBCPoolLocator() {
			@Override
			public Configuration conf() {
				return confs.conf(id);
			}

			@Override
			public DataSourceIdentifier id() {
				return id;
			}

			@Override
			public JDBCPoolFilter poolFilter() {
				return JDBCPoolFilter.NONE;
			}
		};
	}

	private final DataSourceConfigurations confs;
	private final Log log;
	private final RequestMappers mappers;
	private final JDBCPoolCache poolCache;
	private final PoolConfigs poolConfigs;
}
