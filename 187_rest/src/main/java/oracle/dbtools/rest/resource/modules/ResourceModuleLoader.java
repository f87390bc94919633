/*
 * Supplies, for one servlet request, the dispatchable candidates to choose among.
 */
package oracle.dbtools.rest.resource.modules;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.Dispatchable;

public interface ResourceModuleLoader {

	public Iterable<? extends Dispatchable<ServletRequest>> candidates(ServletRequest request);

}
