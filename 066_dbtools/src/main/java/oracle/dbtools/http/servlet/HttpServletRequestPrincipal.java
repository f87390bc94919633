/*
 * Resolves the authenticated identity of a servlet request as a role-based principal, and chooses
 * which principal factory applies to a request. principal() returns null when the request has
 * neither a user principal nor a remote user name. It returns a principal that is already
 * role-based unchanged, and otherwise wraps the known identity with a resolver that reads roles
 * from the request. principals() falls back to a shared in-memory factory unless the request's
 * services supply role mappings or an identity domain is defined.
 */
package oracle.dbtools.http.servlet;

import java.security.Principal;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.RoleBasedPrincipalsProvider;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.roles.IdentityRoleMappings;
import oracle.dbtools.auth.roles.RoleMappings;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.auth.IdentityDomains;

public class HttpServletRequestPrincipal {
  public static RoleBasedPrincipal principal(final HttpServletRequest request) {
    Objects.requireNonNull(request);
    
    final Principal existing = request.getUserPrincipal();

    if (existing == null) {
      final String remoteUser = request.getRemoteUser();
      
      if (remoteUser == null) {
        return null;
      } else {
        // Only the user name is known, so the resolver has to derive the
        // roles from the request.
        final RoleBasedPrincipal principal =
            principals(request).builder(remoteUser)
                               .resolver(new HttpServletRequestRolesResolver(request))
                               .build();
        return principal;
      }
    } else if (existing instanceof RoleBasedPrincipal) {
      return (RoleBasedPrincipal)existing;
    } else {
      final RoleBasedPrincipal principal =
          principals(request).builder(existing)
                             .resolver(new HttpServletRequestRolesResolver(request))
                             .build();
      return principal;
    }
  }

  static RoleBasedPrincipals principals(final HttpServletRequest existing) {
    RoleMappings mappings = MAPPINGS;
    RoleBasedPrincipals principals = PRINCIPALS;
    
    // Any failure while acquiring mappings, including a missing service, is ignored and the
    // in-memory defaults stay in use.
    try {
      final Services services = SERVLET_REQUESTS.services(existing);
      
      mappings = services.acquire(RoleMappings.class);
    } catch (final Throwable t) {
      // Swallow.
    }
    
    final IdentityDomain identityDomain = IdentityDomains.instance().identityDomain(existing);
    
    // Reference comparison. A new factory is built only when the service lookup replaced the
    // default mappings or the request has an identity domain; with no domain and a failed lookup,
    // the shared PRINCIPALS is returned.
    if (identityDomain.hasIdentityDomain() || mappings != MAPPINGS) {
      principals = new RoleBasedPrincipalsProvider(mappings, identityDomain);
    }
    
    return principals;
  }

  /**
   * Pure in-memory default instance. This should suffice assuming no 
   * identity domain is defined for the associated servlet.
   */
  private static final IdentityRoleMappings MAPPINGS = new IdentityRoleMappings();
  /**
   * Shared by every request that needs neither custom role mappings nor an identity domain.
   */
  private static final RoleBasedPrincipals PRINCIPALS = new RoleBasedPrincipalsProvider(MAPPINGS, IdentityDomain.none());
  /**
   * Used here only to find the services container attached to a request.
   */
  private static final ServletRequests SERVLET_REQUESTS = new ServletRequests(new HttpRequests());
}
