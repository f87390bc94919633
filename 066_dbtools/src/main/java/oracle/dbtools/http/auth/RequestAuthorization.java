/*
 * Contract for three tasks on a request: attaching authorization constraints to it, checking them
 * against its principal, and finding its default constraint. The two dispatch hooks use it.
 */
package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

public interface RequestAuthorization {

    HttpServletRequest addConstraint(final HttpServletRequest request, final AuthorizationConstraint constraint);

    HttpServletRequest authorize(final HttpServletRequest request, final HttpServletResponse response) throws UnauthorizedException;
    
    AuthorizationConstraint authorizationConstraint(final HttpServletRequest request);
}
