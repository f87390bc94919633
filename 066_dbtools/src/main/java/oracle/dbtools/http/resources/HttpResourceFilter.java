package oracle.dbtools.http.resources;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.resources.Resource;

/**
 * Passes each resource a handler serves, and may put another in its place.
 */
public interface HttpResourceFilter {
	Resource apply(HttpServletRequest request, Resource resource);
}
