package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * The request mapper of a local pool: the pool's folder name is the first path segment of the
 * requests it serves ({@code /ords/<pool folder>/...}); the default pool's folder ({@code apex}, the
 * pool the database mappings take by default) takes any path, after the other pools.
 */
class LocalPoolRequestMappers {
	LocalPoolRequestMappers(final Log log, final RequestMappers mappers) {
		this.log = log;
		this.mappers = mappers;
	}

	RequestMapper mapper(final Path poolFolder) {
		final RequestMapper mapper = isDefault(poolFolder) ? mappers.anyPath()
				: mappers.basePath("/" + poolFolder.getFileName() + "/");
		log.finest("pool folder: " + poolFolder + " mapped by: " + mapper);
		return mapper;
	}

	static boolean isDefault(final Path poolFolder) {
		return DEFAULT_POOL.equalsIgnoreCase(String.valueOf(poolFolder.getFileName()));
	}

	private final Log log;
	private final RequestMappers mappers;

	private static final String DEFAULT_POOL = "apex";
}
