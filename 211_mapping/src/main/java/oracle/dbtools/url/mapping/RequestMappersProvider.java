package oracle.dbtools.url.mapping;

import java.net.URI;

import javax.inject.Inject;

import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Implementation of an {@link RequestMappers}.
 * <p>
 * This implementation manages the current context, and the normalization of
 * paths using a given {@link ContextPath}.
 */
@Provides
public class RequestMappersProvider
		implements RequestMappers {
	
	/**
	 * Constructor
	 * 
	 * @param contextPath
	 *            a context path to normalize the input context path to a
	 *            selected context, must not be <code>null</code>
	 */
	@Inject
	RequestMappersProvider(final ContextPath contextPath, final RoutePatterns patterns) {
		this.contextPath = contextPath;
	}
	
	@Override
	public RequestMapper anyPath() {
		return new RequestMapperImpl.Builder().build();
	}
	
	@Override
	public RequestMapper basePath(final String basePath) {
		return new RequestMapperImpl.Builder().basePath(basePath).build();
	}
	
	@Override
	public RequestMapper baseUrl(final URI baseUrl) {
		final String host = baseUrl.getHost();
		// URI.getPort() returns -1 when the URL has no port, which is NO_PORT, so any port
		// matches.
		final int port = baseUrl.getPort();
		final RequestMapper serverName = this.serverName(host, port);
		final String basePath = this.contextPath.path(baseUrl);
		// A null path means only the server is matched.
		if (basePath == null) {
			return serverName;
		}
		return new RequestMapperImpl.Builder().host(host, port).basePath(basePath).build();
	}
	
	@Override
	public boolean isPLSQLMapper(final RequestMapper mapper) {
		if (mapper instanceof RequestMapperImpl) {
			return ((RequestMapperImpl) mapper).plsqlGateway();
		}
		return false;

	}
	
	@Override
	public RequestMapper plsql(final RequestMapper parent) {
		// Keeps the parent's host, path or regex and adds the PL/SQL flag, so the result sorts
		// just ahead of its parent.
		return parent.modify().plsqlGateway().build();
	}
	
	@Override
	public RequestMapper regex(final String pattern) {
		return new RequestMapperImpl.Builder().regex(pattern).build();
	}
	
	@Override
	public RequestMapper serverName(final String host, final int port) {
		return new RequestMapperImpl.Builder().host(host, port).build();
	}
	
	private final ContextPath contextPath;
	
}
