package oracle.dbtools.url.mapping;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * An HTTP request mapping.
 * <p>
 * URL mappings provide for modifications on HTTP requests, responses, and
 * mapped target's availability.
 */
public interface URLMapping extends Comparable<URLMapping>{
	
	@Override
	public int compareTo(final URLMapping other);
	
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) 
			throws IOException, ServletException;
	@Override
	public boolean equals(final Object o);
	
	@Override
	public int hashCode();
	
	/**
	 * Provides a request mapper for the URL mapping.
	 * 
	 * @return a request mapper, apply the request mapper prior to other request processing
	 */
	public RequestMapper mapper();
	
	public URLMapping.Builder modify();
	
	/**
	 * Refreshes the URL mapping, for example upon a configuration update.
	 * 
	 *  @return an updated URL mapping
	 */
	public URLMapping refresh();
	
	
	/**
	 * If the request matches the {@link RequestMapper}, then the mapping is
	 * resolved against this request. If all conditions match correctly, then a
	 * non-null mapping is provided.
	 * <p>
	 * If not <code>null</code>, a typical implementation will then call
	 * {@link #doFilter(ServletRequest, ServletResponse, FilterChain)}.
	 * 
	 * @param request
	 *            an HTTP request
	 * @return a non-null URL mapping if the provided request if the mapping is
	 *         correct, and the target is available, <code>null</code> otherwise
	 * @throws IncorrectURLMappingException
	 *             if the request is incorrect
	 * @throws TargetNotAvailableException
	 *             if the target for the request has become unavailable
	 */
	public URLMapping resolve(final ServletRequest request)
			throws IncorrectURLMappingException, TargetNotAvailableException;
		
	@Override
	public String toString();
	
	public interface Builder {
		
		public URLMapping build();
		
		public URLMapping.Builder mapper(final RequestMapper mapper);		
	}
	
	/**
	 * A default ordering for URL mappings, to resolve the first mapper matching
	 * an HTTP request. (Note: The ordering is almost, but not totally,
	 * deterministic.)
	 */
	public static class Comparator
			implements java.util.Comparator<URLMapping> {

		private Comparator() {
		}

		@Override
		public int compare(final URLMapping o1, final URLMapping o2) {
			// Null mappings sort first; non-null mappings are ordered by their request mappers,
			// which gives most-specific-first.
			if ((o1 == null) && (o2 == null)) {
				return 0;
			}
			if ((o1 == null) && (o2 != null)) {
				return -1;
			}
			if ((o1 != null) && (o2 == null)) {
				return 1;
			}
			// Only the mappers are compared, so different mappings with equal mappers compare as
			// 0.
			return o1.mapper().compareTo(o2.mapper());
		}

	}

	public static final Comparator COMPARATOR = new Comparator();
	
}
