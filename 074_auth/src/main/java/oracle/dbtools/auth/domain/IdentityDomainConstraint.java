package oracle.dbtools.auth.domain;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The constraint of an identity domain: a principal of that domain is authorized, one of another
 * domain or none is not.
 */
public class IdentityDomainConstraint implements AuthorizationConstraint {

    private final IdentityDomain identityDomain;

    public IdentityDomainConstraint(IdentityDomain identityDomain) {
        this.identityDomain = identityDomain;
    }

    @Override
    public String name() {
        return identityDomain.toString();
    }

    @Override
    public boolean authorized(RoleBasedPrincipal principal) {
        return principal != null && identityDomain.authorized(principal);
    }

    @Override
    public AuthenticationChallenge[] challenges() {
        return new AuthenticationChallenge[0];
    }

    @Override
    public String toString() {
        return name();
    }
}
