package oracle.dbtools.http.auth;

import javax.inject.Inject;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The identity domains singleton.
 */
@Provides
public class IdentityDomains {

    /**
     * The default constructor.
     */
    @Inject
    public IdentityDomains() {
    }

    /**
     * Get the identity domain from the request.
     *
     * @param request The servlet request, expected to be an {@code HttpServletRequest}.
     * @return The identity domain.
     */
    public IdentityDomain
    identityDomain(final ServletRequest request) {
        // Throws ClassCastException when the request is not an HttpServletRequest.
        final HttpServletRequest req = (HttpServletRequest)request;
        // Missing headers are passed as null; IdentityDomain decides what that means.
        final IdentityDomain identityDomain = IdentityDomain.identityDomain(
            req.getHeader(HTTP_HEADER_IDENTITY_DOMAIN),
            req.getHeader(HTTP_HEADER_IDENTITY_SERVICE)
            );
        return identityDomain;
    }

    /**
     * Injects the identity domain into the request, when the domain is present and the
     * request is an {@code ImmutableHttpServletRequest}; otherwise the request is returned unchanged.
     *
     * @param request The servlet request.
     * @param identityDomain The identity domain.
     * @return The modified request.
     */
    public HttpServletRequest
    injectIdentityDomain(final ServletRequest request, final IdentityDomain identityDomain) {
        // A null domain, one without an identity domain, or a request of another type returns the
        // request unchanged.
        if (identityDomain != null && identityDomain.hasIdentityDomain() && request instanceof ImmutableHttpServletRequest) {
            HttpServletRequestBuilder modified = ((ImmutableHttpServletRequest)request).modify();
            modified.addHeaders(HTTP_HEADER_IDENTITY_DOMAIN, identityDomain.domain(),
                HTTP_HEADER_IDENTITY_SERVICE, identityDomain.service());
            return modified.build();
        } else {
            return (HttpServletRequest)request;
        }
    }

    /**
     * Get the singleton instance.
     *
     * @return The singleton instance.
     */
    public static IdentityDomains
    instance() {
        return INSTANCE;
    }

    /**
     * The name of the HTTP header containing the identity domain id.
     */
    private static final String HTTP_HEADER_IDENTITY_DOMAIN = "X-APEX-IDENTITY-DOMAIN";

    /**
     * The name of the HTTP header containing the identity domain service id.
     */
    private static final String HTTP_HEADER_IDENTITY_SERVICE = "X-APEX-IDENTITY-SERVICE";

    /**
     * The injectable constructor and this shared instance produce separate objects; the class has
     * no state, so they behave the same.
     */
    private static final IdentityDomains INSTANCE = new IdentityDomains();
}
