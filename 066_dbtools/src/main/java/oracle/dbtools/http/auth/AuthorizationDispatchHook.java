/*
 * Before dispatch to a servlet, enforces authorization by calling RequestAuthorization.authorize.
 * That call returns the request marked as authorized or throws UnauthorizedException carrying
 * authentication challenges. It checks the constraints that AuthorizationConstraintsDispatchHook
 * recorded on the request, together with the injected global ones. Once a request is marked, later
 * calls return it at once, until a new constraint is added.
 */
package oracle.dbtools.http.auth;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.servlet.HasDynamicAuthorization;

@Provides
@Priority(Integer.MAX_VALUE - 7)
public class AuthorizationDispatchHook extends DispatchHookBase implements DispatchHook {

    @Inject
    AuthorizationDispatchHook(RequestAuthorization auth) {
        this.auth = auth;
    }

    @Override
    public HttpServletRequest
    before(final Servlet servlet, final HttpServletRequest request, final HttpServletResponse response) throws ServletResponseException, IOException {
    	// The returned request must replace the original, because only it carries the authorized
    	// flag; passing on the original makes a later authorize call check every constraint again.
    	return auth.authorize(request, response);
    }
    
    private AuthorizationConstraint getConstraint(final Servlet servlet, final HttpServletRequest request) {
        AuthorizationConstraint constraint = null;
        if (servlet instanceof HasDynamicAuthorization) {
            try {
                constraint = ((HasDynamicAuthorization) servlet).getConstraint(request);
            } catch (ServletException | IOException e) {
                throw adapt(e);
            }
        }
        if (constraint == null || HasDynamicAuthorization.USE_DEFAULT_CONSTRAINTS == constraint) {
        	constraint = auth.authorizationConstraint(request);
        }
        return constraint;
    }
    
    private final RequestAuthorization auth;

}
