/*
 * Resolves a servlet request to a URL mapping by asking a remote configuration service. For the
 * request's server name it gets a web request, calls it and parses the response body into a
 * RemoteMapping. From that mapping it builds a host request mapper and a RemotePoolLocator, and a
 * JDBCPoolURLMapper uses both to match the request. load returns null when there is no remote
 * configuration, no host request, an IO failure or no match.
 */
package oracle.dbtools.jdbc.pools.remote;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.servlet.ServletRequest;

import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.http.client.WebRequest;
import oracle.dbtools.common.http.client.WebResponse;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPoolCache;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCPoolURLMapper;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingLoader;

@ApplicationScoped
@Provides
public class RemoteURLMappingLoader implements URLMappingLoader {
    private final Log log;

    private final JDBCPoolCache poolCache;

    private final RequestMappers mappers;

    private final RemoteMappingReader reader;

    private final RemoteConfiguration remoteConfiguration;

    @Inject
    RemoteURLMappingLoader(
        Log log,
        JDBCPoolCache poolCache,
        RequestMappers mappers,
        @Optional RemoteConfiguration remoteConfiguration
    ) {
        this.log = log;
        this.poolCache = poolCache;
        this.mappers = mappers;
        // This may be null because it is injected as optional, and load checks it before making
        // any remote call.
        this.remoteConfiguration = remoteConfiguration;
        this.reader = new RemoteMappingReader();
    }

    @Override
    public JDBCDataSource jdbcDataSource() {
        return null;
    }

    @Override
    public URLMapping load(ServletRequest request) {
        if (remoteConfiguration != null) {
            String host = request.getServerName();
            // When mapHost returns null, no remote call is made and load falls through to return
            // null.
            WebRequest hostMappingRequest = remoteConfiguration.mapHost(host);
            if (hostMappingRequest != null) {
                try {
                    WebResponse response = hostMappingRequest.call();
                    // Try-with-resources closes the body stream even if parsing, building the
                    // mapper or matching throws.
                    try (InputStream content = response.body()) {
                        RemoteMapping remoteMapping = reader.readMappingResult(content);
                        RequestMapper mapper = mapper(remoteMapping);
                        // The response's entity version is passed into the locator, which uses it
                        // to wrap the pool settings.
                        JDBCPoolLocator locator = locator(remoteMapping, response.entityVersion());
                        JDBCPoolURLMapper urlMapper = new JDBCPoolURLMapper(log, poolCache, mapper, locator);
                        URLMapping match = urlMapper.map(request);
                        // A null match is not returned early, so load falls through to its final
                        // null.
                        if (match != null) {
                            return match;
                        }
                    }
                } catch (IOException e) {
                    // IO failures are only logged as warnings, and the request is then treated as
                    // unmapped, so load returns null.
                    log.warning(e);
                }
            }
        }
        return null;
    }

    private JDBCPoolLocator locator(RemoteMapping mapping, HttpEntityVersion entityVersion) {
        return new RemotePoolLocator(mapping, entityVersion);
    }

    private RequestMapper mapper(RemoteMapping mapping) {
        MappingRule mappingRule = mapping.mappingRule;
        // Only the rule type "host" is handled. Any other type ends in the IllegalStateException
        // below, which load does not catch, so it reaches the caller.
        switch (mappingRule.type) {
            case "host":
                RequestMapper mapper = mappers.host(mappingRule.value);
                return mapper;
        }
        throw new IllegalStateException();
    }
}
