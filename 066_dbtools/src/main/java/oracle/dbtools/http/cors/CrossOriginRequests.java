/*
 * Static helpers shared by the CORS filters and the dispatch hook. They detect cross-origin
 * requests by comparing the Origin header with the request's own origin, recognise preflights,
 * match an origin against an allow-list, and reject requests that a handler's constraints refuse.
 */
package oracle.dbtools.http.cors;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

public abstract class CrossOriginRequests {
    static boolean isAllowedOrigin(String origin, Iterable<String> allowedOrigins) {
        Set<String> origins = new LinkedHashSet<>();
        Iterables.add(origins, allowedOrigins);

        // An empty allow-list admits every origin, including null; otherwise the match is an exact
        // string match.
        return origins.isEmpty() ? true : origins.contains(origin);
    }

    static boolean isPreflightRequest(HttpServletRequest request) {
        boolean isCorsRequest   = isCrossOriginRequest(request);
        boolean isOptions       = HttpMethod.OPTIONS.equals(request.getMethod());
        boolean hasRequestMethod= null != request.getHeader("Access-Control-Request-Method");

        // All three conditions must hold: a foreign Origin, the OPTIONS method, and an
        // Access-Control-Request-Method header.
        return isCorsRequest && isOptions && hasRequestMethod;
    }

    static boolean isCrossOriginRequest(HttpServletRequest request) {
        String origin = request.getHeader("Origin");
        // A missing Origin header counts as same-origin.
        if (origin != null && !requestOrigin(request).equals(origin)) {
            return true;
        }
        return false;
    }

    public static void validateRequest(CrossOriginSharingConstraints    constraints,
                                       HttpServletRequest    request) throws CORSAccessForbiddenException {
        boolean isCrossOriginRequest  = isCrossOriginRequest(request);
        String  origin                = request.getHeader("Origin");

        if (isCrossOriginRequest) {
            // Same-origin requests are never refused here. DENY refuses any foreign origin, even
            // one on the allow-list.
            if (CrossOriginSharingPolicy.DENY == constraints.policy() || !isAllowedOrigin(origin, constraints.allowedOrigins())) {
                throw new CORSAccessForbiddenException();
            }
        }
    }

    private static String requestOrigin(HttpServletRequest req) {
        String     requestOrigin = UriRequest.uriRequest(req).getOrigin();
        return requestOrigin;
    }
}
