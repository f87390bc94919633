package oracle.dbtools.http.filters;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Holds the filters in the order they were injected and starts a fresh chain for each request.
 */
@Provides
public class Filters {
	private final ImmutableList<Filter> filters;
	private final Log log;
	@Inject
	Filters(Log log, Iterable<Filter> filters) {
		this.log = log;
		// Copies the injected filters once into an immutable list so every request sees the same
		// fixed order.
		this.filters = Immutables.lists().builder(filters).build();
	}
	
	
	/**
	 * Perform the filtering 
	 * @param servlet servlet to invoke
	 * @param request servlet request
	 * @param response servlet response
	 * @throws IOException if there a I/O to write or read from request/response has failed
	 */
	public void filter(Servlet servlet, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A new chain per call, since the chain keeps its own position and cannot be shared
		// between requests.
		FilterChain chain = new FilterChainImpl(log,filters,servlet);
		chain.doFilter(request, response);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Filters [filters=");
		builder.append(filters);
		builder.append("]");
		return builder.toString();
	}

}
