/*
 * Runs before the chosen servlet handles a request. When the dispatch score carries cross-origin
 * sharing constraints, the request is checked against them, and a CORSAccessForbiddenException
 * refuses it. Otherwise the request is returned unchanged.
 */
package oracle.dbtools.http.cors;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
@Priority(Integer.MAX_VALUE - 5)
public class CORSDispatchHook extends DispatchHookBase implements DispatchHook {
    @Override
    public HttpServletRequest before(Servlet         servlet,
                                     HttpServletRequest    request,
                                     HttpServletResponse response) throws CORSAccessForbiddenException {
        DispatchScore               score = score(request);
        // Handlers whose score has no sharing constraints get no CORS check in this hook.
        if (score instanceof CrossOriginSharingConstraints) {
            CrossOriginSharingConstraints   cosp = (CrossOriginSharingConstraints)score;
            CrossOriginRequests.validateRequest(cosp, request);
        }

        return request;
    }
}
