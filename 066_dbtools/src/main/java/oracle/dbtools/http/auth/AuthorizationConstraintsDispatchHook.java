/*
 * Before dispatch to a servlet, works out which authorization constraint applies and records it
 * through RequestAuthorization.addConstraint, returning the rebuilt request to the dispatcher. A
 * servlet implementing HasDynamicAuthorization may choose its constraint per request. Otherwise,
 * or when it answers null or USE_DEFAULT_CONSTRAINTS, the constraint comes from the default
 * mappings. AuthorizationDispatchHook then checks the constraints collected on the request.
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
@Priority(Integer.MAX_VALUE - 6)
public class AuthorizationConstraintsDispatchHook extends DispatchHookBase implements DispatchHook {

    @Inject
    AuthorizationConstraintsDispatchHook(RequestAuthorization auth) {
        this.auth = auth;
    }

    @Override
    public HttpServletRequest
    before(final Servlet servlet, final HttpServletRequest request, final HttpServletResponse response) throws ServletResponseException, IOException {
    	AuthorizationConstraint constraint = getConstraint(servlet, request);
    	return auth.addConstraint(request, constraint);
    }
    
    private AuthorizationConstraint getConstraint(final Servlet servlet, final HttpServletRequest request) {
        AuthorizationConstraint constraint = null;
        if (servlet instanceof HasDynamicAuthorization) {
            try {
                constraint = ((HasDynamicAuthorization) servlet).getConstraint(request);
            } catch (ServletException | IOException e) {
                // adapt converts the servlet's checked exceptions into the exception thrown here,
                // because before does not declare ServletException.
                throw adapt(e);
            }
        }
        // The sentinel is compared by identity. Either it or null falls back to the first non-null
        // constraint from the mappers, which may still be null; addConstraint then leaves the
        // request unchanged.
        if (constraint == null || HasDynamicAuthorization.USE_DEFAULT_CONSTRAINTS == constraint) {
        	constraint = auth.authorizationConstraint(request);
        }
        return constraint;
    }
    
    private final RequestAuthorization auth;

}
