package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A servlet that chooses the authorization constraint of each request itself.
 */
public interface HasDynamicAuthorization {
	/**
	 * @return the constraint the request must satisfy, null for none, or
	 *         {@link #USE_DEFAULT_CONSTRAINTS} to use the constraint the configured mappings give
	 */
	AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException;

	/**
	 * The marker asking for the default constraints; it is never checked itself.
	 */
	AuthorizationConstraint USE_DEFAULT_CONSTRAINTS = new AuthorizationConstraint() {
		@Override
		public String name() {
			return "USE_DEFAULT_CONSTRAINTS";
		}

		@Override
		public boolean authorized(final RoleBasedPrincipal principal) {
			return true;
		}

		@Override
		public AuthenticationChallenge[] challenges() {
			return new AuthenticationChallenge[0];
		}

		@Override
		public String toString() {
			return name();
		}
	};
}
