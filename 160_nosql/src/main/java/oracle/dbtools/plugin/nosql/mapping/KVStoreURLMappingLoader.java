/*
 * Application-scoped loader that chooses the NoSQL store mapping for an incoming request. It walks
 * the configured stores, builds a base-path mapper from each store's name, and returns a
 * KVStoreURLMapping for the first store whose mapper matches the request.
 */
package oracle.dbtools.plugin.nosql.mapping;

import javax.inject.Inject;
import javax.servlet.ServletRequest;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfigurations;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingLoader;

@Provides
@ApplicationScoped
public class KVStoreURLMappingLoader implements URLMappingLoader {
	private final KVStoreConfigurations confs;
	private final Log log;
	private final RequestMappers mappers;

	@Inject
	KVStoreURLMappingLoader(Log log, KVStoreConfigurations confs, RequestMappers mappers) {
		this.log = log;
		this.confs = confs;
		this.mappers = mappers;
	}

	@Override
	public URLMapping load(ServletRequest request) {
		// The first matching store wins, so the order of stores() decides which store serves
		// overlapping base paths.
		for (KVStoreConfiguration conf : confs.stores()) {
			String basePath = conf.name();
			final RequestMapper mapper = mappers.basePath(basePath);
			if (mapper.matches(request)) {
				final URLMapping target = new KVStoreURLMapping(mapper, conf);
				log.fine("mapped NoSQL KVStore" + basePath + " to requests starting with a base path of: /" + basePath);
				return target;
			}
		}
		// Null means no configured store's base path matched this request.
		return null;
	}
}
