/*
 * Answers role checks by asking the container's request whether its authenticated user holds the
 * role, so the roles resolver sees exactly what the container reports.
 */
package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.roles.RolesResolver;

/**
 * Resolves roles through the container's request: {@link HttpServletRequest#isUserInRole(String)}.
 */
class HttpServletRequestRolesResolver implements RolesResolver {
	HttpServletRequestRolesResolver(HttpServletRequest request) {
		this.request = request;
	}

	@Override
	public boolean isUserInRole(String role) {
		return request.isUserInRole(role);
	}

	private final HttpServletRequest request;
}
