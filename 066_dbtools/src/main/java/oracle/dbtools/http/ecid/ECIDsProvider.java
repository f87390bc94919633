/*
 * Stamps a request with the ECID that ECIDPrincipals returns, stored under ECID_ATTRIBUTE_NAME
 * and, wrapped in an ECIDPrincipal, under "ECID-Principal". It reads the first attribute back with
 * a cast, and the injected HttpRequests helper builds the modified request that addEcid returns.
 */
package oracle.dbtools.http.ecid;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.ecid.ECIDPrincipal;
import oracle.dbtools.common.ecid.ECIDPrincipals;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ECIDsProvider implements ECIDs
{
    @Inject
    ECIDsProvider(HttpRequests requests)
    {
        this.requests = requests;
    }

    public HttpServletRequest addEcid(HttpServletRequest request)
    {
        final ECID requestEcid = ecid();
        final ECIDPrincipal ecidPrincipal = new ECIDPrincipal(requestEcid);
        return requests.modify(request)
                       .addAttribute(ECID_ATTRIBUTE_NAME, requestEcid)
                       .addAttribute("ECID-Principal", ecidPrincipal)
                       .build();
    }

    public ECID ecid(HttpServletRequest request)
    {
        // Yields null when the attribute was never set, such as on a request that did not pass
        // through addEcid.
        return (ECID) request.getAttribute(ECID_ATTRIBUTE_NAME);
    }

    private ECID ecid()
    {
        return ECIDPrincipals.ecid();
    }

    private final HttpRequests requests;
}
