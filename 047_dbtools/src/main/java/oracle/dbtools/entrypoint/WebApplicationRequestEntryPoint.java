package oracle.dbtools.entrypoint;

import oracle.dbtools.http.entrypoint.EntryPointServlet;

/**
 * The servlet that receives the requests of the web application: it hands each one on to the
 * request pipeline ({@link EntryPointServlet}: entry point, filters, dispatcher) in the scope of the
 * application context that {@link WebApplicationEntryPoint} creates.
 */
public class WebApplicationRequestEntryPoint extends EntryPointServlet {
	private static final long serialVersionUID = 1L;
}
