/*
 * Dispatch hook that only carries a pre-hook name: before hands back the same request it was given
 * without touching the response, and preHook returns the string stored at construction.
 */
package oracle.dbtools.rest.resource.jdbc.hooks;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.errors.ServletResponseException;

class JDBCDispatchHookImpl extends DispatchHookBase implements JDBCDispatchHook {

	/**
	 * Stored as passed in, with no null or empty check.
	 */
	private final String preHook;

	public JDBCDispatchHookImpl(final String preHook) {
		this.preHook = preHook;
	}

	public HttpServletRequest before(final Servlet servlet, final HttpServletRequest request, final HttpServletResponse response)
			throws ServletResponseException, IOException {
		return request;
	}

	@Override
	public String preHook() {
		return preHook;
	}
	
}
