package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * The request mapper of a local pool: the pool's folder name is the first path segment of the
 * requests it serves ({@code /ords/<pool folder>/...}).
 */
class LocalPoolRequestMappers {
	LocalPoolRequestMappers(final Log log, final RequestMappers mappers) {
		this.log = log;
		this.mappers = mappers;
	}

	RequestMapper mapper(final Path poolFolder) {
		final RequestMapper mapper = mappers.basePath("/" + poolFolder.getFileName() + "/");
		log.finest("pool folder: " + poolFolder + " mapped by: " + mapper);
		return mapper;
	}

	private final Log log;
	private final RequestMappers mappers;
}
