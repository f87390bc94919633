/*
 * Contract for a request matcher that can also rewrite a request. matches tests a request,
 * modified returns the request as adjusted for the mapping, and doFilter passes that request on
 * along the filter chain. modify returns a Builder for deriving a changed copy, and build produces
 * the new mapper.
 */
package oracle.dbtools.url.mapping;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * The ordering matters because URLMapping.Comparator ranks mappings only by their mappers, so the
 * mapper that sorts first is tried first.
 */
public interface RequestMapper extends Comparable<RequestMapper> {
	
	public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain) 
			throws ServletException, IOException;

	public HttpServletRequest modified(final ServletRequest request);

	public boolean equals(final Object o);
	public int hashCode();
	
	public boolean matches(final ServletRequest request);
	
	public RequestMapper.Builder modify();
	
	public interface Builder {
		
		public RequestMapper.Builder basePath(final String basePath);
		/**
		 * In RequestMapperImpl this joins basePath onto the current path pattern, and when a regex
		 * is set it takes host and port from the request instead.
		 */
		public RequestMapper.Builder compose(final ServletRequest request, final String basePath);
		public RequestMapper.Builder host(final String serverName);
		public RequestMapper.Builder host(final String serverName, final int port);
		public RequestMapper.Builder node();
		
		public RequestMapper.Builder plsqlGateway();
		@Deprecated
		public RequestMapper.Builder regex(final String regex);
		
		public RequestMapper build();
	}
	
}
