package oracle.dbtools.url.mapping;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Hands a request to its {@link URLMapping} (found by {@link URLMappingCache}), which adds the
 * mapped target's services to the request's scope and takes the mapped base path into the
 * context path before the rest of the chain runs; a request no mapping takes goes on unchanged, one
 * whose mapped pool cannot be made is answered 503.
 * It runs after the error page filter and before authentication.
 */
@Provides(Filter.class)
@Priority(ring = 1)
public class URLMappingFilter extends HttpFilter {
	@Inject
	URLMappingFilter(final URLMappingCache mappings) {
		this.mappings = mappings;
	}

	@Override
	protected void doFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
			throws IOException, ServletException {
		final URLMapping mapping;
		try {
			mapping = mappings.map(request);
		} catch (final TargetNotAvailableException e) {
			throw new ServiceUnavailableException(e, e.reasons()); // as a mapping's own filter answers it
		}
		if (mapping == null) {
			chain.doFilter(request, response);
		} else {
			mapping.doFilter(request, response, chain);
		}
	}

	private final URLMappingCache mappings;
}
