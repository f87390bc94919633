/*
 * Models an identity domain as a domain and service string pair. It checks whether a principal
 * belongs to the domain, adds or removes a "domain." prefix on user names, and checks role names
 * against the domain and service. An instance counts as having a domain only when nullOrEmpty
 * rejects neither string; otherwise authorization, role checks and prefix stripping let every
 * input through. The identityDomain(domain, service) factory returns the shared NONE instance
 * unless both strings qualify. Equality and hashing look at the domain string only.
 */
package oracle.dbtools.auth.domain;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
@ApplicationScoped
public class IdentityDomain implements Serializable {
  @Inject
  public IdentityDomain() {
    this(null, null);
  }
  
  private IdentityDomain(final String domain, final String service) {
    this.domain = domain;
    this.service = service;
  }
  
  /**
   * A principal that does not implement HasIdentityDomain is always authorized. One that does is
   * authorized when this instance has no domain, or when its domain equals this one. Equality
   * compares only the domain string, so the service is ignored here.
   */
  public boolean authorized(final Principal principal) {
    if (principal instanceof HasIdentityDomain) {
      final IdentityDomain other = ((HasIdentityDomain)principal).identityDomain();
      return !hasIdentityDomain() || equals(other);
    }
    return true;
  }
  
  public String domain() {
    return domain;
  }
  
  /**
   * Two instances with the same domain but different services are equal. Every instance with a
   * null domain, NONE included, equals every other such instance.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof IdentityDomain)) {
      return false;
    }
    final IdentityDomain other = (IdentityDomain)obj;
    if (domain == null) {
      if (other.domain != null) {
        return false;
      }
    }
    else if (!domain.equals(other.domain)) {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (domain == null ? 0 : domain.hashCode());
    return result;
  }
  
  public boolean hasIdentityDomain() {
    return !nullOrEmpty(domain) && !nullOrEmpty(service);
  }
  
  /**
   * A role name with no period is always valid. Otherwise the service must sit just before the
   * last period, either at the start or after "domain.". With domain "d" and service "s":
   * "d.s.admin" gives lastPeriod 3, serviceGroup 2 and domainGroup 0, so it is true. "s.admin"
   * gives serviceGroup 0, so it is true. "x.s.admin" fails the domain prefix, so it is false.
   */
  public boolean isValidRole(final String roleName) {
    if (hasIdentityDomain()) {
      // When a domain is set, roleName must not be null.
      int lastPeriod = roleName.lastIndexOf('.');
      if (lastPeriod != -1) {
        int serviceGroup = lastPeriod - service.length();
        if (serviceGroup >= 0 && roleName.startsWith(service, serviceGroup)) {
          if (serviceGroup == 0) {
            return true;
          }
          if (roleName.charAt(serviceGroup - 1) == '.') {
            int domainGroup = serviceGroup - domain.length() - 1;
            if (domainGroup == 0 && roleName.startsWith(domain)) {
              return true;
            }
          }
        }
        return false;
      }
    }
    return true;
  }
  
  public String service() {
    return service;
  }
  
  /**
   * With a domain "d", "d.alice" becomes "alice", and a name without the prefix gives null rather
   * than the input. Without a domain, the name comes back unchanged.
   */
  public String stripPrefixIfPresent(final String user) {
    if (hasIdentityDomain()) {
      final String expectedPrefix = new StringBuilder(domain).append('.')
                                                             .toString();
      if (user.startsWith(expectedPrefix)) {
        return user.substring(expectedPrefix.length());
      }
      return null;
    }
    return user;
  }
  
  @Override
  public String toString() {
    if (!hasIdentityDomain()) {
      // This fixed marker stands for every instance without a domain, whatever its fields hold.
      return "__NO_IDENTITY_DOMAIN__";
    }
    final StringBuilder builder = new StringBuilder();
    builder.append("IdentityDomain [domain=");
    builder.append(domain);
    builder.append(" service=");
    builder.append(service);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * This is the inverse of stripPrefixIfPresent: "alice" becomes "d.alice". The buffer is
   * pre-sized to the exact result length.
   */
  String qualifiedName(final String userName) {
    Objects.requireNonNull(userName);
    if (hasIdentityDomain()) {
      StringBuilder b = new StringBuilder(domain.length() + userName.length() + 1);
      b.append(domain);
      b.append('.');
      b.append(userName);
      return b.toString();
    }
    return userName;
  }
  
  protected boolean authorizes(final IdentityDomain other) {
    return equals(other);
  }
  
  /**
   * Principals that carry no domain map to the shared NONE instance.
   */
  public static IdentityDomain identityDomain(final Principal principal) {
    if (principal instanceof HasIdentityDomain) {
      return ((HasIdentityDomain)principal).identityDomain();
    }
    return none();
  }
  
  public static IdentityDomain identityDomain(final String domain, final String service) {
    final boolean hasDomain = !nullOrEmpty(domain);
    final boolean hasService = !nullOrEmpty(service);
    if (hasDomain && hasService) {
      return new IdentityDomain(domain, service);
    }
    return none();
  }
  
  public static IdentityDomain none() {
    return NONE;
  }
  
  private static final IdentityDomain NONE = new IdentityDomain(null, null);
  
  private static final long serialVersionUID = -114490937711423148L;
  
  private final String domain;
  private final String service;
}
