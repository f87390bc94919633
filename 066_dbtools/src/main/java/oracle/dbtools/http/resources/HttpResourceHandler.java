package oracle.dbtools.http.resources;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Answers a request below a base path with the resource of the rest of its path.
 */
public interface HttpResourceHandler {
	/** @return the constraint of the privilege a rule names for the requested path, or null */
	AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException;

	void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
