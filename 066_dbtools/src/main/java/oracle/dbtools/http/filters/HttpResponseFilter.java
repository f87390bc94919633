package oracle.dbtools.http.filters;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.servlet.ServletResponseListener;

/**
 * Base for filters that change the headers of the response: when the chain reaches such a filter,
 * it is registered with the response, which asks it for the headers to commit.
 */
public abstract class HttpResponseFilter extends HttpFilter implements ServletResponseListener {
	/**
	 * @return the headers to commit instead, or null to keep them
	 */
	@Override
	public abstract EntityHeaders onCommitHeaders(HttpServletRequest request, EntityHeaders headers);
}
