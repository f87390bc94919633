/*
 * Runs a request through an ordered, immutable list of filters and then the target servlet,
 * handing over one filter per doFilter call. Each filter gets this chain back and continues by
 * calling doFilter again, so the shared iterator and the position counter advance together until
 * the list runs out and the servlet's service method runs. Because the iterator is never rewound,
 * a second doFilter call on the same instance resumes after the last filter already taken;
 * duplicate() builds a separate chain from the current position.
 */
package oracle.dbtools.http.filters;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.http.servlet.ServletResponseListener;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.plugin.api.logging.Log;

public final class FilterChainImpl implements FilterChain{
	private final ImmutableList<Filter> filters;
	private final transient Iterator<Filter> iter;
	private final Log log;
	private int position;
	private final Servlet servlet;
	FilterChainImpl(Log log, ImmutableList<Filter> filters ,Servlet servlet) {
		this(log, filters,servlet,0);
	}
	private FilterChainImpl(Log log, ImmutableList<Filter> filters ,Servlet servlet, int position) {
		this.log = log;
		this.filters = filters;
		this.position = position;
		Iterator<Filter> iter = filters.iterator();
		// Skip the filters already consumed, so a chain built with position 2 starts at the third
		// filter.
		for(int i=0;i<position;i++) {
			iter.next();
		}
		this.iter = iter;
		this.servlet=servlet;
	}
	@Override
	public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		if(iter.hasNext()) {
			final Filter next = iter.next();
			position++;
			if (log.isLoggable(Log.FINEST)) {
				log.finest("Applying filter: "+next.getClass().getName());
			}
			// A filter of the response's headers is told when the response commits them.
			if (next instanceof ServletResponseListener && response instanceof ServletResponseState) {
				((ServletResponseState) response).addListener((ServletResponseListener) next);
			}
			next.doFilter(request, response, this);
		} else {
			if (log.isLoggable(Log.FINER)) {
				log.finer("Invoking: "+servlet.getClass().getName()+" with request:\n");
				log.finer(request.toString());
			}
			servlet.service(request, response);
		}
	}
	public FilterChainImpl duplicate() {
		return new FilterChainImpl(this.log,this.filters,this.servlet,this.position);
	}
}
