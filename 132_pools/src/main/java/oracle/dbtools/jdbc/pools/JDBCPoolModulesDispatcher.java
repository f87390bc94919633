/*
 * Forwards dispatch decisions and requests to one servlet built from a pool's resource modules.
 * The constructor asks the injected modules for that servlet once, with the same dependencies and
 * generators. canDispatch and both service methods then pass their arguments to it unchanged, so
 * scoring and handling follow the modules' own rules.
 */
package oracle.dbtools.jdbc.pools;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

/**
 * Dispatches a request mapped to a pool among the pool's resource modules: {@link JDBCPoolURLMapping}
 * puts the pool's {@link JDBCPoolModules} in the request's scope, so this servlet is made only for
 * such a request.
 */
@Provides(DispatchableServlet.class)
@Priority(Integer.MAX_VALUE - 2)
public class JDBCPoolModulesDispatcher extends DispatchableServletBase {
	@Inject
	JDBCPoolModulesDispatcher(final DispatchableServletDependencies deps, final JDBCPoolModules modules,
			final ResourceGenerators generators) {
		super(deps);
		// Built once per servlet instance and reused by every later call.
		this.modules = modules.dispatcher(deps, generators);
	}

	@Override
	public DispatchScore canDispatch(final ServletRequest request) {
		// The score comes wholly from the modules' servlet; this class adds no matching of its
		// own.
		return modules.canDispatch(request);
	}

	@Override
	public void service(final DispatchScore score, final ServletRequest req, final ServletResponse resp)
			throws ServletException, IOException {
		modules.service(score, req, resp);
	}

	@Override
	protected void service(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		modules.service(req, resp);
	}

	/**
	 * Transient, so it is left out of this servlet's serialized form.
	 */
	private final transient DispatchableServlet modules;
	private static final long serialVersionUID = 1L;
}
