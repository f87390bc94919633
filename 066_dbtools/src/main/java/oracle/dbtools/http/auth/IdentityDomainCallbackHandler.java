/*
 * Answers an IdentityDomainCallback by reading the X-APEX-IDENTITY-DOMAIN and
 * X-APEX-IDENTITY-SERVICE headers. It does this through HeaderCallback requests sent via the base
 * class, then sets the IdentityDomain built from both values. Any other callback, or a header
 * lookup that reports failure, returns false and counts as unhandled.
 */
package oracle.dbtools.http.auth;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.HeaderCallback;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;

class IdentityDomainCallbackHandler extends CallbackHandlerBase {

    IdentityDomainCallbackHandler(CallbackHandler parent) {
        super(parent);
    }

    @Override
    protected boolean
    handle(final Callback callback) {
        boolean handled = false;
        if (callback instanceof IdentityDomainCallback) {
            final HeaderCallback domainHeader = new HeaderCallback("X-APEX-IDENTITY-DOMAIN");
            final HeaderCallback serviceHeader = new HeaderCallback("X-APEX-IDENTITY-SERVICE");
            // Both headers are requested in one call, and the domain is built only when that call
            // succeeds, so the values read below are the ones it filled in.
            if (callback(domainHeader, serviceHeader)) {
                final String domain = domainHeader.getValue();
                final String service = serviceHeader.getValue();
                final IdentityDomain identityDomain = IdentityDomain.identityDomain(domain, service);
                ((IdentityDomainCallback)callback).setIdentityDomain(identityDomain);
                handled = true;
            }
        }
        return handled;
    }
}
