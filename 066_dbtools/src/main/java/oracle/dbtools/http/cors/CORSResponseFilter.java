/*
 * Adds CORS headers to responses for cross-origin requests that are not preflights, at the moment
 * the headers are committed. It echoes Origin into Allow-Origin, sets Allow-Credentials, adds
 * Vary: Origin, and lists the response's header names in Access-Control-Expose-Headers.
 * Same-origin and preflight responses keep their headers as they were. doFilter only continues the
 * chain.
 */
package oracle.dbtools.http.cors;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.filters.HttpResponseFilter;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Priority(
    ring = 0,
    value = Integer.MAX_VALUE - 1
)
@Provides(Filter.class)
public class CORSResponseFilter extends HttpResponseFilter {
    @Override
    public EntityHeaders onCommitHeaders(HttpServletRequest request, EntityHeaders headers) {
        EntityHeaders modifiedHeaders = headers;
        if (CrossOriginRequests.isCrossOriginRequest(request) && !CrossOriginRequests.isPreflightRequest(request)) {
            EntityHeaders.Builder headerBuilder = headers.modify();
            String  origin        = request.getHeader("Origin");

            headerBuilder.set("Access-Control-Allow-Origin", origin);
            headerBuilder.set("Access-Control-Allow-Credentials", "true");
            // The Allow-Origin value depends on the request's Origin, so caches are told to key on
            // it.
            headerBuilder.add(HttpHeader.VARY, "Origin");

            // The list is computed after the headers above are set, so it includes
            // Access-Control-Allow-Origin, Access-Control-Allow-Credentials and Vary.
            Set<String> exposedHeaders = exposedHeaders(headerBuilder);
            headerBuilder.add("Access-Control-Expose-Headers", Iterables.join(exposedHeaders, ", "));

            modifiedHeaders = headerBuilder.build();
        }

        return modifiedHeaders;
    }

    public Set<String> exposedHeaders(EntityHeaders.Builder headers) {
        // The TreeSet sorts the names. The "X-APEX-" prefix match is case-sensitive, so a header
        // such as "x-apex-foo" stays exposed.
        Set<String> exposed = new TreeSet<>(headers.build().headerNames());
        Iterator<String> items   = exposed.iterator();
        while (items.hasNext()) {
            String      name  = items.next();
            if (name.startsWith("X-APEX-")) {
                items.remove();
            }
        }
        return exposed;
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // pass to next filter
        chain.doFilter(request, response);
    }
}
