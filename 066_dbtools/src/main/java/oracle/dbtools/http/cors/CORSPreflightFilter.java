/*
 * Answers CORS preflight requests directly and passes all other requests down the chain. For a
 * preflight, it rebuilds the request with the method named in Access-Control-Request-Method. It
 * then asks the request-scoped Dispatcher which handler would serve that request, and reads the
 * policy and allowed origins from the handler's score. Only when the policy permits and the Origin
 * is accepted does it write Allow-Origin, Allow-Credentials and, optionally, Max-Age.
 * Allow-Methods and Allow-Headers are added only when dispatching that method did not throw
 * MethodNotAllowedException.
 */
package oracle.dbtools.http.cors;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.entrypoint.Dispatcher;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

@Priority(
    ring = 3,
    value = Integer.MAX_VALUE
)
@Provides(Filter.class)
public class CORSPreflightFilter extends HttpFilter {

    /**
     * The default value of "3600" is read as seconds, the unit of the CORS Max-Age header.
     */
    private static final String  CORS_MAX_AGE = "security.cors.maxAge";
    private final int               maxAge;
    private final HttpRequests    requests;

    @Inject
    CORSPreflightFilter(HttpRequests request, Configuration conf) {
        this.requests = request;
        // A zero or negative value from configuration suppresses the Access-Control-Max-Age
        // header.
        this.maxAge   = PrimitiveTypes.valueOf(conf.get(CORS_MAX_AGE, "3600"), Integer.class);
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        boolean isPreflightRequest = CrossOriginRequests.isPreflightRequest(request);
        if (isPreflightRequest) {
            // The chain is not called for a preflight, so the response carries only the headers
            // set below.
            doPreflightRequest(request, response);
        } else {
            chain.doFilter(request, response);
        }
    }

    private void doPreflightRequest(HttpServletRequest req, HttpServletResponse res) {
        Services                      services   = requestScope(req);
        // allowed becomes false when the handler's policy is DENY or its score has no constraints.
        // available becomes false when no handler accepts the requested method.
        boolean                       allowed    = true;
        boolean                       available  = true;
        Set<String>                   allowedOrigins  = new LinkedHashSet<>();
        String                        requestMethod   = req.getHeader("Access-Control-Request-Method");
        // Dispatch has to use the method the browser intends to send, because the preflight itself
        // arrives as OPTIONS.
        HttpServletRequest            corsRequest     = requests.modify(req)
                                                            .method(requestMethod)
                                                            .build();
        try {
            Dispatcher                  dispatcher = services.acquire(Dispatcher.class);
            ChosenDispatcher<ServletRequest> dispatch   = dispatcher.choose(corsRequest);
            DispatchScore score = dispatch.score();
            if (score instanceof CrossOriginSharingConstraints) {
                CrossOriginSharingConstraints cosp = (CrossOriginSharingConstraints)score;
                CrossOriginSharingPolicy policy = cosp.policy();
                if (CrossOriginSharingPolicy.DENY == policy) {
                    allowed = false;
                } else {
                    Iterables.add(allowedOrigins, cosp.allowedOrigins());
                }
            } else {
                // A handler without sharing constraints is treated as not permitting cross-origin
                // access.
                allowed = false;
            }
        }
        catch (MethodNotAllowedException e) {
            available = false;
        }

        if (allowed) {
            String origin = req.getHeader("Origin");
            // An empty allowedOrigins set accepts any Origin, including a missing one.
            if(CrossOriginRequests.isAllowedOrigin(origin, allowedOrigins)) {
                res.setHeader("Access-Control-Allow-Origin",      origin);
                res.setHeader("Access-Control-Allow-Credentials", "true");
                if (this.maxAge > 0) {
                    res.setHeader("Access-Control-Max-Age", Integer.toString(this.maxAge));
                }
                if (available) {
                    // Only the single requested method is echoed back as allowed.
                    res.setHeader("Access-Control-Allow-Methods", requestMethod);

                    Enumeration<String>     requestHeaders  = req.getHeaders("Access-Control-Request-Headers");
                    Set<String>             allowedHeaders   = new LinkedHashSet<>();
                    // Each non-empty header value is echoed back in order, with duplicates
                    // removed. Example: the values "content-type" and "authorization" produce
                    // "content-type, authorization". A single comma-separated value stays one
                    // entry.
                    while(requestHeaders != null && requestHeaders.hasMoreElements()) {
                        String header = requestHeaders.nextElement();
                        if (!NullOrEmpty.nullOrEmpty(header)) {
                            allowedHeaders.add(header);
                        }
                    }
                    if (allowedHeaders.size() > 0) {
                        res.setHeader("Access-Control-Allow-Headers", Iterables.join(allowedHeaders, ", "));
                    }
                }

            }
        }
    }

}
