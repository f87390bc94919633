/*
 * Reads and replaces the Services object kept as a request attribute under
 * Services.SERVICES_ATTRIBUTE.
 */
package oracle.dbtools.http.servlet;

import javax.inject.Inject;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ServletRequests
{
    @Inject
    public ServletRequests(HttpRequests requests)
    {
        this.requests = requests;
    }

    /**
     * @return The Services object associated to an HttpServletRequest.
     */
    public Services services(final ServletRequest request)
    {
        final Services services = (Services)request.getAttribute(Services.SERVICES_ATTRIBUTE);

        if (services == null)
        {
            // A missing attribute is treated as a broken precondition rather than returning null.
            throw new IllegalStateException();
        }

        return services;
    }

    public HttpServletRequest services(final ServletRequest request, final Services services)
    {
        // The attribute is removed first and then added with the new value, so the returned
        // request holds exactly the given services under that name.
        final HttpServletRequest modified = requests.modify(request).removeAttribute(Services.SERVICES_ATTRIBUTE).addAttribute(Services.SERVICES_ATTRIBUTE, services).build();

        return modified;
    }

    private final HttpRequests requests;
}
